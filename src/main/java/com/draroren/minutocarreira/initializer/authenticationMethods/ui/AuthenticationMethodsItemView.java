/*
 * Row for one authentication method. It inflates layout_authentication_modes_item into itself and
 * shows either the method's image, decoded from a file under the app's assets path, or the
 * method's name as text when that file does not exist.
 */
package com.draroren.minutocarreira.initializer.authenticationMethods.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;

import java.io.File;

public class AuthenticationMethodsItemView extends RelativeLayout {

    private ImageView imageView;
    private AppCompatTextView nameView;

    public AuthenticationMethodsItemView(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        // Passing this as the root attaches the inflated layout's views to this RelativeLayout.
        injectViews(inflate(this.getContext(),
                R.layout.layout_authentication_modes_item,
                this));
    }

    private void injectViews(View view) {
        this.imageView = view.findViewById(R.id.image);
        this.nameView = view.findViewById(R.id.name);
    }

    public void setItem(AuthenticationMethods item) {
        // The assets path and item.getImage() are joined with plain concatenation, with no
        // separator added between them.
        loadImage(ContextInfo.getInstance().getFileManager().getAssetsPath() + item.getImage(),
                item.getName());
    }

    protected void loadImage(String url,
                             String name) {
        File imgFile = new File(url);

        // After each call exactly one of image and name is visible. This matters because recycled
        // rows may still show the other state from a previous item.
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imageView.setImageBitmap(myBitmap);
            imageView.setVisibility(VISIBLE);
            nameView.setVisibility(GONE);
        } else {
            imageView.setVisibility(GONE);
            nameView.setVisibility(VISIBLE);
            nameView.setText(name);
        }
    }
}

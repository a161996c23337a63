/*
 * Row for one non-root authentication method, showing its name as text in
 * layout_authentication_sub_modes_item.
 */
package com.draroren.minutocarreira.initializer.authenticationMethods.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.draroren.content.base.utils.ImageUtil;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;

public class AuthenticationMethodsSubItemView extends RelativeLayout {

    private AppCompatTextView nameView;

    public AuthenticationMethodsSubItemView(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        injectViews(inflate(this.getContext(),
                R.layout.layout_authentication_sub_modes_item,
                this));

        // Only on API 23 and below, the end drawable of the name view (index 2 of start, top, end,
        // bottom in getCompoundDrawablesRelative) gets a color filter with the transparent
        // tertiary color. Any exception from this step is caught and ignored, so construction
        // continues.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                ImageUtil.setColorFilter(nameView.getCompoundDrawablesRelative()[2],
                        ContextCompat.getColor(this.getContext(),
                                R.color.default_transparent_tertiary_color));
            } catch (Exception e) {
            }
        }
    }

    private void injectViews(View view) {
        this.nameView = view.findViewById(R.id.name);
    }

    public void setItem(AuthenticationMethods item) {
        // Forced visible on each bind, so a recycled row always shows the name.
        this.nameView.setVisibility(VISIBLE);
        this.nameView.setText(item.getName());
    }
}

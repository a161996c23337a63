/*
 * Shows one image full screen in a PhotoView, which supports zooming. The image is read from a
 * file in the app's private storage named by the imageBytePath intent extra. A failure to open or
 * decode it finishes the activity, and finish then deletes the file.
 */
package com.draroren.epublib.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.epublib.R;
import com.draroren.epublib.Utils;

/**
 * Activity to show the detail of an image within the E-book
 */
public class ImageZoomActivity extends AppCompatActivity {

    protected PhotoView imageView;
    protected ImageView closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);

        // Tablets may rotate freely; phones are held in sensor portrait.
        if (AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_image_zoom);
        Utils.hideSystemUI(getWindow());

        initializeViews();

        if (getIntent() == null) {
            finish();
        }

        // onBackPressed finishes the activity by default, so closing here also deletes the image
        // file.
        closeView.setOnClickListener(view -> onBackPressed());

        try {
            // openFileInput resolves the name in the app's private files directory; a missing file
            // throws, and the catch closes the screen.
            Bitmap bmp = BitmapFactory.decodeStream(openFileInput(getIntent().getStringExtra("imageBytePath")));

            // decodeStream returns null when the bytes do not decode to an image, and the screen
            // then closes rather than showing an empty view.
            if (bmp == null) {
                finish();
                return;
            } else {
                imageView.setImageBitmap(bmp);
            }
        } catch (Exception ignore) {
            finish();
        }
    }

    private void initializeViews() {
        imageView = findViewById(R.id.image);
        closeView = findViewById(R.id.close);
    }

    /**
     * Deletes the image file on every exit, so each file is shown only once. The extra names a
     * file in the app's private storage, as in onCreate.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        String path = getIntent().getStringExtra("imageBytePath");

        // The null check covers a missing extra, and the exists check skips a file already deleted
        // or never written.
        if (path != null && getFileStreamPath(path).exists()) {
            getFileStreamPath(path).delete();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so resources here follow it instead
        // of the device locale.
        super.attachBaseContext(ContextWrapper.wrap(newBase, ContextInfo.getInstance().getAppLocale().getLocale()));
    }
}

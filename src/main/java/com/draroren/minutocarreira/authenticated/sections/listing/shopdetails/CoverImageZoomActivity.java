/*
 * Shows one image full-screen with pinch zoom. onCreate reads the URL passed in the launching
 * intent and queues an asynchronous load into the PhotoView. The anonymous target shows whichever
 * drawable each load stage delivers: the start drawable, the result, or the failure drawable. A
 * missing URL or any exception while starting the load closes the screen. Entry and exit both
 * fade, and the base context is wrapped with the app's chosen locale.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopdetails;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.epublib.Utils;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

public class CoverImageZoomActivity extends BaseActivity {
    /**
     * Intent extra key for the image URL; if it is absent the activity finishes at once.
     */
    public static final String EXTRA_IMAGE_URL = "imageURL";

    protected PhotoView imageView;
    protected ImageView closeView;

    /**
     * Each stage hands over a drawable, and the zoom view shows it unchanged, so placeholders are
     * zoomable too.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }

        @Override
        protected void onLoadStart(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }

        @Override
        protected void onLoadFail(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the default window animation with a fade for entering this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_image_zoom);
        Utils.hideSystemUI(getWindow());
        // Views must be bound here because the click listener and the posted load below
        // dereference them.
        initializeViews();

        if (getIntent() == null) finish();
        closeView.setOnClickListener(v -> onBackPressed());

        try {
            String imageurl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
            if (imageurl == null) {
                finish();
                return;
            }

            // Posting queues the load on the view's message queue, so it runs after the current
            // setup pass instead of inside onCreate.
            imageView.post(() -> ImageLoader.loadImageAsync(CoverImageZoomActivity.this,
                    imageurl,
                    R.drawable.placeholder_conteudo_generico,
                    R.drawable.placeholder_sem_imagem,
                    target));
        } catch (Exception e) {
            // Any failure reading the extra or starting the load closes the screen instead of
            // leaving it blank.
            finish();
        }
    }


    private void initializeViews() {
        imageView = findViewById(R.id.image);
        closeView = findViewById(R.id.close);
    }

    @Override
    public void finish() {
        super.finish();
        // Exit uses the same fade as entry.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources resolve under the app's selected locale rather than the device default.
        super.attachBaseContext(ContextWrapper.wrap(newBase, ContextInfo.getInstance().getAppLocale().getLocale()));
    }

    @Override
    public void initCompleted() {

    }
}

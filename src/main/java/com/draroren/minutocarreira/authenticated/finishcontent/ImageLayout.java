/*
 * Each constructor inflates the finish image layout, keeps its single ImageView and asks the
 * hosting finish screen for an image address. When one is found, ImageLoader loads it
 * asynchronously and reports back through the shared target, which swaps the view's drawable for
 * the placeholder while loading, the picture on success, or the fallback placeholder on failure.
 * The view therefore depends on its Context being the finish screen at construction time, since
 * the address is read once and never refreshed.
 */
package com.draroren.minutocarreira.authenticated.finishcontent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;
import com.draroren.minutocarreira.utils.ImageLoader;

/**
 * Finish-screen middle view for items and courses without a score: shows the cover of the
 * finished content, or of its task when the content has none. It assumes its Context is a
 * FinishItemActivity.
 */
public class ImageLayout extends LinearLayout {

    protected ImageView imageView;

    /**
     * Receives the loader's callbacks; each writes into imageView, which initialize assigns before
     * any load is started.
     */
    private final DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoadStart(Drawable placeholder) {
            // A null placeholder leaves the layout's current drawable in place instead of clearing
            // the view.
            if (placeholder != null) {
                imageView.setImageDrawable(placeholder);
            }
        }

        @Override
        protected void onLoad(Drawable resource) {
            imageView.setImageDrawable(resource);
        }

        @Override
        protected void onLoadFail(Drawable placeholder) {
            // Same rule on failure: the view is only changed when the loader supplies a drawable.
            if (placeholder != null) {
                imageView.setImageDrawable(placeholder);
            }
        }
    };

    public ImageLayout(Context context) {
        super(context);
        initialize();
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Inflation and findViewById must come first, because the target's callbacks write into
     * imageView.
     */
    protected void initialize() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_finish_image, this);
        imageView = findViewById(R.id.finish_image);

        final String imageUrl = getImageUrl();
        // Without an image the layout keeps its generic placeholder.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImageAsync(getContext(), imageUrl,
                    R.drawable.placeholder_conteudo_generico,
                    R.drawable.placeholder_sem_imagem, target);
        }
    }

    /**
     * The content's image wins only when it is non-empty; otherwise the task's image is returned
     * as it is, so a content with an empty image and a task with "cover.jpg" gives "cover.jpg". A
     * null or empty result makes initialize skip the load.
     */
    protected String getImageUrl() {
        final FinishItemActivity activity = (FinishItemActivity) getContext();
        final Content content = activity.getContent();
        if (content != null && !TextUtils.isEmpty(content.getImage())) {
            return content.getImage();
        }
        final ContentTask contentTask = activity.getContentTask();
        if (contentTask != null) {
            return contentTask.getImage();
        }
        return null;
    }
}

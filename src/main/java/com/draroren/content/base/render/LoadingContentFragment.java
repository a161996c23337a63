/*
 * Default loading screen that shows download progress in a single theme colour. newInstance stores
 * the colour in the arguments; onCreateView inflates the layout, reads the colour back, binds the
 * views, then tints the text and both progress drawables and fades in the download container. The
 * hosting activity then drives it through updateProgress.
 */
package com.draroren.content.base.render;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.draroren.content.base.R;

public class LoadingContentFragment extends BaseLoadingContentFragment {
    public static final String EXTRA_COLOR = "color";

    protected RelativeLayout containerDownload;
    protected ProgressBar progressBar;
    protected AppCompatTextView percent;
    protected AppCompatTextView message;
    protected AppCompatTextView title;
    /**
     * Tint for the text and progress drawables; it stays 0, a fully transparent colour, if the
     * argument is missing.
     */
    protected int color;

    public static LoadingContentFragment newInstance(int color) {
        LoadingContentFragment fragment = new LoadingContentFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: init uses both the colour from injectExtras and the views bound by
        // injectViews.
        View view = inflater.inflate(getLayout(), container, false);
        injectExtras();
        injectViews(view);
        init();
        return view;
    }

    /**
     * Overridable layout resource; any replacement must still contain every id bound in
     * injectViews.
     */
    public int getLayout() {
        return R.layout.fragment_loading_content;
    }

    protected void injectViews(View view) {
        containerDownload = view.findViewById(R.id.container_download);
        progressBar = view.findViewById(R.id.progress);
        percent = view.findViewById(R.id.percent);
        message = view.findViewById(R.id.message);
        title = view.findViewById(R.id.title);
    }

    @Override
    protected void injectExtras() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(EXTRA_COLOR)) {
            color = bundle.getInt(EXTRA_COLOR);
        }
    }

    public void init() {
        title.setTextColor(color);
        message.setTextColor(color);
        percent.setTextColor(color);
        setCustomProgressBarColor(progressBar);
        setCustomIndeterminateProgressBarColor(progressBar);
        // The container is faded in only if the layout starts it hidden.
        if (containerDownload.getVisibility() == View.GONE) {
            showDownloadLayout();
        }
    }

    /**
     * Expects progress_download to be a layer list whose background layer is a shape and whose
     * progress layer is a rotate wrapping a shape; any other structure makes the casts throw. Both
     * shapes get the same colour.
     */
    private void setCustomProgressBarColor(ProgressBar progressBar) {
        Drawable progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.progress_download);
        LayerDrawable progress = (LayerDrawable) progressDrawable;

        GradientDrawable progressShape = (GradientDrawable) progress.findDrawableByLayerId(android.R.id.background);
        progressShape.setColor(color);

        RotateDrawable rotateDrawable = (RotateDrawable) progress.findDrawableByLayerId(android.R.id.progress);
        GradientDrawable progressBarShape = (GradientDrawable) rotateDrawable.getDrawable();
        progressBarShape.setColor(color);

        progressBar.setProgressDrawable(progress);
    }

    /**
     * Same tinting for the indeterminate drawable, which shows while progress is 0 or less.
     */
    private void setCustomIndeterminateProgressBarColor(ProgressBar progressBar) {
        Drawable indeterminateDrawable = ContextCompat.getDrawable(getContext(), R.drawable.progress_indeterminate_download);
        LayerDrawable indeterminate = (LayerDrawable) indeterminateDrawable;

        GradientDrawable progressShape = (GradientDrawable) indeterminate.findDrawableByLayerId(android.R.id.background);
        progressShape.setColor(color);

        RotateDrawable rotateDrawable = (RotateDrawable) indeterminate.findDrawableByLayerId(android.R.id.progress);
        GradientDrawable progressBarShape = (GradientDrawable) rotateDrawable.getDrawable();
        progressBarShape.setColor(color);

        progressBar.setIndeterminateDrawable(indeterminate);
    }

    @Override
    public void updateProgress(int progress) {
        // Zero or negative means no known progress: the bar spins and the percentage is hidden. A
        // value such as 45 switches to a determinate bar with 45% shown.
        if (progress <= 0) {
            progressBar.setIndeterminate(true);
            percent.setVisibility(View.GONE);
        } else {
            progressBar.setIndeterminate(false);
            percent.setVisibility(View.VISIBLE);
        }
        percent.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    @Override
    public void showDownloadLayout() {
        // The container is made visible before the 200 ms fade from alpha 0 to 1 starts.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(containerDownload, "alpha", 0F, 1F);
        containerDownload.setVisibility(View.VISIBLE);
        fadeIn.setDuration(200);
        fadeIn.start();
    }

}

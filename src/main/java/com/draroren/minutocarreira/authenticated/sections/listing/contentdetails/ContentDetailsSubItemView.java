/*
 * A list row for an optional content item. It inflates its layout, chooses an icon from the
 * content's type string, and tints the icon and the rounded background according to progress and
 * whether prerequisites are present. It then shows the download state (in progress, on disk, or
 * not downloaded) and the content name. setPlaying replaces the icon with a frame animation tinted
 * in the primary colour, and is meant to be called after setContent.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentdetails;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.BaseListItemView;

import java.util.List;

public class ContentDetailsSubItemView extends BaseListItemView {

    //views
    protected ViewGroup root;
    protected RelativeLayout classInfoLayout;
    protected ImageView classImage;
    protected TextView contentDescription;
    private TextView grade;
    protected ProgressBar progressBar;
    protected ImageView downloadIcon;
    protected View downloadClick;

    /**
     * Every constructor calls init, so the child views exist before setContent is called.
     */
    public ContentDetailsSubItemView(Context context) {
        super(context);
        init();
    }

    public ContentDetailsSubItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ContentDetailsSubItemView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    private void init() {
        // Passing this as the parent attaches the layout to this view, so rootView is this view
        // itself.
        View rootView = inflate(getContext(), R.layout.layout_content_details_sub_item, this);
        injectViews(rootView);
    }

    private void injectViews(View rootView) {
        root = (ViewGroup) rootView.findViewById(R.id.root);
        classInfoLayout = (RelativeLayout) rootView.findViewById(R.id.class_info_layout);
        classImage = (ImageView) rootView.findViewById(R.id.class_image);
        contentDescription = (TextView) rootView.findViewById(R.id.content_description);
        downloadIcon = (ImageView) rootView.findViewById(R.id.download_icon);
        downloadClick = rootView.findViewById(R.id.download_click);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Mutating the background gives this row its own drawable state, so the colour and stroke
        // changes in setContent do not spread to other rows.
        classInfoLayout.getBackground().mutate();
    }

    @Override
    public void setContent(ContentTask menteeContentTask, Content content, List<Content> prerequisites) {

        // A type not listed leaves the previous image in place, so a recycled view keeps the icon
        // of the content it showed before.
        switch (content.getType()) {
            case "PDF":
                classImage.setImageResource(R.drawable.icone_detalhe_pdf);
                break;
            case "PPT":
                classImage.setImageResource(R.drawable.icone_detalhe_ppt);
                break;
            case "EPUB":
                classImage.setImageResource(R.drawable.icone_detalhes_epub);
                break;
            case "HTML":
                classImage.setImageResource(R.drawable.icone_detalhes_html);
                break;
            case "POLL":
                classImage.setImageResource(R.drawable.icone_detalhes_enquete);
                break;
            case "AUDIO":
                classImage.setImageResource(R.drawable.icone_detalhe_audio);
                break;
            case "VIDEO":
                classImage.setImageResource(R.drawable.icone_detalhes_video);
                break;
            case "EVALUATION":
                classImage.setImageResource(R.drawable.icone_detalhes_quiz);
                break;
            default:
                break;
        }

        // There are three styles. Progress 40 uses a primary-tinted icon on a tertiary fill with a
        // 1 px primary stroke. Progress 100 with two prerequisites uses a tertiary icon on the
        // disabled colour with no stroke. Progress 100 with no prerequisites uses a tertiary icon
        // on a primary fill.
        if (content.getProgress() < 100) {
            Drawable drawable = classImage.getDrawable();
            // The drawable is mutated before tinting so the colour filter does not affect other
            // views that use the same resource.
            drawable.mutate().setColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            classImage.setImageDrawable(drawable);
            ((GradientDrawable) classInfoLayout.getBackground()).setColor(getTertiaryColor());
            ((GradientDrawable) classInfoLayout.getBackground()).setStroke(1, getPrimaryColor());
        } else {
            // A null prerequisite list is treated the same as an empty one.
            if (prerequisites != null && !prerequisites.isEmpty()) {
                Drawable drawable = classImage.getDrawable();
                drawable.mutate().setColorFilter(getTertiaryColor(), PorterDuff.Mode.SRC_ATOP);
                classImage.setImageDrawable(drawable);
                ((GradientDrawable) classInfoLayout.getBackground()).setColor(ContextCompat.getColor(getContext(), R.color.colorDisabled));
                ((GradientDrawable) classInfoLayout.getBackground()).setStroke(0, ContextCompat.getColor(getContext(), R.color.colorDisabled));
            } else {
                Drawable drawable = classImage.getDrawable();
                drawable.mutate().setColorFilter(getTertiaryColor(), PorterDuff.Mode.SRC_ATOP);
                classImage.setImageDrawable(drawable);
                ((GradientDrawable) classInfoLayout.getBackground()).setColor(getPrimaryColor());
                ((GradientDrawable) classInfoLayout.getBackground()).setStroke(1, getPrimaryColor());
            }
        }

        // An active download takes priority over disk size: only the progress bar shows, and the
        // download icon and its click area are hidden.
        if (ContextInfo.getInstance().getDownloadManager().isDownloadInProgress(content)) {
            downloadIcon.setVisibility(GONE);
            downloadClick.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        } else if (content.getDiskSize() > 0) {
            downloadIcon.setImageResource(R.drawable.icone_baixado);
            downloadIcon.setVisibility(VISIBLE);
            downloadClick.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        } else {
            downloadIcon.setImageResource(R.drawable.icone_nao_baixado);
            downloadIcon.setVisibility(VISIBLE);
            downloadClick.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }

        contentDescription.setText(content.getName());
    }

    /**
     * Assumes the animation resource inflates to an AnimationDrawable. Each frame is mutated and
     * tinted in the primary colour before the animation starts.
     */
    public void setPlaying() {
        classImage.setImageResource(R.drawable.audio_play_sequence);
        AnimationDrawable frameAnimation = (AnimationDrawable) classImage.getDrawable();
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
            Drawable f = frameAnimation.getFrame(i);
            f.mutate().setColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        }
        frameAnimation.start();
    }
}

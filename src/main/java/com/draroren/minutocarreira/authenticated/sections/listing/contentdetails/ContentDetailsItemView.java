/*
 * Renders one content row in the content-details list, showing its type icon and label, order
 * number, name or description, download state, and either a progress percentage or a grade. The
 * constructors inflate the layout and cache every child view once, and setContent then rewrites
 * each of them from the content, its task and its unfinished prerequisites. Because rows are
 * rebound with different content, every branch in setContent sets both visibility and image for
 * the views it touches. setSelected toggles a selection marker, and setPlaying swaps the type icon
 * for a started, tinted animation.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentdetails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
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

public class ContentDetailsItemView extends BaseListItemView {

    protected RelativeLayout root;
    protected RelativeLayout classInfoLayout;
    protected TextView classIndex;
    protected TextView contentDescription;
    protected TextView contentName;
    protected ImageView downloadIcon;
    protected View downloadClick;
    protected ProgressBar progressBar;
    protected ImageView typeImage;
    protected TextView type;
    protected View progressLayout;
    protected ProgressBar progressIcon;
    protected TextView progress;
    protected View gradeLayout;
    protected ImageView gradeIcon;
    protected TextView grade;
    /**
     * Marker shown only while the row is selected; setSelected switches it between visible and
     * gone.
     */
    protected View viewSelected;

    public ContentDetailsItemView(Context context) {
        super(context);
        init();
    }

    public ContentDetailsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ContentDetailsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final View v = inflate(getContext(), R.layout.layout_content_details_item, this);
        injectViews(v);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            viewSelected.setVisibility(VISIBLE);
        } else {
            viewSelected.setVisibility(GONE);
        }
    }

    private void injectViews(View v) {
        root = v.findViewById(R.id.root);
        classInfoLayout = v.findViewById(R.id.class_info_layout);
        classIndex = v.findViewById(R.id.class_index);
        contentDescription = v.findViewById(R.id.content_description);
        contentName = v.findViewById(R.id.content_name);
        downloadIcon = v.findViewById(R.id.download_icon);
        downloadClick = v.findViewById(R.id.download_click);
        progressBar = v.findViewById(R.id.progress_bar);
        typeImage = v.findViewById(R.id.type_image);
        type = v.findViewById(R.id.type);
        progressLayout = v.findViewById(R.id.progress_layout);
        progressIcon = v.findViewById(R.id.progress_icon);
        progress = v.findViewById(R.id.progress);
        gradeLayout = v.findViewById(R.id.grade_layout);
        gradeIcon = v.findViewById(R.id.grade_icon);
        grade = v.findViewById(R.id.grade);
        viewSelected = v.findViewById(R.id.view_selected);
        // The background is mutated once here so the fill and stroke colors set in setContent
        // apply only to this row, not to other views that share the same drawable resource.
        classInfoLayout.getBackground().mutate();
    }

    @Override
    public void setContent(ContentTask contentTask, Content content, List<Content> preRequisitesNotDone) {

        // Type strings outside these eight cases leave the icon and label unchanged, so a recycled
        // row keeps whatever the previous content set.
        switch (content.getType()) {
            case "PPT":
                typeImage.setImageResource(R.drawable.icone_detalhe_ppt);
                type.setText(R.string.type_ppt);
                break;
            case "PDF":
                typeImage.setImageResource(R.drawable.icone_detalhe_pdf);
                type.setText(R.string.type_pdf);
                break;
            case "EPUB":
                typeImage.setImageResource(R.drawable.icone_detalhes_epub);
                type.setText(R.string.type_epub);
                break;
            case "HTML":
                typeImage.setImageResource(R.drawable.icone_detalhes_html);
                type.setText(R.string.type_html);
                break;
            case "AUDIO":
                typeImage.setImageResource(R.drawable.icone_detalhe_audio);
                type.setText(R.string.type_audio);
                break;
            case "POLL":
                typeImage.setImageResource(R.drawable.icone_detalhes_enquete);
                type.setText(R.string.type_poll);
                break;
            case "VIDEO":
                typeImage.setImageResource(R.drawable.icone_detalhes_video);
                type.setText(R.string.type_video);
                break;
            case "EVALUATION":
                typeImage.setImageResource(R.drawable.icone_detalhes_quiz);
                type.setText(R.string.type_evaluation);
                break;
        }

        // Picks the index badge colors: progress below 100 gives the tab bar background with the
        // primary color index, 100 or more with no pending prerequisites gives a primary fill with
        // a white index, and 100 or more with pending prerequisites gives the disabled color. For
        // example, progress 100 with an empty prerequisite list takes the primary fill branch.
        if (content.getProgress() < 100) {
            classIndex.setTextColor(getPrimaryColor());
            ((GradientDrawable) classInfoLayout.getBackground()).setColor(ContextCompat.getColor(getContext(), R.color.draroren_tabbar_background));
            ((GradientDrawable) classInfoLayout.getBackground()).setStroke(0, ContextCompat.getColor(getContext(), R.color.draroren_tabbar_background));
            // The icon drawable is mutated before tinting so the color filter does not spread to
            // other users of the same resource.
            Drawable drawable = typeImage.getDrawable();
            drawable.mutate();
            drawable.setColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Null and an empty list are treated alike, both meaning no prerequisite is pending.
            if (preRequisitesNotDone == null || preRequisitesNotDone.isEmpty()) {
                classIndex.setTextColor(Color.WHITE);
                ((GradientDrawable) classInfoLayout.getBackground()).setColor(getPrimaryColor());
                ((GradientDrawable) classInfoLayout.getBackground()).setStroke(0, getPrimaryColor());
                Drawable drawable = typeImage.getDrawable();
                drawable.mutate();
                drawable.setColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                classIndex.setTextColor(getTertiaryColor());
                ((GradientDrawable) classInfoLayout.getBackground()).setColor(ContextCompat.getColor(getContext(), R.color.colorDisabled));
                ((GradientDrawable) classInfoLayout.getBackground()).setStroke(0, ContextCompat.getColor(getContext(), R.color.colorDisabled));
                Drawable drawable = typeImage.getDrawable();
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDisabled), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // While the download manager reports a download for this content, the spinner replaces the
        // download icon and its click target.
        if (ContextInfo.getInstance().getDownloadManager().isDownloadInProgress(content)) {
            downloadIcon.setVisibility(GONE);
            downloadClick.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        } else {
            // A positive disk size is taken as already downloaded and picks the downloaded icon;
            // zero or less shows the not-downloaded icon, with the click target visible in both
            // cases.
            if (content.getDiskSize() > 0) {
                downloadIcon.setImageResource(R.drawable.icone_baixado);
                downloadIcon.setVisibility(VISIBLE);
                downloadClick.setVisibility(VISIBLE);
            } else {
                downloadIcon.setImageResource(R.drawable.icone_nao_baixado);
                downloadIcon.setVisibility(VISIBLE);
                downloadClick.setVisibility(VISIBLE);
            }
            progressBar.setVisibility(GONE);
        }

        // Zero-pads the order to two digits: order 3 shows "03", 12 shows "12", and 123 shows
        // "123" unpadded.
        classIndex.setText(String.format("%02d", content.getOrder()));

        // A non-empty description is preferred over the name; only one of the two text views is
        // visible at a time.
        if (content.getDescription() != null && !content.getDescription().isEmpty()) {
            contentDescription.setText(content.getDescription());
            contentDescription.setVisibility(VISIBLE);
            contentName.setVisibility(GONE);
        } else {
            contentName.setText(content.getName());
            contentName.setVisibility(VISIBLE);
            contentDescription.setVisibility(GONE);
        }

        // The cast requires the progress bar's drawable to be a layer list; the layer with the
        // platform progress id is tinted with the primary color on every bind.
        LayerDrawable ld = (LayerDrawable) progressIcon.getProgressDrawable();
        Drawable secondaryProgress = ld.findDrawableByLayerId(android.R.id.progress);
        secondaryProgress.setColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        // Evaluations show a grade instead of a progress percentage.
        if (content.getType().equals("EVALUATION")) {
            progressLayout.setVisibility(GONE);
            gradeLayout.setVisibility(VISIBLE);
            if (content.hasScore()) {
                // The stored score is divided by ten for display, so a score of 85 shows "8.5" and
                // 100 shows "10.0".
                double score = content.getScore() / 10.0;
                grade.setText(String.valueOf(score));
                gradeIcon.setImageResource(R.drawable.icone_estrela_solido);
                gradeIcon.getDrawable().setColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                // Without a score the grade reads "--" and the outline star is tinted gray.
                grade.setText("--");
                gradeIcon.setImageResource(R.drawable.icone_estrela);
                gradeIcon.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.grayLineOpaque), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // The star is reset to the gray outline even though its layout is hidden, so a row
            // that earlier showed a solid primary star does not carry it over.
            gradeIcon.setImageResource(R.drawable.icone_estrela);
            gradeIcon.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.grayLineOpaque), PorterDuff.Mode.SRC_ATOP);
            progressLayout.setVisibility(VISIBLE);
            gradeLayout.setVisibility(GONE);
            progressIcon.setProgress(content.getProgress());
            // Shows the raw progress with a percent sign, so progress 40 shows "40%".
            progress.setText(content.getProgress() + "%");
        }
    }

    /**
     * Replaces the type icon with an animation sequence, tints it with the primary color and
     * starts it; the cast requires that resource to be an animation list, and the next setContent
     * call replaces the icon again.
     */
    public void setPlaying() {
        typeImage.setImageResource(R.drawable.audio_play_sequence);
        AnimationDrawable typeImageaAnimationDrawable = (AnimationDrawable) typeImage.getDrawable();
        typeImageaAnimationDrawable.setColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        typeImageaAnimationDrawable.start();
    }

}

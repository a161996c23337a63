package com.draroren.minutocarreira.authenticated.sections.listing.contentdetails;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;

/**
 * The item list of one course (content task), shown by a {@link ContentDetailsListFragment}.
 * Opened by ContentUtils with the task's id under "contentTaskId".
 */
public class ContentDetailsActivity extends AbstractDetailsActivity {

    /**
     * These are the extra keys a caller must use to open this screen.
     */
    public static final String TARGET_CONTENT_TASK_ID = "contentTaskId";
    public static final String TARGET_SECTION_ID = "sectionId";

    protected int contentTaskId;
    protected int sectionId;
    protected ContentTask contentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This fades in on open, and finish fades out again the same way.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The layout is set before super.onCreate, which may already swap the fragment into the
        // container.
        setContentView(R.layout.activity_content_details_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void injectExtras() {
        // With no extras both ids stay 0, and a missing key also reads as 0 through getInt.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contentTaskId = extras.getInt(TARGET_CONTENT_TASK_ID);
            sectionId = extras.getInt(TARGET_SECTION_ID);
        }
        // The task is read before super.injectExtras. It may be null, and getContentFragment then
        // closes the screen.
        contentTask = getContentTask();
        super.injectExtras();
    }

    /**
     * Null when no task with this id is stored, for example after it was removed.
     */
    protected ContentTask getContentTask() {
        Content content = ContextInfo.getInstance().getContentManager().getContentById(contentTaskId);
        return content instanceof ContentTask ? (ContentTask) content : null;
    }

    @Override
    protected void loadFragment() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A missing task leaves the toolbar without a title until the screen closes.
        toolbar.setTitle(contentTask != null ? contentTask.getName() : null);
        setSupportActionBar(toolbar);

        Drawable closeButton = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        // mutate keeps the tint off the drawable shared with other screens.
        closeButton.mutate();
        closeButton.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(closeButton);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.default_secondary_color));
        // The close icon acts as back, so it leaves the same way as the system back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public Fragment getContentFragment() {
        if (contentTask == null) {
            // Nothing to list: the screen closes instead of showing a fragment that cannot load.
            finish();
            return null;
        }
        return ContentDetailsListFragment.newInstance(sectionId, contentTask);
    }

    /**
     * Called by the list fragment after each reload: the task is read again so the title follows
     * a renamed task.
     */
    @Override
    public void refreshActivity() {
        // If the task has disappeared, the last one and its title are kept and the screen stays
        // open.
        ContentTask refreshed = getContentTask();
        if (refreshed != null) {
            contentTask = refreshed;
            Toolbar toolbar = findViewById(R.id.toolbar);
            // This can run before the layout has a toolbar, so a missing one is skipped.
            if (toolbar != null) {
                toolbar.setTitle(contentTask.getName());
            }
        }
    }

    @Override
    protected int getPlaceHolder() {
        return R.drawable.placeholder_conteudo_generico_grande;
    }

    @Override
    protected ImageView getImageView() {
        // No header image, mask or transition view: the base class gets null for each.
        return null;
    }

    @Override
    protected ImageView getMaskView() {
        return null;
    }

    @Override
    protected View getTransitionView() {
        return null;
    }

    @Override
    public boolean isStartPostponedEnterTransition() {
        return false;
    }

    @Override
    public void finish() {
        // overridePendingTransition takes effect only right after finish, so it must come after
        // super.finish.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

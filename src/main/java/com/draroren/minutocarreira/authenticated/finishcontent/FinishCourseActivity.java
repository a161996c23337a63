/*
 * Course-level variant of the finish screen: it reuses the item screen's setup and animations but
 * reads extra flags for a score and a certificate, and switches the middle view, star display and
 * progress value on whether a score exists. Its bottom layout always offers the course actions,
 * and a return from the profile editor either resumes the certificate action or hides the loading
 * indicator.
 */
package com.draroren.minutocarreira.authenticated.finishcontent;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.animation.AnimationInterface;
import com.draroren.minutocarreira.utils.ShareUtils;

public class FinishCourseActivity extends FinishItemActivity implements AnimationInterface {

    /**
     * Request code for the profile edit screen; onActivityResult matches on it to resume the
     * certificate flow.
     */
    public static final int EDIT_PROFILE_ACTIVITY_TAG = 58393;

    protected boolean hasScore;
    protected String certificateHash;
    protected int certificateColor;

    @Override
    protected void injectExtras() {
        // Superclass extras are read first, so the course-specific keys are added on top of the
        // shared item fields.
        super.injectExtras();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("hasScore")){
                hasScore = extras.getBoolean("hasScore");
            }
            if (extras.containsKey("certificateHash")){
                certificateHash = extras.getString("certificateHash");
            }

            if (extras.containsKey("certificateColor")){
                certificateColor = extras.getInt("certificateColor");
            }
        }
    }

    @Override
    protected View getMiddleView() {
        // A scored course shows the grade layout; otherwise an image layout is shown.
        if (hasScore){
            return new GradeLayout(this);
        } else {
            return new ImageLayout(this);
        }
    }

    @Override
    protected View getBottomView() {
        return new BottomCourseLayout(this);
    }

    @Override
    public boolean hasStars() {
        return hasScore;
    }

    @Override
    public int getProgress() {
        // With a score, the progress bar animates to userScore instead of the course's completion
        // percentage.
        if (hasScore) {
            return userScore;
        }
        return progress;
    }

    public String getCertificateHash() {
        return certificateHash;
    }

    @Override
    public Spanned getSubTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(getString(R.string.finish_course_msg), Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(getString(R.string.finish_course_msg));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.finish_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_menu) {
            // The last format argument is the app name lowercased with spaces removed, for example
            // "My App" becomes "myapp".
            ShareUtils.shareText(this, getString(R.string.share_course_finished_title),
                    getString(R.string.share_course_finished_msg, getName(), getString(R.string.app_name),
                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_PROFILE_ACTIVITY_TAG) {
            if (resultCode == RESULT_OK) {
                // getBottomView builds a new BottomCourseLayout on each call, so the certificate
                // click is invoked on a fresh instance.
                if (getBottomView() instanceof BottomCourseLayout) {
                    ((BottomCourseLayout)getBottomView()).certificateButtonClick();
                }
            } else {
                hideLoading();
            }
        }
    }

    @Override
    public boolean hasFinishMsg() {
        // Always false, so the attempts message is never shown or animated for a course.
        return false;
    }
}

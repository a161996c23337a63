/*
 * Runs the certificate flow on one finished course. FinishCourseActivityTest.finishCourse leaves
 * course 7 done and synced, and the finish screen is built from the intent a tap on the course
 * produces. A copy of the user without a name makes the certificate button open the profile screen
 * for a result, with no download yet. Putting the user back and returning RESULT_OK lets the
 * screen download the PDF and start CertificateActivity, whose share menu is then checked.
 */
package com.draroren.minutocarreira.authenticated.finishcontent;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentTask;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.settings.ProfileEditActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.ContentUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/** The course certificate: requested from the finish screen, downloaded from the backend, shown and shared. */
@RunWith(RobolectricTestRunner.class)
public class CertificateActivityTest extends WithBackend {

    /** A sync still running would leave SyncManager's static flag set for the next test. */
    @After
    public void letTheSyncEnd() throws Exception {
        // The result is not asserted, so a sync that outlasts the wait does not fail the teardown.
        waitUntil(() -> !ContextInfo.getInstance().getSyncManager().isSyncing());
    }

    @Test
    public void theCertificateIsDownloadedShownAndShared() throws Exception {
        FinishCourseActivityTest.finishCourse();
        // Content 7 is the course whose items 107 to 109 finishCourse completed, so the cast to
        // ContentTask holds.
        ContentTask course = (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(7);
        FinishCourseActivity finish = Robolectric.buildActivity(FinishCourseActivity.class,
                ContentUtils.getIntent(RuntimeEnvironment.getApplication(), null, course, null, null)).setup().get();

        // Without a name in the profile the certificate button asks for it first.
        User user = (User) ContextInfo.getInstance().getUserManager().getUser();
        // The user goes through a Gson JSON tree so that the copy without "name" is a new object,
        // and the original user is left intact to be restored after the profile screen.
        JsonObject profile = new Gson().toJsonTree(user).getAsJsonObject();
        profile.remove("name");
        ContextInfo.getInstance().getUserManager().setUser(new Gson().fromJson(profile, User.class));
        finish.findViewById(R.id.certificate_button).performClick();
        // The profile screen is started for a result, which is what lets receiveResult below hand
        // control back to the finish screen.
        Intent edit = shadowOf(finish).getNextStartedActivityForResult().intent;
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        // The download must not start while the name is missing.
        assertFalse(AppDriver.requested("/certificate"));
        // The profile screen saves the name and comes back.
        ContextInfo.getInstance().getUserManager().setUser(user);
        // The result is delivered for the same intent that was started, so the finish screen
        // treats it as the answer to its own request and goes on to the certificate.
        shadowOf(finish).receiveResult(edit, Activity.RESULT_OK, null);

        CertificateActivity certificate = AppDriver.follow(CertificateActivity.class);
        assertTrue(AppDriver.requested("/contents/7/certificate"));
        File pdf = new File(certificate.getIntent().getStringExtra(CertificateActivity.EXTRA_CERTIFICATE_PATH));
        // File.length returns 0 for a missing file, so this proves the download both exists and
        // has content.
        assertTrue(pdf.length() > 0);
        // The certificate carries the verification code that the finish screen shows.
        assertEquals(((TextView) finish.findViewById(R.id.certificate_hash)).getText() + ".pdf", pdf.getName());
        // Its pages are drawn by android.graphics.pdf.PdfRenderer, which Robolectric does not implement.

        certificate.onOptionsItemSelected(new RoboMenuItem(R.id.share_menu));
        // The share menu starts a chooser, and the intent it wraps carries the file.
        Intent chooser = shadowOf(certificate).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared as a content URI under the app's "<package>.provider" authority, not
        // as a file path, and the read grant flag lets the receiving app open it.
        assertEquals(certificate.getPackageName() + ".provider", uri.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

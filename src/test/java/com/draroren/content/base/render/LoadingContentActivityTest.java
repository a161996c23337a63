/*
 * Drives LoadingContentActivity as a content tap would. First, a task's PDF is downloaded from the
 * backend and its player is started with the content id. Second, a task that the backend expired
 * after the tap is refused with a toast. Third, an EPUB already on disk shows its tutorial
 * fragment at once and keeps the same fragment through a stop and restart. Fourth, the file
 * manager's decompress writes zip entries into the folder it is given.
 */
package com.draroren.content.base.render;

import static com.draroren.minutocarreira.AppDriver.await;
import static com.draroren.minutocarreira.AppDriver.follow;
import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.ContentTask;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.utils.ContentUtils;

import br.com.draroren.contentpdf.render.PDFContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A content the user may open: the loading screen downloads it, then starts its player; an expired task is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoadingContentActivityTest extends WithBackend {

    @Test
    public void downloadsTheContentThenStartsItsPlayer() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Task 1 is fetched by task id, not content id; its content is the PDF with id 101 checked
        // below.
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(1);
        ContentUtils.onContentClick(main, null, task, null, null, null);
        LoadingContentActivity loading = follow(LoadingContentActivity.class);

        // The loading screen is done once it has started the PDF player; the wait covers the
        // asynchronous download.
        assertTrue(waitUntil(() -> AppDriver.startedIntent(PDFContentActivity.class) != null));
        // Two requests must have reached the backend: one to the content's download endpoint and
        // one for the file itself.
        assertTrue(requested("content/101/download") && requested("/files/101/guia.pdf"));
        ContentDownloadable pdf = (ContentDownloadable) ContextInfo.getInstance().getContentManager().getContentById(101);
        assertTrue(ContextInfo.getInstance().getFileManager().isContentExists(101, pdf.getFilename()));
        Intent player = AppDriver.startedIntent(PDFContentActivity.class);
        // The player learns which content to open only from the contentId extra; 0 is the default
        // if the extra is missing.
        assertEquals(101, player.getIntExtra("contentId", 0));
        // Once it hands off to the player, the loading screen finishes itself and does not stay on
        // the back stack.
        assertTrue(loading.isFinishing());
    }

    @Test
    public void refusesATaskThatExpiredAfterTheTap() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(3);
        // The intent is built while the task is still valid, so the expiry below models a change
        // between the tap and the screen opening.
        Intent tap = ContentUtils.getIntent(RuntimeEnvironment.getApplication(), null, task, null, null);
        // Sets the expiration one minute (60 000 ms) in the past, so any check against the current
        // time sees the task as expired.
        AppDriver.server.setTaskExpiration(3, System.currentTimeMillis() - 60_000);
        // The sync has to complete first; only then does the local task carry the new expiration
        // that the loading screen reads.
        await(ContextInfo.getInstance().getSyncManager().sync());

        // The refusal happens inside setup, with no waiting, so the activity is already finishing
        // when setup returns.
        LoadingContentActivity loading = Robolectric.buildActivity(LoadingContentActivity.class, tap).setup().get();
        assertTrue(loading.isFinishing());
        assertEquals(loading.getString(com.draroren.content.base.R.string.content_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContentAlreadyOnDiskIsNotOpenedAgainWhenItsScreenComesBack() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        // Task 2 is put in the library first, and content 102 is its downloadable EPUB.
        AppDriver.addToLibrary(2);
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(2);
        ContentDownloadable epub = (ContentDownloadable) ContextInfo.getInstance().getContentManager().getContentById(102);
        Intent tap = ContentUtils.getIntent(RuntimeEnvironment.getApplication(), epub, task, null, null);
        // The first run only downloads the file; the second run below finds it on disk.
        Robolectric.buildActivity(LoadingContentActivity.class, tap).setup();
        assertTrue(waitUntil(() -> ContextInfo.getInstance().getFileManager().isContentExists(102, epub.getFilename())));

        // On disk: the book's tutorial, its info page, shows at once, and stays through a leave and a return.
        ActivityController<LoadingContentActivity> loading = Robolectric.buildActivity(LoadingContentActivity.class, tap).setup();
        // The tutorial pager can appear after setup returns, so its arrival is awaited.
        assertTrue(waitUntil(() -> loading.get().findViewById(com.draroren.epublib.R.id.tutorial_view_pager) != null));
        Fragment info = loading.get().getSupportFragmentManager().findFragmentById(com.draroren.content.base.R.id.content_wrapper);
        // Drives the full leave-and-return lifecycle on the same activity instance, not a new one.
        loading.pause().stop().restart().start().resume();
        // Runs work posted to the main looper during the lifecycle calls, so any replacement of
        // the fragment would have happened by now.
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment instance must still be in content_wrapper; a re-open would have put a
        // new one there.
        assertSame(info, loading.get().getSupportFragmentManager().findFragmentById(com.draroren.content.base.R.id.content_wrapper));
    }

    @Test
    public void unzipsIntoTheFolderItIsGiven() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages.zip");
        // Closing the stream through try-with-resources writes the zip's central directory;
        // without it the archive could not be read back.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("page1.html"));
            out.write("<p>1</p>".getBytes());
        }
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages");
        AtomicBoolean unzipped = new AtomicBoolean();
        // The two lambdas are a success callback and a failure callback; only the success one
        // records anything.
        ContextInfo.getInstance().getFileManager().decompress(7, zip.getPath(), folder.getPath(), "html",
                () -> unzipped.set(true), () -> { });
        // Checked with no wait, so the success callback must have run before decompress returned.
        assertTrue(unzipped.get());
        assertTrue(new File(folder, "page1.html").isFile());
    }
}

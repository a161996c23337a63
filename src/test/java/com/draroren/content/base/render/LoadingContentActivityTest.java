package com.draroren.content.base.render;

import static com.draroren.minutocarreira.AppDriver.await;
import static com.draroren.minutocarreira.AppDriver.follow;
import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

/** A content the user may open: the loading screen downloads it, then starts its player; an expired task is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoadingContentActivityTest extends WithBackend {

    @Test
    public void downloadsTheContentThenStartsItsPlayer() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(1);
        // The null arguments match what the lists pass for a plain tap.
        ContentUtils.onContentClick(main, null, task, null, null, null);
        LoadingContentActivity loading = follow(LoadingContentActivity.class);

        // The player intent appears only after the download ends, so its presence marks the
        // handoff.
        assertTrue(waitUntil(() -> AppDriver.startedIntent(PDFContentActivity.class) != null));
        // Both the download endpoint and the file fetch itself must have been hit.
        assertTrue(requested("content/101/download") && requested("/files/101/guia.pdf"));
        ContentDownloadable pdf = (ContentDownloadable) ContextInfo.getInstance().getContentManager().getContentById(101);
        assertTrue(ContextInfo.getInstance().getFileManager().isContentExists(101, pdf.getFilename()));
        Intent player = AppDriver.startedIntent(PDFContentActivity.class);
        // A default of 0 makes a missing contentId extra fail the assertion.
        assertEquals(101, player.getIntExtra("contentId", 0));
        // The loading screen closes itself once the player is started.
        assertTrue(loading.isFinishing());
    }

    @Test
    public void refusesATaskThatExpiredAfterTheTap() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(3);
        // The intent is built while the task is still valid, as at the moment of the tap.
        Intent tap = ContentUtils.getIntent(RuntimeEnvironment.getApplication(), null, task, null, null);
        // Expiration moves one minute into the past on the backend only.
        AppDriver.server.setTaskExpiration(3, System.currentTimeMillis() - 60_000);
        // After sync, the local store holds the new expiration that the loading screen checks.
        await(ContextInfo.getInstance().getSyncManager().sync());

        // The check happens when the screen opens, not when the intent is built.
        LoadingContentActivity loading = Robolectric.buildActivity(LoadingContentActivity.class, tap).setup().get();
        assertTrue(loading.isFinishing());
        assertEquals(loading.getString(com.draroren.content.base.R.string.content_expired), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Signs in against the test backend, subscribes to the download manager's event publisher, then
 * downloads content 101. It waits for the finished event and checks three things: the download
 * request reached the backend, a progress event came before the end, and the file landed in the
 * file manager's contents path. Deleting the content must then remove that file. The subscription
 * comes before the download starts, so no event is missed.
 */
package com.draroren.content.base.download;

import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentDownloadable;
import com.draroren.content.base.model.FileModel;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A library content is downloaded into the contents path with progress events, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends WithBackend {

    @Test
    public void aContentIsDownloadedWithProgressThenDeleted() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        Content content = ContextInfo.getInstance().getContentManager().getContentById(101);
        String filename = ((ContentDownloadable) content).getFilename();
        FileModel files = ContextInfo.getInstance().getFileManager();
        // The publisher may add events from another thread while the test streams over the list,
        // so a copy-on-write list keeps iteration free of concurrent modification.
        List<DownloadEvent> events = new CopyOnWriteArrayList<>();
        ContextInfo.getInstance().getDownloadManager().getDownloadEventPublisher().subscribe(events::add);

        // The download is started only after the subscriber is in place, so the first progress
        // event is captured too.
        ContextInfo.getInstance().getDownloadManager().addItemAndStart(content, null);
        assertTrue(waitUntil(() -> events.stream().anyMatch(e -> e.getContentId() == 101 && e.isFinished())));
        assertTrue(requested("/download"));
        // Needs at least one in-between event: not finished and without an error. A download that
        // jumped straight to its end event would fail here.
        assertTrue(events.stream().anyMatch(e -> e.getContentId() == 101 && !e.isFinished() && !e.isHasError()));
        assertTrue(files.isContentExists(101, filename));

        // After deletion the same filename check must turn false, so deleteContent(101) removes
        // the file that the download wrote.
        files.deleteContent(101);
        assertFalse(files.isContentExists(101, filename));
    }
}

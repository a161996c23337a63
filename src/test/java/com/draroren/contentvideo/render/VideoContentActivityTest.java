/*
 * Follows a tap on video task 4 from MainActivity the whole way. onContentClick starts the loading
 * screen, follow builds it, and that screen starts VideoContentActivity. The test then waits for
 * the player's total time, checks that the video file was requested, and waits for content 104 to
 * reach local progress 100. A sync finally carries the progress to the server.
 */
package com.draroren.contentvideo.render;

import static com.draroren.minutocarreira.AppDriver.await;
import static com.draroren.minutocarreira.AppDriver.follow;
import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contentvideo.R;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.utils.ContentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video player: a subscriber adds the video, taps it, and it plays to its end with the progress synced. */
@RunWith(RobolectricTestRunner.class)
public class VideoContentActivityTest extends WithBackend {

    @Test
    public void opensAndPlaysToTheEnd() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        // addToLibrary returns the app's answer to the add; true means the task was added.
        assertTrue(AppDriver.addToLibrary(4));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(4);
        // Only the activity and the task are given; the other arguments are null.
        ContentUtils.onContentClick(main, null, task, null, null, null);
        follow(LoadingContentActivity.class);
        VideoContentActivity video = follow(VideoContentActivity.class);

        TextView total = video.findViewById(R.id.video_total_time);
        // The total shows once the player knows the length, which ends in "00:20".
        assertTrue(waitUntil(() -> total.getText().toString().endsWith("00:20")));
        // The download is checked among the requests the server recorded.
        assertTrue(requested("content/104/download"));
        // Played to its end: the content is done (then the rating prompt may show) and a sync takes its progress up.
        assertTrue(waitUntil(() -> ContextInfo.getInstance().getContentManager().getContentById(104).getProgress() == 100));
        await(ContextInfo.getInstance().getSyncManager().sync());
        // The server is asked by the account's token, so this is that user's progress.
        assertEquals(100, AppDriver.server.getProgress(user.getToken(), 104));
    }
}

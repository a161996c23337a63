package com.draroren.minutocarreira.utils;

import static com.draroren.minutocarreira.AppDriver.await;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contextinapp.repository.Repository;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.custom.RestorePaymentWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening a content from the lists: a content the plan no longer covers goes to the payment wall. */
@RunWith(RobolectricTestRunner.class)
public class ContentUtilsTest extends WithBackend {

    private static Intent wall() {
        Intent full = AppDriver.startedIntent(PaymentWallActivity.class);
        return full != null ? full : AppDriver.startedIntent(RestorePaymentWallActivity.class);
    }

    @Test
    public void aContentThePlanNoLongerCoversOpensThePaymentWall() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        assertTrue(AppDriver.addToLibrary(4));
        assertTrue(await(Repository.with().forInApp().cancelSubscription(user.getToken())));
        await(ContextInfo.getInstance().getSyncManager().sync());
        assertEquals("freemium", AppDriver.server.getPlanType(user.getToken()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(4);
        ContentUtils.onContentClick(main, null, task, null, null, null);

        // The full wall when a Google Play plan is on offer, else the restore wall.
        assertTrue(waitUntil(() -> wall() != null));
        Intent wall = wall();
        Intent then = wall.getParcelableExtra("EXTRA_FINISH_INTENT");
        assertNotNull(then);
        assertEquals(LoadingContentActivity.class.getName(), then.getComponent().getClassName());
        assertEquals(104, then.getIntExtra(LoadingContentActivity.EXTRA_CONTENT_ID, 0));
    }
}

/*
 * Checks that the payment wall shown for an audio content starts a service that plays a sound. A
 * free user asks the InAppManager for the wall with the loading intent an audio content would use.
 * The returned intent must target PaymentWallActivity, and a start of PaymentWallAudioService must
 * be recorded. Robolectric only records that start, so the test builds the service from the
 * recorded intent itself. MediaPlayer hooks are installed first so that the player the service
 * makes can be inspected.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contentaudio.render.AudioContentActivity;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The payment wall that stops an audio content plays its own sound meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWallAudioServiceTest extends WithBackend {

    @Test
    public void theWallOfAnAudioContentPlaysItsSound() throws Exception {
        AppDriver.signIn("bruno@example.com", "senha456");
        Context context = RuntimeEnvironment.getApplication();
        // What an audio content asks the access gate for a free user (as ContentAudio.getRenderer builds it).
        Intent loading = new Intent(context, LoadingContentActivity.class)
                .putExtra("onFinishIntent", new Intent(context, AudioContentActivity.class));
        // Besides returning the wall intent, this call requests the audio service start read next.
        Intent wall = ContextInfo.getInstance().getInAppManager().showPaymentWall(context, loading);
        assertEquals(PaymentWallActivity.class.getName(), wall.getComponent().getClassName());

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PaymentWallAudioService.class.getName(), start.getComponent().getClassName());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Both hooks are set before the service is built, because its player is made during create
        // or startCommand. Each source gets 1000 ms of media and no preparation delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // startCommand uses flags 0 and start id 1, as for a first start.
        PaymentWallAudioService service = Robolectric.buildService(PaymentWallAudioService.class, start).create().startCommand(0, 1).get();

        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // A foreground notification shows that the service went into the foreground while playing.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}

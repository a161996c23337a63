/*
 * Opens an audio task the way the app does: a tap from MainActivity, the loading screen, then
 * AudioContentActivity. The player talks to a BackgroundAudioService that the test builds itself
 * and binds by hand. The first test plays with a sleep timer, pauses, changes speed, and checks
 * that the service's receivers go away when it is destroyed. The second test signs in a trial user
 * and checks the payment wall and the clamped seek bar. Because Robolectric's session service
 * keeps transport controls to itself, routeControlsToSession forwards them to the service's
 * session through reflection.
 */
package com.draroren.contentaudio.render;

import static com.draroren.minutocarreira.AppDriver.follow;
import static com.draroren.minutocarreira.AppDriver.requested;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Process;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contentaudio.R;
import com.draroren.contentaudio.service.BackgroundAudioService;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.custom.RestorePaymentWallActivity;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The audio player: a content tap, the loading screen, then playback through BackgroundAudioService. */
@RunWith(RobolectricTestRunner.class)
public class AudioContentActivityTest extends WithBackend {

    /**
     * Set by openAudioTask and then read by player() and the service-teardown steps, so
     * openAudioTask must run first.
     */
    private BackgroundAudioService service;

    @Test
    public void playsWithTimerAndSpeedThenPauses() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        AudioContentActivity audio = openAudioTask(3);
        View play = audio.findViewById(R.id.playerButton_music_player_play);
        TextView countdown = audio.findViewById(R.id.playerText_music_player_timer);
        // Records every playback state in arrival order. indexOf on it gives the order of the
        // first PLAYING and the first PAUSED.
        List<Integer> states = new ArrayList<>();
        List<String> countdownWhilePlaying = new ArrayList<>();
        // Under Robolectric an audio track takes its data at once, so playback runs ahead: pause as it starts.
        MediaControllerCompat.getMediaController(audio).registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                // The contains check runs before the add below, so only the first PLAYING state
                // takes the snapshot and the pause click.
                if (state.getState() == PlaybackStateCompat.STATE_PLAYING && !states.contains(state.getState())) {
                    // An empty string stands for a hidden countdown, so the startsWith check below
                    // fails if the timer was not shown.
                    countdownWhilePlaying.add(countdown.getVisibility() == View.VISIBLE ? countdown.getText().toString() : "");
                    // Clicking play while playing toggles it to pause, which stops the playback
                    // that runs ahead.
                    play.performClick();
                }
                states.add(state.getState());
            }
        });
        audio.findViewById(R.id.playerButton_music_player_timer).performClick();
        // Picks the 15-minute timer in the sheet; starting it also starts playback.
        pick(audio, "15 min.");
        assertTrue(waitUntil(() -> states.contains(PlaybackStateCompat.STATE_PAUSED)));
        // A 15-minute countdown reads as something like 15:00 or 14:59, so its text starts with 1.
        // The list itself is the failure message.
        assertTrue(countdownWhilePlaying.toString(), countdownWhilePlaying.get(0).startsWith("1"));
        assertTrue(states.indexOf(PlaybackStateCompat.STATE_PLAYING) < states.indexOf(PlaybackStateCompat.STATE_PAUSED));
        assertTrue(requested("content/103/download"));
        // After the pause click the service's player no longer wants to play.
        assertTrue(!player().getPlayWhenReady());
        // Pausing hides the countdown again.
        assertEquals(View.GONE, countdown.getVisibility());

        audio.findViewById(R.id.playerButton_music_player_pitch).performClick();
        pick(audio, "1.5x");
        assertTrue(waitUntil(() -> player().getPlaybackParameters().speed == 1.5f));
        // The pitch button's label follows the chosen speed, shown with an upper-case X.
        assertEquals("1.5X", ((TextView) audio.findViewById(R.id.playerButton_music_player_pitch)).getText().toString());

        // The system ends the service without a stop (its task removed): what it registered goes with it.
        service.onTaskRemoved(null);
        // onDestroy is called directly after onTaskRemoved, as the system would call it.
        service.onDestroy();
        // Compares by class-name prefix, so inner and anonymous receivers such as
        // BackgroundAudioService$1 also count as the service's own.
        for (ShadowApplication.Wrapper registered : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver().getClass().getName().startsWith(BackgroundAudioService.class.getName()));
        }
    }

    @Test
    public void trialStopsAtItsPortionWithThePaymentWall() throws Exception {
        // A different account; here it gets the trial behaviour rather than full access.
        AppDriver.signIn("bruno@example.com", "senha456");
        // addToLibrary reports success, and the trial depends on the task being in this user's
        // library.
        assertTrue(AppDriver.addToLibrary(3));
        AudioContentActivity audio = openAudioTask(3);
        // Either wall activity counts; which one is started is not fixed by this test.
        assertTrue(waitUntil(() -> AppDriver.startedIntent(PaymentWallActivity.class) != null
                || AppDriver.startedIntent(RestorePaymentWallActivity.class) != null));
        // At the trial limit the player goes idle instead of just pausing.
        assertTrue(waitUntil(() -> player().getPlaybackState() == Player.STATE_IDLE));
        // 10% of the 20 s episode is free: the seek bar goes no further.
        SeekBar seekBar = audio.findViewById(R.id.seekBar_music_player);
        seekBar.setProgress(15000);
        // 10% of 20 000 ms is 2000, so asking for 15000 is clamped to 2000.
        assertEquals(2000, seekBar.getProgress());
    }

    /** Taps the task's content as the lists do, follows the loading screen and opens the player bound to its service. */
    private AudioContentActivity openAudioTask(int taskId) throws Exception {
        // MainActivity hosts the tap, since onContentClick needs an activity to start the loading
        // screen from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentByTaskId(taskId);
        ContentUtils.onContentClick(main, null, task, null, null, null);
        follow(LoadingContentActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // The service is built by the test and not started by the app, so the test holds the
        // instance it inspects.
        service = Robolectric.buildService(BackgroundAudioService.class).create().get();
        // Created, not yet playing: other apps keep the audio focus.
        assertNull(Shadows.shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        // The bind intent uses the media browser service action aimed at this service, matching
        // what the player's media browser asks for.
        Intent bind = new Intent("android.media.browse.MediaBrowserService")
                .setComponent(new ComponentName(app, BackgroundAudioService.class));
        // Registers the service's binder for that intent, so a bindService call from the player
        // connects to this exact instance.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // Runs before the player activity is followed, so a controller built from the token
        // afterwards uses the replaced binder.
        routeControlsToSession(service);
        return follow(AudioContentActivity.class);
    }

    /** The service's player (under Robolectric an audio track takes its data at once, so playback runs ahead of time). */
    private SimpleExoPlayer player() {
        try {
            // exoPlayer is private, so reflection is the only way to reach the service's player.
            Field player = BackgroundAudioService.class.getDeclaredField("exoPlayer");
            player.setAccessible(true);
            return (SimpleExoPlayer) player.get(service);
        } catch (ReflectiveOperationException e) {
            // A missing field becomes a test failure instead of a checked exception that every
            // caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /** Clicks the row with the given label in the bottom sheet that the player shows. */
    private static void pick(AudioContentActivity audio, String label) throws Exception {
        // The sheet is found by the app's package name used as its fragment tag, and it may be
        // added after the click returns.
        assertTrue(waitUntil(() -> audio.getSupportFragmentManager().findFragmentByTag(audio.getPackageName()) != null));
        DialogFragment sheet = (DialogFragment) audio.getSupportFragmentManager().findFragmentByTag(audio.getPackageName());
        RecyclerView list = sheet.requireView().findViewById(R.id.list);
        // Rows are bound asynchronously, so the loop waits until at least one row exists.
        assertTrue(waitUntil(() -> list.getChildCount() > 0));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.item);
            if (label.equals(item.getText().toString())) {
                // The click goes to the row view, not the inner text view.
                list.getChildAt(i).performClick();
                return;
            }
        }
        // A label missing from the visible rows fails the test with its name.
        throw new AssertionError("no row " + label);
    }

    /**
     * Robolectric's media session service keeps what a controller sends to itself; as the system does, this hands
     * each transport control sent through the service's session token to the session's callback.
     */
    private static void routeControlsToSession(BackgroundAudioService service) throws Exception {
        // The compat token wraps a framework MediaSession.Token, which holds the controller
        // binder.
        MediaSession.Token token = (MediaSession.Token) service.getSessionToken().getToken();
        Field binderField = MediaSession.Token.class.getDeclaredField("mBinder");
        binderField.setAccessible(true);
        // The original binder is kept for every call that the proxy does not route to the session.
        Object system = binderField.get(token);
        Field sessionField = BackgroundAudioService.class.getDeclaredField("mediaSession");
        sessionField.setAccessible(true);
        // The framework session inside the compat wrapper owns the callback stub that the system
        // would call.
        Object session = ((MediaSessionCompat) sessionField.get(service)).getMediaSession();
        Field stubField = MediaSession.class.getDeclaredField("mCbStub");
        stubField.setAccessible(true);
        Object stub = stubField.get(session);
        // ISessionController is a hidden interface, so it is loaded by name for the proxy.
        Class<?> controller = Class.forName("android.media.session.ISessionController");
        binderField.set(token, Proxy.newProxyInstance(controller.getClassLoader(), new Class<?>[]{controller}, (proxy, method, args) -> {
            // Maps controller method names to stub callbacks: play becomes onPlay, and
            // sendCustomAction becomes onCustomAction.
            String name = method.getName().equals("sendCustomAction") ? "onCustomAction"
                    : "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
            for (Method m : stub.getClass().getMethods()) {
                // A matching stub method takes two more parameters than the controller call,
                // starting with a String and an int. Calls with no arguments are not routed.
                if (m.getName().equals(name) && args != null && m.getParameterCount() == args.length + 2
                        && m.getParameterTypes()[0] == String.class && m.getParameterTypes()[1] == int.class) {
                    // For args (a, b), callArgs becomes (a, pid, uid, b): the first argument stays
                    // first, the process pid and uid follow, then the rest.
                    Object[] callArgs = new Object[args.length + 2];
                    callArgs[0] = args[0];
                    callArgs[1] = Process.myPid();
                    callArgs[2] = Process.myUid();
                    System.arraycopy(args, 1, callArgs, 3, args.length - 1);
                    return m.invoke(stub, callArgs);
                }
            }
            // Anything without a matching callback, such as state queries, goes to the original
            // binder unchanged.
            return method.invoke(system, args);
        }));
    }
}

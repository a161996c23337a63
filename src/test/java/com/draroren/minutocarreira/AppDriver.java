package com.draroren.minutocarreira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import android.util.Pair;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.repository.Repository;
import com.draroren.minutocarreira.authenticated.terms.TermsPreferences;
import com.draroren.minutocarreira.initializer.sync.InitialSyncPreferences;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.initializer.tutorial.TutorialPreferences;
import com.draroren.minutocarreira.utils.ContentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Observable;

import backend.BackendServer;

import org.robolectric.Robolectric;

/** Test helper: the backend stand-in, waiting on the app's asynchronous work, and following started activities. */
public final class AppDriver {

    /**
     * Shared by every helper below. It is null until startBackend runs, so requested and
     * stopBackend need it to have run first.
     */
    public static BackendServer server;

    private AppDriver() {
    }

    /**
     * Each call replaces the server in the field. Any earlier server is not stopped here.
     */
    public static BackendServer startBackend() throws Exception {
        server = new BackendServer();
        server.start();
        // The server is started before the app is pointed at it.
        server.pointAppHere();
        return server;
    }

    public static void stopBackend() {
        server.stop();
    }

    /**
     * Matches substrings of every request this server received, so "/certificate" also matches
     * "/contents/7/certificate".
     */
    public static boolean requested(String path) {
        for (String request : server.getRequests()) {
            if (request.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper (and lets worker threads go on) until the condition holds or about 40 s pass. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // There are 400 rounds, each moving the looper clock 100 ms and sleeping 100 ms in real
        // time, so about 40 s of each.
        for (int i = 0; i < 400; i++) {
            // Runs what is posted to the main looper and advances its clock, so delayed posts come
            // due as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            // Real time lets worker threads move on before the next round.
            Thread.sleep(100);
        }
        // One last check, so a condition that became true during the final sleep still counts.
        return condition.getAsBoolean();
    }

    /** The intent that the app started last, if it starts the given activity. */
    public static Intent startedIntent(Class<? extends Activity> activity) {
        // Peeks without taking, so started can still take the intent. Only the next started
        // activity is looked at, so an unrelated one ahead of it keeps this null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(activity.getName()) ? intent : null;
    }

    /** Waits until the app starts the given activity, then takes the intent that started it. */
    public static Intent started(Class<? extends Activity> activity) throws InterruptedException {
        if (!waitUntil(() -> startedIntent(activity) != null)) {
            throw new AssertionError(activity.getSimpleName() + " was not started");
        }
        // Takes the intent, so the next started or follow sees the activity started after this
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts the given activity, then creates it as the system would. */
    public static <T extends Activity> T follow(Class<T> activity) throws InterruptedException {
        // setup takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(activity, started(activity)).setup().get();
    }

    /** Opens a content of a task as a tap on it does, through the loading screen, and returns the player it starts. */
    public static <T extends Activity> T openContent(int taskId, int contentId, Class<T> player) throws InterruptedException {
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(taskId);
        // The loading screen itself is not kept. Only the player it starts is returned.
        Robolectric.buildActivity(LoadingContentActivity.class, ContentUtils.getIntent(RuntimeEnvironment.getApplication(),
                ContextInfo.getInstance().getContentManager().getContentById(contentId), task, null, null)).setup();
        return follow(player);
    }

    /** The shown list with that id once it holds count items (each tab of a pager has its own list). */
    public static RecyclerView recycler(Activity activity, int id, int count) throws InterruptedException {
        // A one-element array lets the lambda hand the found list out.
        RecyclerView[] list = new RecyclerView[1];
        // Also waits for the last item to have a view holder (position 2 for a count of 3), so all
        // items are laid out, not just counted by the adapter.
        if (!waitUntil(() -> (list[0] = find(activity.getWindow().getDecorView(), id, count)) != null
                && list[0].findViewHolderForAdapterPosition(count - 1) != null)) {
            throw new AssertionError("no list showing " + count + " items");
        }
        return list[0];
    }

    private static RecyclerView find(View view, int id, int count) {
        // Id, shown and item count must all match, so a hidden pager tab with the same id is
        // skipped.
        if (view.getId() == id && view.isShown() && ((RecyclerView) view).getAdapter().getItemCount() == count)
            return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), id, count);
                // Depth-first search. The first match wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The views of a type in a view's tree (the view itself included), in layout order. */
    public static <V> List<V> findAll(View view, Class<V> type) {
        List<V> out = new ArrayList<>();
        // The parent is added before its children, which gives layout order.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts of the shown, non-empty text views in a view's tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView text : findAll(view, TextView.class)) {
            // isShown is false under a hidden ancestor. Empty texts are left out.
            if (text.isShown() && text.getText().length() > 0) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** The nearest clickable view around a shown text view with the text, or null. */
    public static View clickableWithText(View view, String text) {
        // The whole text must match. contentEquals compares characters, so styled text matches its
        // plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            // Starts at the text view itself and climbs until the parent is no longer a View.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        // A matching text without a clickable ancestor falls through, and the search goes on in
        // layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void returnResult(Activity finished, Activity starter) {
        // The result code and data are only taken from a screen that called finish.
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        // The request intent handed back is the finished screen's own starting intent.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Posts a form as a web page does and returns where the answer redirects (it must be a redirect, not followed). */
    public static String postForm(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        // The form is sent as given, so the caller must URL-encode it.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any other code fails, 301 and 303 included.
        if (connection.getResponseCode() != 302) {
            throw new AssertionError("the form was answered with " + connection.getResponseCode() + ", not a redirect");
        }
        // The body is opened only so it is closed. Location comes from the headers.
        try (InputStream ignored = connection.getInputStream()) {
            return connection.getHeaderField("Location");
        }
    }

    /** Waits for the first value of an observable of the app, running the main looper meanwhile; its error is thrown. */
    public static <T> T await(Observable<T> observable) throws Exception {
        // Holds a one-element array for a value, or the Throwable. A null value, once wrapped, can
        // still be told apart from no answer.
        AtomicReference<Object> result = new AtomicReference<>();
        // first() takes one value. An observable that completes empty reports
        // NoSuchElementException instead.
        observable.first().subscribe(value -> result.set(new Object[]{value}),
                error -> result.set(error != null ? error : new Exception("error without a cause")));
        if (!waitUntil(() -> result.get() != null)) {
            throw new AssertionError("no answer");
        }
        if (result.get() instanceof Throwable) {
            // The app's error is kept as the cause.
            throw new Exception((Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) result.get())[0];
        return value;
    }

    /** Adds the task to the signed-in user's library, as the shop does, and returns the app's answer. */
    public static boolean addToLibrary(int taskId) throws Exception {
        return await(((SyncModel) ContextInfo.getInstance().getSyncManager()).addContent(taskId));
    }

    /**
     * The state that the start flow leaves behind for a returning user: the device token, the e-mail
     * login, the device key, a sync, the tutorial seen and the current terms accepted.
     */
    public static User signIn(String email, String password) throws Exception {
        User user = await(Repository.with().forUser().login(email, password));
        signInWithToken(user.getToken());
        return user;
    }

    /** As signIn, for an account that signs in by phone: the session its token gives. */
    public static void signInWithToken(String token) throws Exception {
        // The device token comes first. Its user is stored before the account token is set.
        Pair<Boolean, BaseUser> device = await(ContextInfo.getInstance().getUserManager().generateNewUserToken(null, 19));
        ContextInfo.getInstance().getUserManager().setUser(device.second);
        await(ContextInfo.getInstance().getUserManager().setUserToken(token));
        // Initialized after the token is set, in the start flow's order.
        ContextInfo.getInstance().getSecurityManager().initialize();
        await(ContextInfo.getInstance().getSyncManager().sync());
        android.content.Context context = RuntimeEnvironment.getApplication();
        // These flags and term versions let the start flow skip the tutorial, the initial sync and
        // the terms screens.
        new TutorialPreferences(context).hasShow().put(true);
        new InitialSyncPreferences(context).hasEnteredMainActivity().put(true);
        TermsPreferences terms = new TermsPreferences(context);
        terms.lastTermsAcceptVersion().put(ContextInfo.getInstance().getFlavorManager().getTermsOfUseCurrentVersion());
        terms.lastPrivacyPolicyAcceptVersion().put(ContextInfo.getInstance().getFlavorManager().getPrivacyPolicyCurrentVersion());
    }
}

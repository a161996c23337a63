package com.draroren.contenthtml.render;

import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.draroren.content.base.ContextInfo;
import com.draroren.contenthtml.R;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** An HTML content: downloaded, its encrypted page shown decrypted, finished through the page's button. */
@RunWith(RobolectricTestRunner.class)
public class HTMLContentActivityTest extends WithBackend {

    /** A sync still running would leave SyncManager's static flag set for the next test. */
    @After
    public void letTheSyncEnd() throws Exception {
        waitUntil(() -> !ContextInfo.getInstance().getSyncManager().isSyncing());
    }

    @Test
    public void showsTheDecryptedPageAndItsFinishButtonCompletesTheContent() throws Exception {
        User user = AppDriver.signIn("ana@example.com", "segredo123");
        // Task 5 holds content 105.
        AppDriver.addToLibrary(5);

        // The intent a content tap starts (ContentUtils.onContentClick): the loading screen first.
        HTMLContentActivity activity = AppDriver.openContent(5, 105, HTMLContentActivity.class);

        WebView web = activity.findViewById(R.id.training_wrapper);
        // The page is given as data rather than as a URL. A phrase of its text proves it was
        // decrypted.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Frases curtas, verbos no início"));
        // The page links the bridge script from the app's assets.
        assertTrue(page.contains("file:///android_asset/ContentHTML.js"));

        // The page's script reports it is ready, then its finish button is pressed.
        Object android = shadowOf(web).getJavascriptInterface("Android");
        // The finish button is added only after the page reports "initialize", so this call must
        // come first.
        call(android, "initialize");
        assertTrue(waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null
                && shadowOf(web).getLastLoadedUrl().startsWith("javascript:addFinishButton(")));
        // The page's finish button calls back through interceptClick.
        call(android, "interceptClick");
        assertTrue(waitUntil(() -> AppDriver.server.getProgress(user.getToken(), 105) == 100));
        assertEquals(100, ContextInfo.getInstance().getContentManager().getContentById(105).getProgress());
    }

    /**
     * The interface's class is not referenced here, so the call is made by reflection. getMethod
     * finds only public methods without parameters.
     */
    private static void call(Object jsInterface, String name) throws Exception {
        Method method = jsInterface.getClass().getMethod(name);
        method.setAccessible(true);
        method.invoke(jsInterface);
    }
}

package br.com.draroren.contentpdf.render;

import static com.draroren.minutocarreira.AppDriver.follow;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import br.com.draroren.contentpdf.R;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The PDF reader, opened as the app opens a content: ContentUtils, LoadingContentActivity, then the reader. */
@RunWith(RobolectricTestRunner.class)
public class PDFContentActivityTest extends WithBackend {

    /** "Revista Carreira": a paid task whose five-page PDF has a 40% trial portion. */
    private static final int TASK = 9;
    /**
     * The PDF content id within TASK. Both are looked up by content id below.
     */
    private static final int PDF = 111;

    @Before
    public void installPicasso() {
        // As the system installs the provider of Picasso's manifest, which hands Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Radaee's licence check (Global.Init) refuses without a key, so its Document opens nothing and the reader closes with the app's error. */
    @Test
    public void theUnlicensedReaderEndsInTheOpenError() throws Exception {
        AppDriver.signIn("ana@example.com", "segredo123");
        AppDriver.addToLibrary(TASK);
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(TASK);
        Content content = ContextInfo.getInstance().getContentManager().getContentById(PDF);
        // The intent is built the way the app builds it, with the optional arguments left null. It
        // may come back null, so it is asserted first.
        Intent intent = ContentUtils.getIntent(RuntimeEnvironment.getApplication(), content, task, null, null);
        assertNotNull(intent);
        // setup() runs create, start and resume, so the loading screen begins its own flow here.
        Robolectric.buildActivity(LoadingContentActivity.class, intent).setup();
        // follow picks up the reader that the loading screen started.
        PDFContentActivity pdf = follow(PDFContentActivity.class);
        // The test fails instead of hanging if the reader never finishes.
        assertTrue(waitUntil(pdf::isFinishing));
        // The toast text comes from the reader module's strings, not the app's.
        assertEquals(pdf.getString(R.string.mycontent_open_error), ShadowToast.getTextOfLatestToast());
    }
}

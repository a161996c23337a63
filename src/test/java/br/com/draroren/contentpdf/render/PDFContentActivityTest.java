package br.com.draroren.contentpdf.render;

import static com.draroren.minutocarreira.AppDriver.follow;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.startedIntent;
import static com.draroren.minutocarreira.AppDriver.recycler;
import static com.draroren.minutocarreira.AppDriver.returnResult;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.model.AnnotationPDF;
import br.com.draroren.contentpdf.model.AnnotationPDFManager;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.custom.RestorePaymentWallActivity;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.radaee.pdf.Global;
import com.squareup.picasso.PicassoProvider;
import com.radaee.reader.PDFGLLayoutView;
import com.radaee.view.ILayoutView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/** The PDF reader, opened as the app opens a content: ContentUtils, LoadingContentActivity, then the reader. */
@RunWith(RobolectricTestRunner.class)
public class PDFContentActivityTest {

    /** "Revista Carreira": a paid task whose five-page PDF has a 40% trial portion. */
    private static final int TASK = 9;
    private static final int PDF = 111;

    private User user;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppDriver.stopBackend();
    }

    @Before
    public void installPicasso() {
        // As the system installs the provider of Picasso's manifest, which hands Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void pagesOpenAndPageChangesAreKeptAsProgress() throws Exception {
        PDFContentActivity pdf = open("ana@example.com", "segredo123");
        pdf.findViewById(R.id.right).performClick();
        pdf.findViewById(R.id.right).performClick();
        assertTrue(waitUntil(() -> "3 de 5".contentEquals(pageText(pdf))));
        pdf.findViewById(R.id.left).performClick();
        pdf.findViewById(R.id.left).performClick();
        assertTrue(waitUntil(() -> "1 de 5".contentEquals(pageText(pdf))));

        // The furthest page reached is the progress; the page left on is where the next opening starts.
        pdf.onBackPressed();
        assertTrue(waitUntil(() -> server.getProgress(user.getToken(), PDF) == 40));
        assertEquals(40, ContextInfo.getInstance().getContentManager().getContentById(PDF).getProgress());
    }

    @Test
    public void trialStopsAtItsAllowedPagesAndOpensThePaymentWall() throws Exception {
        PDFContentActivity pdf = open("bruno@example.com", "senha456");
        pdf.findViewById(R.id.right).performClick();
        assertTrue(waitUntil(() -> "2 de 5".contentEquals(pageText(pdf))));
        pdf.findViewById(R.id.right).performClick();

        String wall = ContextInfo.getInstance().getInAppManager().showPaymentWall(pdf, null).getComponent().getClassName();
        assertTrue(waitUntil(() -> startedIntent(PaymentWallActivity.class) != null || startedIntent(RestorePaymentWallActivity.class) != null));
        assertEquals(wall, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2 de 5", pageText(pdf).toString());
    }

    @Test
    public void bookmarkAPageAndSeeItInTheBookmarksTab() throws Exception {
        PDFContentActivity pdf = open("ana@example.com", "segredo123");
        pdf.findViewById(R.id.right).performClick();
        assertTrue(waitUntil(() -> "2 de 5".contentEquals(pageText(pdf))));
        shadowOf(pdf).clickMenuItem(R.id.action_mark);
        shadowOf(pdf).clickMenuItem(R.id.action_index);

        TabLayoutActivity tabs = follow(TabLayoutActivity.class);
        ((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(2);
        RecyclerView marks = recycler(tabs, R.id.chapter_list_recycler, 1);
        marks.findViewHolderForAdapterPosition(0).itemView.performClick();
        returnResult(tabs, pdf);
        assertTrue(waitUntil(() -> "2 de 5".contentEquals(pageText(pdf))));
    }

    @Test
    public void addEditAndDeleteAnAnnotation() throws Exception {
        PDFContentActivity pdf = open("ana@example.com", "segredo123");
        // The page view reports the text the reader selected on the second page.
        listener(pdf).OnPDFSelectEnd("Objetivos", 1, 0, 8);
        AddAnnotationActivity add = follow(AddAnnotationActivity.class);
        ((TextView) add.findViewById(R.id.selected_text_view)).setText("Metas");
        ((TextView) add.findViewById(R.id.annotation_text_view)).setText("Rever todo mes");
        add.findViewById(R.id.add_button).performClick();
        AnnotationPDFManager notes = new AnnotationPDFManager();
        assertTrue(waitUntil(add::isFinishing));
        AnnotationPDF note = notes.getAnnotationList(PDF).get(0);
        assertEquals("Metas", note.getTitle());
        assertEquals(8, note.getEndIndex());
        assertEquals(2, note.getPageNumber());

        // A tap on the highlight opens the editor.
        listener(pdf).OnPDFAnnotTapped(note.getId(), null);
        EditAnnotationActivity edit = follow(EditAnnotationActivity.class);
        ((TextView) edit.findViewById(R.id.annotation_text_view)).setText("Rever toda semana");
        edit.findViewById(R.id.add_button).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        assertEquals("Rever toda semana", notes.getAnnotation(note.getId()).getMsg());

        listener(pdf).OnPDFAnnotTapped(note.getId(), null);
        edit = follow(EditAnnotationActivity.class);
        edit.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        assertTrue(notes.getAnnotationList(PDF).isEmpty());
    }

    @Test
    public void searchAWordAndGoToAResult() throws Exception {
        PDFContentActivity pdf = open("ana@example.com", "segredo123");
        shadowOf(pdf).clickMenuItem(R.id.search_menu);
        PDFSearchActivity search = follow(PDFSearchActivity.class);
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_menu).getActionView();

        field.setQuery("salario", true);
        assertTrue(waitUntil(() -> search.findViewById(R.id.search_empty_view).isShown()));

        field.setQuery("entrevista", true);
        RecyclerView results = recycler(search, R.id.search_list_recycler, 1);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        returnResult(search, pdf);
        assertTrue(waitUntil(() -> "4 de 5".contentEquals(pageText(pdf))));
    }

    @Test
    public void chaptersListAndGoToAChapter() throws Exception {
        PDFContentActivity pdf = open("ana@example.com", "segredo123");
        shadowOf(pdf).clickMenuItem(R.id.action_index);
        TabLayoutActivity tabs = follow(TabLayoutActivity.class);
        RecyclerView chapters = recycler(tabs, R.id.chapter_list_recycler, 5);
        chapters.findViewHolderForAdapterPosition(4).itemView.performClick();
        returnResult(tabs, pdf);
        assertTrue(waitUntil(() -> "5 de 5".contentEquals(pageText(pdf))));
    }

    @Test
    public void thumbnailsAreSaved() throws Exception {
        open("ana@example.com", "segredo123");
        File folder = new File(Global.tmp_path, String.valueOf(PDF));
        assertTrue(waitUntil(() -> new File(folder, "4.jpg").length() > 0));
        for (int page = 0; page < 5; page++) assertTrue(new File(folder, page + ".jpg").length() > 0);
    }

    /** Signs in, adds the task to the library as the shop does, and opens its PDF as the app does. */
    private PDFContentActivity open(String email, String password) throws Exception {
        user = AppDriver.signIn(email, password);
        AppDriver.addToLibrary(TASK);
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(TASK);
        Content content = ContextInfo.getInstance().getContentManager().getContentById(PDF);
        Intent intent = ContentUtils.getIntent(RuntimeEnvironment.getApplication(), content, task, null, null);
        assertNotNull(intent);
        Robolectric.buildActivity(LoadingContentActivity.class, intent).setup();
        PDFContentActivity pdf = follow(PDFContentActivity.class);
        assertTrue(waitUntil(() -> "1 de 5".contentEquals(pageText(pdf))));
        return pdf;
    }

    private static CharSequence pageText(PDFContentActivity pdf) {
        return ((TextView) pdf.findViewById(R.id.progress)).getText();
    }

    /** What the page view reports to (the reader's PDFLayoutListener). */
    private static ILayoutView.PDFLayoutListener listener(PDFContentActivity pdf) throws Exception {
        Field field = PDFGLLayoutView.class.getDeclaredField("listener");
        field.setAccessible(true);
        return (ILayoutView.PDFLayoutListener) field.get(pdf.findViewById(R.id.pdf_layout_view));
    }
}

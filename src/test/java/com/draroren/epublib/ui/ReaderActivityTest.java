/*
 * Drives the EPUB reader as the app opens it, under Robolectric, against the backend that
 * WithBackend sets up. Each test signs in through load, which also adds TASK to the library and
 * builds LoadingContentActivity from the intent that ContentUtils makes. The test then follows the
 * started ReaderActivity and plays the counting web view's script through its JavaScript interface
 * until the reader shows a "Página" label. Screens the reader starts (chapters, annotation,
 * layout) are followed, driven, and their results handed back with returnResult so the reader
 * reacts as it would on return. The user field and the preferences written through ReaderUtil and
 * EpubTutorialPreferences are the state the steps share.
 */
package com.draroren.epublib.ui;

import static com.draroren.minutocarreira.AppDriver.follow;
import static com.draroren.minutocarreira.AppDriver.server;
import static com.draroren.minutocarreira.AppDriver.startedIntent;
import static com.draroren.minutocarreira.AppDriver.recycler;
import static com.draroren.minutocarreira.AppDriver.returnResult;
import static com.draroren.minutocarreira.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.render.LoadingContentActivity;
import com.draroren.contextuserb2c.model.User;
import com.draroren.epublib.R;
import com.draroren.epublib.Utils;
import com.draroren.epublib.model.BookData;
import com.draroren.epublib.model.BookDataRealm;
import com.draroren.epublib.model.converter.BookDataRealmConverter;
import com.draroren.epublib.model.AnnotationManager;
import com.draroren.epublib.reader.CustomWebView;
import com.draroren.epublib.reader.JavaScriptCallback;
import com.draroren.epublib.reader.ReaderUtil;
import com.draroren.epublib.service.BackgroundEpubService;
import com.draroren.minutocarreira.AppDriver;
import com.draroren.minutocarreira.WithBackend;
import com.draroren.minutocarreira.authenticated.epubtutorial.EpubTutorialPreferences;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The EPUB reader, opened as the app opens a content: ContentUtils, LoadingContentActivity, then the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest extends WithBackend {

    /** "Primeiros passos": a paid task whose two-chapter EPUB has a 50% trial portion. */
    private static final int TASK = 2;
    /**
     * Content id of the EPUB inside TASK. contentIntent looks the content up by this id, and the
     * progress and annotation queries are keyed by it.
     */
    private static final int EPUB = 102;

    /** The text of the book's first page, as the counting page's script reports it. */
    private static final String CHAPTER_1_PAGE_1 = "Um bom currículo cabe em uma página.";

    /**
     * Set only by load, so it is null in a test that never calls load. Its token is what the
     * server's progress query needs.
     */
    private User user;

    /**
     * Runs before every test, so each Robolectric application gets the provider again.
     */
    @Before
    public void installPicasso() {
        // As the system installs the provider of Picasso's manifest, which hands Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Two chapters of two columns each, as paginate answers, make four pages. The server's
     * progress of 25 matches leaving on page 2, that is, one page of four already passed.
     */
    @Test
    public void tutorialShowsOnceThenTheBookOpensOnItsFirstChapterAndPageChangesAreKeptAsProgress() throws Exception {
        // Uses load rather than open, so the tutorial-seen flag is not set and the tutorial pager
        // appears first.
        LoadingContentActivity loading = load("ana@example.com", "segredo123");
        assertTrue(waitUntil(() -> loading.findViewById(R.id.tutorial_view_pager) != null));
        // Four taps on the same action button take the tutorial to its end. Only after that is the
        // reader started, so follow would find nothing with fewer taps.
        for (int page = 0; page < 4; page++) loading.findViewById(R.id.action).performClick();
        ReaderActivity reader = follow(ReaderActivity.class);
        // The page label shows "Página" only after the counting script has answered for both
        // chapters. The asserts below would fail without this step.
        paginate(reader);
        // The middle web view holds the current page, so its base URL tells which chapter is on
        // screen.
        assertTrue(loaded(middle(reader)).endsWith("OEBPS/chapter1.xhtml"));
        assertEquals("Página 1 de 4", pageText(reader));

        // One tap on the right turns one page, from 1 to 2 of 4.
        reader.onTouchRight();
        assertEquals("Página 2 de 4", pageText(reader));
        // Leaving the reader is what sends the progress. The wait covers the asynchronous upload.
        reader.onBackPressed();
        assertTrue(waitUntil(() -> server.getProgress(user.getToken(), EPUB) == 25));

        // The second time the book opens at once, where it was left.
        Robolectric.buildActivity(LoadingContentActivity.class, contentIntent()).setup();
        reader = follow(ReaderActivity.class);
        // The lambda below needs an effectively final variable, and reader was reassigned.
        ReaderActivity reopened = reader;
        assertTrue(waitUntil(() -> "Página 2 de 4".equals(pageText(reopened))));
    }

    /**
     * This user gets only the trial portion. Half of the four pages gives "de 2", so the third tap
     * goes past the allowed pages.
     */
    @Test
    public void trialStopsAtItsAllowedPagesAndOpensThePaymentWall() throws Exception {
        ReaderActivity reader = open("bruno@example.com", "senha456");
        assertEquals("Página 1 de 2", pageText(reader));
        reader.onTouchRight();
        assertEquals("Página 2 de 2", pageText(reader));
        // A tap past the last allowed page; the page must not change.
        reader.onTouchRight();

        // Asks the in-app manager for the payment wall's intent only to learn which activity class
        // it targets. The test then waits for an intent started for that class.
        Class<? extends Activity> wall = Class.forName(ContextInfo.getInstance().getInAppManager().showPaymentWall(reader, null)
                .getComponent().getClassName()).asSubclass(Activity.class);
        assertTrue(waitUntil(() -> startedIntent(wall) != null));
        // The reader stays on the last allowed page rather than turning to page 3.
        assertEquals("Página 2 de 2", pageText(reader));
    }

    @Test
    public void chaptersListAndGoToAChapter() throws Exception {
        ReaderActivity reader = open("ana@example.com", "segredo123");
        shadowOf(reader).clickMenuItem(R.id.action_epub_chapters);
        ReaderChaptersActivity chapters = follow(ReaderChaptersActivity.class);
        // Called with 2, the number of chapters in the book. Position 1 is the second chapter.
        RecyclerView list = recycler(chapters, R.id.chapter_list_recycler, 2);
        assertEquals("Capítulo 2: A entrevista", text(list.findViewHolderForAdapterPosition(1).itemView));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Delivers the chapters screen's result to the reader, which then moves to the chosen
        // chapter.
        returnResult(chapters, reader);

        // Chapter 1 fills pages 1 and 2, so chapter 2 begins on page 3 of 4.
        assertTrue(waitUntil(() -> "Página 3 de 4".equals(pageText(reader))));
        assertTrue(loaded(middle(reader)).endsWith("OEBPS/chapter2.xhtml"));
    }

    @Test
    public void bookmarkNoteAndEditAPassageAndSeeThemInTheirTabs() throws Exception {
        ReaderActivity reader = open("ana@example.com", "segredo123");
        // Moves to page 2 first, so the mark is made away from the opening page.
        reader.onTouchRight();
        shadowOf(reader).clickMenuItem(R.id.action_mark);
        // The page's script hands over the passage the reader selected to annotate.
        script(middle(reader)).onGetTextWithIndex("mostra primeiro o que você sabe fazer", "0", 1, false);
        AddAnnotationActivity add = follow(AddAnnotationActivity.class);
        ((TextView) add.findViewById(R.id.annotation_text_view)).setText("Usar no meu currículo");
        // Saving finishes the screen. returnResult then gives its result to the reader.
        add.findViewById(R.id.add_button).performClick();
        assertTrue(waitUntil(add::isFinishing));
        returnResult(add, reader);

        // A tap on the note in the page opens it for editing; a saved edit reports OK, so the page reloads.
        script(middle(reader)).onAnnotationClick(new AnnotationManager().getAnnotationList(EPUB).get(0).getId());
        EditAnnotationActivity edit = follow(EditAnnotationActivity.class);
        ((TextView) edit.findViewById(R.id.annotation_text_view)).setText("Usar na entrevista");
        edit.findViewById(R.id.add_button).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        // The reader reloads the page only on RESULT_OK, so this code must hold before the result
        // is returned.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        returnResult(edit, reader);

        // Tab 1 of the index pager lists notes and tab 2 lists bookmarks. Their recyclers are
        // created only when their tab is selected.
        shadowOf(reader).clickMenuItem(R.id.action_index);
        TabLayoutActivity tabs = follow(TabLayoutActivity.class);
        ViewPager pager = tabs.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        RecyclerView notes = recycler(tabs, R.id.annotation_list_recycler, 1);
        // The item must show the edited text, not the text first saved.
        assertTrue(text(notes.findViewHolderForAdapterPosition(0).itemView).contains("Usar na entrevista"));
        pager.setCurrentItem(2);
        // The bookmark tab is checked only through what recycler itself asserts about one entry.
        recycler(tabs, R.id.bookmark_list_recycler, 1);
    }

    @Test
    public void changeTheLayoutAndItStays() throws Exception {
        ReaderActivity reader = open("ana@example.com", "segredo123");
        // Preset before the layout screen opens, so its line height and brightness bars start at 2
        // and 5. The asserts at the end then prove untouched bars keep these values.
        ReaderUtil.setLineHeight(RuntimeEnvironment.getApplication(), 2);
        ReaderUtil.setScreenBrightness(RuntimeEnvironment.getApplication(), 5);
        shadowOf(reader).clickMenuItem(R.id.action_epub_layout);
        EditLayoutActivity layout = follow(EditLayoutActivity.class);
        SeekBar fontSize = layout.findViewById(R.id.reader_font_size_seekbar);
        // The shadow exposes the listener, so a drag can be played as start, change and stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(fontSize).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(fontSize);
        // Step 4, marked as coming from the user, which is the value asserted below as the kept
        // text size.
        drag.onProgressChanged(fontSize, 4, true);
        drag.onStopTrackingTouch(fontSize);
        // A touch that lets go without moving keeps what the bar shows.
        for (int bar : new int[]{R.id.reader_line_height_seekbar, R.id.reader_screen_brightness_seekbar}) {
            SeekBar seekBar = layout.findViewById(bar);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        }
        layout.findViewById(R.id.reader_night_mode_image).performClick();
        // Going back with changes asks for confirmation. button1 is the dialog's positive button,
        // and it saves and finishes.
        layout.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitUntil(layout::isFinishing));
        returnResult(layout, reader);

        // The book is paginated again for the new layout and shown with it.
        paginate(reader);
        // The web view's text zoom is the entry of font_size_options at the chosen step 4.
        int zoom = reader.getResources().getIntArray(R.array.font_size_options)[4];
        assertEquals(zoom, middle(reader).getSettings().getTextZoom());
        // Night mode is passed into the page's HTML as a black background.
        assertTrue(shadowOf(middle(reader)).getLastLoadDataWithBaseURL().data.contains("background-color: #000000"));

        // Kept for the next book opened.
        assertEquals(4, ReaderUtil.getTextSize(RuntimeEnvironment.getApplication()));
        // Reader mode 1 is the value kept after night mode was switched on.
        assertEquals(1, ReaderUtil.getReaderMode(RuntimeEnvironment.getApplication()));
        assertEquals(2, ReaderUtil.getLineHeight(RuntimeEnvironment.getApplication()));
        assertEquals(5, ReaderUtil.getScreenBrightness(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aZoomedPictureIsDeletedWhenItsScreenCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The bitmap is written under the app's files directory, and only the file name comes
        // back, as getFileStreamPath below expects.
        String name = Utils.createImageFromBitmap(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The screen receives the file name through the "imageBytePath" extra and owns the file
        // from then on.
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class,
                new Intent(app, ImageZoomActivity.class).putExtra("imageBytePath", name)).setup().get();
        zoom.finish();
        assertFalse(app.getFileStreamPath(name).exists());
    }

    @Test
    public void twoBooksKeepTheirOwnPagination() {
        // Content 12 at spine 13 and content 121 at spine 3, with settings that would line their digits up.
        BookDataRealm first = BookDataRealmConverter.toRealm(new BookData(12, 1, 0, 1, 0, 13, 5, null));
        BookDataRealm second = BookDataRealmConverter.toRealm(new BookData(121, 1, 1, 0, 0, 3, 5, null));
        assertNotEquals(first.getId(), second.getId());
    }

    @Test
    public void aModeChangeAloneRepaintsThePaper() throws Exception {
        ReaderActivity reader = open("ana@example.com", "segredo123");
        shadowOf(reader).clickMenuItem(R.id.action_epub_layout);
        EditLayoutActivity layout = follow(EditLayoutActivity.class);
        // Only night mode is changed here, with no font or spacing step, to show the mode alone
        // repaints.
        layout.findViewById(R.id.reader_night_mode_image).performClick();
        layout.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitUntil(layout::isFinishing));
        returnResult(layout, reader);

        // The reader's root view takes the night background directly, so the paper turns black
        // without a new pagination.
        assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.reader_root).getBackground()).getColor());
    }

    @Test
    public void readAloudStartsAndStopsThroughTheService() throws Exception {
        ReaderActivity reader = open("ana@example.com", "segredo123");
        // The system's side: the service the reader binds to.
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric does not start the service by itself, so the test creates it and hands over
        // its binder.
        BackgroundEpubService service = Robolectric.buildService(BackgroundEpubService.class).create().get();
        // Makes bindService for this component connect to the binder of the service built above.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundEpubService.class),
                service.onBind(new Intent(app, BackgroundEpubService.class)));

        // Clears earlier starts, so the next started service comes from the read-aloud menu item.
        shadowOf((Application) app).clearStartedServices();
        shadowOf(reader).clickMenuItem(R.id.action_epub_tts);
        assertTrue(waitUntil(() -> shadowOf((Application) app).peekNextStartedService() != null));
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(BackgroundEpubService.class.getName(), started.getComponent().getClassName());
        // The reader starts the service in the foreground mode through this action string.
        assertEquals("ACTION_START_FOREGROUND_SERVICE", started.getAction());
        // Bound: the reader handed the service its controller callback and speed, which starts the voice.
        assertTrue(waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
        assertTrue(reader.isOnSpeechMode());

        while (shadowOf((Application) app).getNextStoppedService() != null) ;
        // The back image of the read-aloud bar ends speech mode and stops the service.
        reader.findViewById(R.id.tts_back_image_view).performClick();
        assertFalse(reader.isOnSpeechMode());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(BackgroundEpubService.class.getName(), stopped.getComponent().getClassName());
    }

    /** Signs in, adds the task to the library as the shop does, and starts opening its EPUB as the app does. */
    private LoadingContentActivity load(String email, String password) throws Exception {
        // Keeps the signed-in user for the progress query of the first test.
        user = AppDriver.signIn(email, password);
        AppDriver.addToLibrary(TASK);
        // Returns the loading screen, which either shows the tutorial or goes on to the reader.
        return Robolectric.buildActivity(LoadingContentActivity.class, contentIntent()).setup().get();
    }

    /** The reader opened on a book whose tutorial was seen before. */
    private ReaderActivity open(String email, String password) throws Exception {
        // Marks the tutorial as seen, so loading goes straight to the reader and follow finds it.
        new EpubTutorialPreferences(RuntimeEnvironment.getApplication()).hasShow().put(true);
        load(email, password);
        ReaderActivity reader = follow(ReaderActivity.class);
        paginate(reader);
        return reader;
    }

    /**
     * Builds the intent the app would use to open EPUB as part of TASK.
     */
    private static Intent contentIntent() {
        ContentTask task = (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(TASK);
        Content content = ContextInfo.getInstance().getContentManager().getContentById(EPUB);
        Intent intent = ContentUtils.getIntent(RuntimeEnvironment.getApplication(), content, task, null, null);
        // ContentUtils may give no intent. Failing here is clearer than a null passed to
        // buildActivity.
        assertNotNull(intent);
        return intent;
    }

    /** Answers for the counting page's script: each chapter takes two columns. */
    private static void paginate(ReaderActivity reader) throws InterruptedException {
        CustomWebView counting = reader.findViewById(R.id.reader_loading_web_view);
        for (int chapter = 0; chapter < 2; chapter++) {
            String file = "OEBPS/chapter" + (chapter + 1) + ".xhtml";
            // The file name is rebuilt each pass, so the lambda captures an effectively final
            // value for that chapter.
            assertTrue(waitUntil(() -> loaded(counting).endsWith(file)));
            script(counting).getContentWidth("2", chapter, chapter == 0 ? new String[]{CHAPTER_1_PAGE_1, "Revise nomes."} : new String[]{"", ""});
        }
        assertTrue(waitUntil(() -> !reader.isBookLoading() && pageText(reader).startsWith("Página")));
    }

    /** The base URL of the document the page view was given last. */
    private static String loaded(CustomWebView page) {
        // Gives an empty string before any load, so endsWith fails instead of throwing.
        return shadowOf(page).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(page).getLastLoadDataWithBaseURL().baseUrl;
    }

    private static CustomWebView middle(ReaderActivity reader) {
        return reader.findViewById(R.id.reader_middle_web_view);
    }

    private static JavaScriptCallback script(CustomWebView page) {
        // The object the reader registered under JAVASCRIPT_INTERFACE_NAME. Calling its methods
        // does what the page's script would do.
        return (JavaScriptCallback) shadowOf(page).getJavascriptInterface(ReaderUtil.JAVASCRIPT_INTERFACE_NAME);
    }

    private static String pageText(ReaderActivity reader) {
        return ((TextView) reader.findViewById(R.id.reader_page_number_text_view)).getText().toString();
    }

    /** All the text shown in a view. */
    private static String text(View view) {
        // A TextView gives its own text. A ViewGroup gives its children's text, each followed by a
        // newline, found recursively. Any other view gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        return all.toString();
    }

}

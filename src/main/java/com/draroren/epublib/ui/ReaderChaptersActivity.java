/*
 * Shows a book's chapters, passed in through the intent, as a vertical list under a toolbar
 * coloured by the flavor manager's navigation colours. onCreate reads the title and the serialized
 * chapter list first, then looks up the views, styles the action bar and fills the RecyclerView,
 * in that order, because each later step uses fields set by the earlier ones. The activity fades
 * in and out, and its base context is wrapped with the app locale before any resources load.
 */
package com.draroren.epublib.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.epublib.R;
import com.draroren.epublib.adapters.ChapterListAdapter;
import com.draroren.epublib.reader.model.ReaderChapterModel;
import com.draroren.epublib.view.DividerItemDecoration;

import java.util.ArrayList;

public class ReaderChaptersActivity extends AppCompatActivity {

    /**
     * Callers must put the title as a String and the chapters as a Serializable ArrayList of
     * ReaderChapterModel under these keys.
     */
    public static final String BOOK_TITLE_EXTRA = "BOOK_TITLE";
    public static final String CHAPTER_LIST_EXTRA = "CHAPTER_LIST";

    protected AppCompatTextView bookName;
    protected String bookTitle;
    protected RecyclerView recyclerView;
    protected ArrayList<ReaderChapterModel> chapterList;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the fade applies to this activity's entrance.
        setStartOverridePendingTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_chapters);

        // Tablets start with no fixed orientation, while phones are held to either portrait
        // direction that the sensor reports.
        if(AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        bookTitle = getIntent().getStringExtra(BOOK_TITLE_EXTRA);
        // Unchecked cast of the serialized list; if the intent carries no extras at all,
        // getExtras() returns null and this line throws.
        chapterList = (ArrayList<ReaderChapterModel>) getIntent().getExtras().getSerializable(CHAPTER_LIST_EXTRA);

        AppUtils.setStatusColor(getWindow(), ContextInfo.getInstance().getFlavorManager().getNavBgColor());

        // Views must be looked up first, because both following steps dereference the toolbar,
        // title and recycler fields.
        initializeViews();
        initializeActionBar();
        setupRecycler();

        // Portrait is forced again on phones and on tablets whose
        // reader_menu_should_support_landscape flag is false, so only flagged tablets keep the
        // unspecified orientation set above.
        if(!AppUtils.isTablet(this) || !getResources().getBoolean(R.bool
                .reader_menu_should_support_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.chapter_list_toolbar);
        bookName = findViewById(R.id.book_name_text_view);
        recyclerView = findViewById(R.id.chapter_list_recycler);
    }

    private void initializeActionBar() {
        toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        Drawable icon = ContextCompat.getDrawable(this,R.drawable.icone_voltar);
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same back icon.
        icon.mutate().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bookName.setText(bookTitle);
        bookName.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
    }

    protected void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        ChapterListAdapter adapter = new ChapterListAdapter(this, chapterList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back key, and the item is still passed on to the
        // superclass afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here applies the app's chosen locale to every resource this activity resolves.
        super.attachBaseContext(ContextWrapper.wrap(base, ContextInfo.getInstance().getAppLocale().getLocale()));
    }

    public void setStartOverridePendingTransition() {
        overridePendingTransition(com.draroren.content.base.R.anim.fade_in, com.draroren.content.base.R.anim.fade_out);
    }

    public void setFinishOverridePendingTransition() {
        overridePendingTransition(com.draroren.content.base.R.anim.fade_in, com.draroren.content.base.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the fade covers the closing transition.
        setFinishOverridePendingTransition();
    }
}

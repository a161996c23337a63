/*
 * Lets the user adjust reader brightness, font size, margin, line height and day/night/sepia mode,
 * and previews each change on a fixed sample page in a WebView. Settings are stored through
 * ReaderUtil as indexes into resource arrays. A setting is written when a seek bar is released or
 * a mode image is tapped, and each write reloads the preview through refreshUrl. onCreate first
 * snapshots the stored values. On back, if any value differs from that snapshot, a dialog either
 * keeps the new values and reports them as an event, or writes the snapshot back. Window
 * brightness is applied directly while the brightness bar is dragged.
 */
package com.draroren.epublib.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.EventUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.epublib.R;
import com.draroren.epublib.reader.CustomWebView;
import com.draroren.epublib.reader.EmptyJavaScriptImplementation;
import com.draroren.epublib.reader.JavaScriptCallback;
import com.draroren.epublib.reader.ReaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Activity to edit the reading layout of the e-book
 */
public class EditLayoutActivity extends AppCompatActivity {
    /**
     * Installed as the support action bar; its navigation button goes through close, so leaving by
     * the toolbar still runs the unsaved-changes check.
     */
    private Toolbar toolbar;
    private AppCompatTextView toolbarTitle;

    /**
     * Renders the sample page with the stored settings; every settings change reloads it through
     * refreshUrl.
     */
    private CustomWebView previewPageWebView;
    /**
     * Each bar's progress is an index into its resource array of options, not the option value
     * itself; its max is the array length minus one.
     */
    private SeekBar screenBrightnessChangeSeekBar;
    private SeekBar fontSizeChangeSeekBar;
    private SeekBar marginChangeSeekBar;
    private SeekBar lineHeightChangeSeekBar;
    private ImageView readerDayModeImage;
    private ImageView readerNightModeImage;
    private ImageView readerSepiaModeImage;

    //Values before changing anything
    private int previousScreenBrightnessValue;
    /**
     * These snapshots are assigned only in initializeCurrentValues, so hasChanges always compares
     * against the state at entry, and the discard button writes them back.
     */
    private int previousFontSizeValue;
    private int previousMarginValue;
    private int previousLineHeightValue;
    private int previousReaderModeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStartOverridePendingTransition();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_layout);

        // Tablets may rotate freely; phones are held in portrait, following the sensor for either
        // portrait direction.
        if (AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        AppUtils.setStatusColor(getWindow(), ContextInfo.getInstance().getFlavorManager().getNavBgColor());

        // The snapshot must be taken before any listener can write new values, or hasChanges and
        // the discard path would compare against edited state.
        initializeCurrentValues();

        // Lookups must come first, because the action bar, mode and seek bar setup all use these
        // fields directly.
        initializeViews();

        initializeActionBar();

        initializeReaderModeLayout();

        initializeSeekBar();

        // Exposes a JavaScriptCallback to page scripts under the name HTMLOUT, backed by an empty
        // implementation.
        previewPageWebView.addJavascriptInterface(
                new JavaScriptCallback(
                        new EmptyJavaScriptImplementation()),
                        "HTMLOUT");

        // Overrides the earlier orientation choice: a tablet keeps free rotation only when
        // reader_menu_should_support_landscape is true, and every other case ends in sensor
        // portrait.
        if (!AppUtils.isTablet(this) || !getResources().getBoolean(R.bool.reader_menu_should_support_landscape)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Font size, margin, line height and brightness are read as the same indexes the seek bars
     * use, and reader mode as 0, 1 or 2.
     */
    private void initializeCurrentValues() {
        previousScreenBrightnessValue = ReaderUtil.getScreenBrightness(getApplicationContext());
        previousFontSizeValue = ReaderUtil.getTextSize(getApplicationContext());
        previousLineHeightValue = ReaderUtil.getLineHeight(getApplicationContext());
        previousMarginValue = ReaderUtil.getMargin(getApplicationContext());
        previousReaderModeValue = ReaderUtil.getReaderMode(getApplicationContext());
    }

    /**
     * Also called after restoring defaults. It re-reads stored values into the bars and replaces
     * each bar's listener, so each listener's cached position starts from the freshly set
     * progress.
     */
    private void initializeSeekBar() {
        initializeReaderModeLayout();

        initializeScreenBrightnessChangeSeekBar();

        initializeMarginChangeSeekBar();

        initializeLineHeightChangeSeekBar();

        initializeTextSizeSeekBar();

        // Posted to the WebView's queue instead of being called directly, so the first preview
        // load runs after the current setup finishes.
        previewPageWebView.post(this::refreshUrl);
    }

    private void initializeScreenBrightnessChangeSeekBar() {
        ImageUtil.setColorFilter(screenBrightnessChangeSeekBar.getThumb(), AppUtils.getSeekThumbColor(this));
        screenBrightnessChangeSeekBar.setProgressTintList(ColorStateList.valueOf(AppUtils.getSeekBaseColor(this)));

        // Example: with five brightness options the bar runs from 0 to 4, and progress 2 selects
        // the third string.
        screenBrightnessChangeSeekBar.setMax(getResources().getStringArray(R.array.screen_brightness_options).length - 1);
        int currentScreenBrightness = ReaderUtil.getScreenBrightness(getApplicationContext());
        screenBrightnessChangeSeekBar.setProgress(currentScreenBrightness);

        // The chosen option string is parsed as a float and applied to this window's brightness
        // only, so the screen matches the stored setting as soon as it opens.
        float screenBrightness = Float.parseFloat(getResources().getStringArray(R.array.screen_brightness_options)[currentScreenBrightness]);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        getWindow().setAttributes(layoutParams);

        screenBrightnessChangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the position shown, and drags by the user update it, so a stop event
            // without a prior drag stores that position.
            int currentScreenBrightness = screenBrightnessChangeSeekBar.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the cached index; programmatic setProgress calls, as in
                // initializeSeekBar, are ignored.
                if(fromUser) {
                    currentScreenBrightness = progress;

                    // Brightness is applied to the window at every drag step for live feedback,
                    // but it is persisted only on release.
                    float screenBrightness = Float.parseFloat(getResources().getStringArray(R.array.screen_brightness_options)[currentScreenBrightness]);

                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.screenBrightness = screenBrightness;
                    getWindow().setAttributes(layoutParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Persisting on release gives one write per gesture, after which the preview
                // reloads with the new stored value.
                ReaderUtil.setScreenBrightness(getApplicationContext(), currentScreenBrightness);

                refreshUrl();
            }
        });
    }

    private void initializeLineHeightChangeSeekBar() {
        ImageUtil.setColorFilter(lineHeightChangeSeekBar.getThumb(), AppUtils.getSeekThumbColor(this));
        lineHeightChangeSeekBar.setProgressTintList(ColorStateList.valueOf(AppUtils.getSeekBaseColor(this)));

        // Line height options come from a string array; only its length is used here, and the
        // stored value is the bar position.
        lineHeightChangeSeekBar.setMax(getResources().getStringArray(R.array.line_height_options).length - 1);
        lineHeightChangeSeekBar.setProgress(ReaderUtil.getLineHeight(getApplicationContext()));

        lineHeightChangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the position shown, so releasing without moving keeps it.
            int currentLineHeight = lineHeightChangeSeekBar.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    currentLineHeight = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Line height is stored and the preview updated only on release; dragging alone
                // changes nothing visible.
                ReaderUtil.setLineHeight(getApplicationContext(), currentLineHeight);

                refreshUrl();
            }
        });
    }

    private void initializeMarginChangeSeekBar() {
        marginChangeSeekBar.setProgressTintList(ColorStateList.valueOf(AppUtils.getSeekBaseColor(this)));

        ImageUtil.setColorFilter(marginChangeSeekBar.getThumb(), AppUtils.getSeekThumbColor(this));

        // Margin options come from an integer array; only its length is used here, and the stored
        // value is the index.
        marginChangeSeekBar.setMax(getResources().getIntArray(R.array.margin_options).length - 1);
        marginChangeSeekBar.setProgress(ReaderUtil.getMargin(getApplicationContext()));

        marginChangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the position shown, so releasing without moving keeps it.
            int currentMargin = marginChangeSeekBar.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    currentMargin = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ReaderUtil.setMargin(getApplicationContext(), currentMargin);

                refreshUrl();
            }
        });
    }

    /**
     * Each tap writes the mode straight to storage and reloads the preview, so tapping the current
     * mode again only reloads it.
     */
    private void initializeReaderModeLayout() {
        // Reader modes: 0 = day, 1 = night, 2 = sepia
        readerDayModeImage.setOnClickListener(view -> {
            ReaderUtil.setReaderMode(getApplicationContext(), 0);

            refreshUrl();
        });

        readerNightModeImage.setOnClickListener(view -> {
            ReaderUtil.setReaderMode(getApplicationContext(), 1);

            refreshUrl();
        });

        readerSepiaModeImage.setOnClickListener(view -> {
            ReaderUtil.setReaderMode(getApplicationContext(), 2);

            refreshUrl();
        });
    }

    private void initializeTextSizeSeekBar() {
        fontSizeChangeSeekBar.setProgressTintList(ColorStateList.valueOf(AppUtils.getSeekBaseColor(this)));

        ImageUtil.setColorFilter(fontSizeChangeSeekBar.getThumb(), AppUtils.getSeekThumbColor(this));

        // Font size options come from an integer array; the bar position is what gets stored.
        fontSizeChangeSeekBar.setMax(getResources().getIntArray(R.array.font_size_options).length - 1);
        fontSizeChangeSeekBar.setProgress(ReaderUtil.getTextSize(getApplicationContext()));

        fontSizeChangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Starts at the position shown, so releasing without moving keeps it.
            int currentFontSize = fontSizeChangeSeekBar.getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    currentFontSize = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stored on release, like margin and line height, and the preview is reloaded with
                // the new index.
                ReaderUtil.setTextSize(getApplicationContext(), currentFontSize);

                refreshUrl();
            }
        });
    }

    /**
     * Builds a fixed sample XHTML page with a heading and two paragraphs, lets ReaderUtil adapt it
     * to the stored settings for this WebView, and loads the result. The preview therefore
     * reflects what is stored, not the current bar positions.
     */
    private void refreshUrl() {
        String html = ReaderUtil.prepareContentForCurrentState(getApplicationContext(),
                "<?xml version='1.0' encoding='utf-8'?><html xmlns='http://www.w3.org/1999/xhtml'>" +
                        "<head></head>" +
                        "<body>" +
                        "<h1>Sumário</h1>" +
                        "<p>Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nunc lacus arcu, maximus in eros quis, sagittis viverra ligula. Praesent viverra velit a ornare auctor. Aliquam commodo sapien ex, vel tincidunt eros placerat eu. Phasellus ut augue in odio dignissim ornare non non enim. Phasellus cursus consequat ex a laoreet. Integer et neque eget mi sagittis aliquam et ac eros. Ut accumsan, turpis id faucibus gravida, lacus mauris fringilla dolor, in maximus diam sapien sed neque. Sed bibendum lobortis tellus egestas vehicula. Praesent ut pulvinar leo. In tempor metus elit, ut facilisis tortor vulputate et. Nunc pulvinar tincidunt sem at iaculis. Curabitur iaculis nisi sit amet ligula dapibus sodales. Maecenas tristique tortor nec maximus tempus. Donec quis sem tortor. Maecenas vel felis viverra, malesuada nisi eget, consectetur orci.</p>" +
                        "<p>Curabitur eget odio nisl. Integer congue arcu vel risus volutpat suscipit. Morbi vestibulum, felis sed tempus gravida, erat risus sagittis lorem, blandit fringilla felis magna a urna. Integer nec nunc quis libero maximus tempor quis eget nunc. Integer porta tortor sed ligula fermentum suscipit. Donec in turpis finibus, commodo lorem id, placerat libero. Duis felis magna, iaculis id nibh ac, tincidunt tempus tortor. Maecenas in faucibus erat, id tempor tortor. Etiam vitae nisi non nisi dictum fermentum quis vehicula arcu. Fusce feugiat lorem et sem maximus, eu euismod nunc rutrum. Integer ullamcorper tellus pellentesque arcu dignissim, eu tincidunt mauris tempus. Etiam ut lacus sit amet ante mollis malesuada et et tellus.</p>" +
                        "</body></html>",
                previewPageWebView, false);

        // Loaded with empty base and history URLs, as text/html in UTF-8.
        previewPageWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    /**
     * Each ID must exist in activity_edit_layout; findViewById returns null otherwise, and the
     * setup that follows would fail.
     */
    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        previewPageWebView = findViewById(R.id.preview_page_web_view);
        screenBrightnessChangeSeekBar = findViewById(R.id.reader_screen_brightness_seekbar);
        fontSizeChangeSeekBar = findViewById(R.id.reader_font_size_seekbar);
        marginChangeSeekBar = findViewById(R.id.reader_margin_seekbar);
        lineHeightChangeSeekBar = findViewById(R.id.reader_line_height_seekbar);

        readerDayModeImage = findViewById(R.id.reader_day_mode_image);
        readerNightModeImage = findViewById(R.id.reader_night_mode_image);
        readerSepiaModeImage = findViewById(R.id.reader_sepia_mode_image);
    }

    private void initializeActionBar() {
        // Colors come from the flavor manager: its background color for the bar, and its tint
        // color for the back icon and title.
        toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());

        Drawable navigationIcon = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        if (navigationIcon != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // uses of the same icon resource.
            navigationIcon.mutate();
            ImageUtil.setColorFilter(navigationIcon, ContextInfo.getInstance().getFlavorManager().getNavTintColor());
        }
        toolbar.setNavigationIcon(navigationIcon);

        setSupportActionBar(toolbar);

        // Fails fast if setSupportActionBar installed no action bar, since the next line relies on
        // one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitle.setText(getString(R.string.activity_edit_layout_title));
        toolbarTitle.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());

        // The back arrow goes through close rather than finish, so unsaved changes still raise the
        // dialog.
        toolbar.setNavigationOnClickListener(v -> close());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so strings and resources here
        // follow it instead of the device locale.
        super.attachBaseContext(ContextWrapper.wrap(newBase, ContextInfo.getInstance().getAppLocale().getLocale()));
    }

    /**
     * Both transitions fade; the start one runs in onCreate, and the finish one runs after finish.
     */
    public void setStartOverridePendingTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void setFinishOverridePendingTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Every menu icon is tinted with the flavor's nav tint color each time the menu is
        // prepared.
        for(int i = 0; i < menu.size(); i++) {
            ImageUtil.setColorFilter(menu.getItem(i).getIcon(), ContextInfo.getInstance().getFlavorManager().getNavTintColor());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Restores defaults: brightness is stored as -1, and the other settings take defaults from
        // the integer resources named by ReaderUtil's tags. initializeSeekBar then moves the bars
        // and reloads the preview. These writes count as changes for hasChanges wherever they
        // differ from the snapshot.
        if(item.getItemId() == R.id.action_restore) {
            ReaderUtil.setScreenBrightness(getApplicationContext(), -1);
            ReaderUtil.setReaderMode(getApplicationContext(), getResources().getInteger(ReaderUtil.DEFAULT_READER_MODE_TAG));
            ReaderUtil.setTextSize(getApplicationContext(), getResources().getInteger(ReaderUtil.DEFAULT_TEXT_SIZE_TAG));
            ReaderUtil.setLineHeight(getApplicationContext(), getResources().getInteger(ReaderUtil.DEFAULT_LINE_HEIGHT_TAG));
            ReaderUtil.setMargin(getApplicationContext(), getResources().getInteger(ReaderUtil.DEFAULT_MARGIN_TAG));

            initializeSeekBar();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_layout, menu);
        return true;
    }

    /**
     * Plays the click sound, then takes the normal back path with its change check.
     */
    protected void close() {
        ContextInfo.getInstance().getBaseManager().onClickSound();
        onBackPressed();
    }

    /**
     * True when any stored setting differs from the entry snapshot. Example: a font index of 3 at
     * entry, moved to 5 and then back to 3, counts as no change for font size.
     */
    private boolean hasChanges() {
        return previousScreenBrightnessValue != ReaderUtil.getScreenBrightness(getApplicationContext()) ||
                previousFontSizeValue != ReaderUtil.getTextSize(getApplicationContext()) ||
                previousLineHeightValue != ReaderUtil.getLineHeight(getApplicationContext()) ||
                previousMarginValue != ReaderUtil.getMargin(getApplicationContext()) ||
                previousReaderModeValue != ReaderUtil.getReaderMode(getApplicationContext());
    }

    /**
     * The positive button keeps the stored values and reports them; the negative button writes the
     * snapshot back and restores window brightness. Both then leave through super.onBackPressed.
     */
    private void showSaveSettingsDialog() {
        new AlertDialog.Builder(this, R.style.BaseAppDialogTheme)
                .setMessage(R.string.edit_layout_save_message)
                .setTitle(R.string.edit_layout_save_title)
                .setPositiveButton(R.string.edit_layout_save_confirm, (dialog, which) -> {
                    dialog.dismiss();

                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Turns stored indexes into reported values: reader mode indexes
                                // EPUB_THEME.values(), margin and font size become ints from their
                                // arrays, and brightness and line height become strings. A
                                // JSONException drops the event silently.
                                JSONObject data = new JSONObject()
                                        .put("theme", EventUtils.EPUB_THEME.values()[ReaderUtil.getReaderMode(getApplicationContext())].getName())
                                        .put("margin", getResources().getIntArray(R.array.margin_options)[ReaderUtil.getMargin(getApplicationContext())])
                                        .put("fontSize", getResources().getIntArray(R.array.font_size_options)[ReaderUtil.getTextSize(getApplicationContext())])
                                        .put("brightness", getResources().getStringArray(R.array.screen_brightness_options)[ReaderUtil.getScreenBrightness(getApplicationContext())])
                                        .put("lineHeight", getResources().getStringArray(R.array.line_height_options)[ReaderUtil.getLineHeight(getApplicationContext())]);
                                ContextInfo.getInstance().getEventsManager().trackEvent(
                                        "CONTENT_EPUB_SETTINGS",
                                        data
                                );
                            } catch (JSONException ignored) {
                            }
                        }
                    }, 0L);

                    // Inside the lambda, super means AppCompatActivity's onBackPressed, which
                    // skips this class's override, so hasChanges is not checked again and the
                    // dialog does not reopen.
                    super.onBackPressed();
                })
                .setNegativeButton(R.string.edit_layout_save_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    // Writes back the snapshot taken in onCreate, undoing every change made on
                    // this screen.
                    ReaderUtil.setScreenBrightness(getApplicationContext(), previousScreenBrightnessValue);
                    ReaderUtil.setReaderMode(getApplicationContext(), previousReaderModeValue);
                    ReaderUtil.setTextSize(getApplicationContext(), previousFontSizeValue);
                    ReaderUtil.setLineHeight(getApplicationContext(), previousLineHeightValue);
                    ReaderUtil.setMargin(getApplicationContext(), previousMarginValue);

                    // Reads the raw SCREEN_BRIGHTNESS preference, which is -1 when it is absent.
                    int screenBrightnessPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("SCREEN_BRIGHTNESS", -1);

                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    // A window brightness of -1 means follow the system setting; otherwise the
                    // restored index selects the option string, as in
                    // initializeScreenBrightnessChangeSeekBar.
                    if (screenBrightnessPref == -1) {
                        layoutParams.screenBrightness =-1;
                    } else {
                        int currentScreenBrightness = ReaderUtil.getScreenBrightness(getApplicationContext());
                        float screenBrightness = Float.parseFloat(getResources().getStringArray(R.array.screen_brightness_options)[currentScreenBrightness]);

                        layoutParams.screenBrightness = screenBrightness;
                    }
                    getWindow().setAttributes(layoutParams);

                    super.onBackPressed();
                })
                .setIcon(R.drawable.icon_alert)
                .create()
                .show();
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK, whether changes were kept, discarded or never made.
        setResult(RESULT_OK);

        super.finish();

        // Set after super.finish so the fade applies to this activity's exit.
        setFinishOverridePendingTransition();
    }

    @Override
    public void onBackPressed() {
        // With no changes, back exits directly; otherwise the dialog decides how to exit.
        if(hasChanges()) {
            showSaveSettingsDialog();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Static helpers for an EPUB reader built on a web view. Chapter HTML is rewritten before loading:
 * meta tags are stripped, and a block of viewport, style and script tags built from the stored
 * reader settings is inserted after the head tag, with a separate variant for fixed-layout pages.
 * Once a page is loaded, it is driven through javascript: URLs that call page script functions for
 * search, selection, highlighting and image sizing. Reader settings are kept in the default shared
 * preferences, and text size, margin and line height are stored as indices into resource arrays
 * that the style builder reads back. Stream, file and path helpers locate and read chapter files
 * inside an unzipped book.
 */
package com.draroren.epublib.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.draroren.epublib.R;
import com.draroren.epublib.Utils;
import com.draroren.epublib.model.Annotation;
import com.draroren.epublib.reader.model.ReaderContentModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class ReaderUtil {

    /**
     * These are resource ids, not the default values themselves; the getters read the values with
     * getResources().getInteger(...) when no preference is stored.
     */
    public static final int DEFAULT_TEXT_SIZE_TAG = R.integer.default_text_size_tag;
    public static final int DEFAULT_MARGIN_TAG = R.integer.default_margin_tag;
    public static final int DEFAULT_LINE_HEIGHT_TAG = R.integer.default_line_height_tag;
    public static final int DEFAULT_READER_MODE_TAG = R.integer.default_reader_mode_tag;

    /**
     * Preference keys: text size, margin and line height hold indices into resource arrays read by
     * createCss, and the mode holds one of the READER_MODE constants.
     */
    private static final String TEXT_SIZE_TAG = "READER_TEXT_SIZE";
    private static final String READER_MODE_TAG = "READER_MODE";
    private static final String READER_LINE_HEIGHT_TAG = "READER_LINE_HEIGHT";
    private static final String READER_MARGIN_TAG = "READER_MARGIN";


    public static final String SCREEN_BRIGHTNESS_TAG = "SCREEN_BRIGHTNESS";

    /**
     * Passed together with CHARSET_ENCODING when SearchingWebView loads prepared content.
     */
    public static final String MIME_TYPE = "application/xhtml+xml";
    public static final String CHARSET_ENCODING = "UTF8";

    public static final String JAVASCRIPT_INTERFACE_NAME = "HTMLOUT";

    /**
     * Compared with the stored mode in createCss: night and sepia add a colour override, and day
     * adds none.
     */
    public static final int READER_MODE_DAY = 0;
    public static final int READER_MODE_NIGHT = 1;
    public static final int READER_MODE_SEPIA = 2;

    /**
     * Matches only the opening head tag, including its attributes; the generated block is inserted
     * right after it through group $1.
     */
    private static final String HTML_HEAD_TAG_PATTERN = "(<\\s*head[^>]*>)";
    /**
     * Script call templates that are wrapped by JS_INVOCATION; the '%s' slots sit inside single
     * quotes, so callers escape any text they insert.
     */
    private static final String SEARCH_FOR_TEXT = "getSearchIndexes('%s')";
    private static final String GET_VISIBLE_TEXT = "getAllTextInColumn(%d)";
    private static final String HIGHLIGHT_TEXT = "highlightAnnotation(%d, '%s', '%s')";
    private static final String HIGHLIGHT_WHOLE_TEXT_ADD = "highlightWholeText('%s', %d, %d, %d)";
    private static final String SET_SELECTION = "setSelectionText()";
    private static final String GET_HIGHLIGHT_TEXT_WITH_INDEX = "getHighlightTextWithIndex()";
    private static final String HIGHLIGHT_REMOVE = "removeAllHighlights()";
    private static final String GET_PAGE_WIDTH = "getPageWidth(%d, %b)";
    private static final String FIX_IMAGE_HEIGHT = "fixImageHeight()";
    private static final String HIGHLIGHT_ANNOTATION = "highlightAnnotationList('%s')";
    private static final String CSS_FILE = "<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\"/>";

    private static final String JS_FILE = "<script type=\"text/javascript\" src=\"%s\" ></script>";
    /**
     * Every meta tag and closing meta tag is removed before injection; the injected block holds
     * meta tags too, so the removal must run first or it would strip them as well.
     */
    private static final String HTML_META_TAG_PATTERN = "(<\\s*meta[^>]*>)";
    private static final String HTML_META_END_TAG_PATTERN = "</meta>";

    private static final String META_RULE_VIEWPORT = "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0,width=device-width, user-scalable=no\" />";
    private static final String META_RULE_HTTP_FIXED = "<meta http-equiv=\"Pragma\" content=\"no-cache\"/>";
    private static final String META_RULE_VIEWPORT_FIXED = "<meta name=\"viewport\" content=\"width=device-width, height=device-height, shrink-to-fit=yes\"/>";
    private static final String READER_FIXED_CSS = "<style type=\"text/css\">body {         visibility:hidden;}    </style>";
    /**
     * Line height is inserted as a string taken from a resource array, the margin fills both the
     * vertical and the horizontal body padding, and the column width lays the content out in 98vw
     * columns.
     */
    private static final String READER_CSS = "<style type=\"text/css\">   * {       line-height: %s !important;   }   body {       padding: %dpx %dpx !important;   }   html {       -webkit-column-width: 98vw !important;   } </style>";
    private static final String READER_TEXT_CSS = "<style type=\"text/css\">   * {        background-color: #%s !important;       color: #%s !important;   } </style>";
    /**
     * This prefix makes WebView.loadUrl run the rest as script in the loaded page instead of
     * navigating away.
     */
    private static final String JS_INVOCATION = "javascript:%s";
    /**
     * Keeps the closing body tag and drops a span that follows it; .* is greedy but does not cross
     * line breaks, so the match runs to the last "span>" on that line.
     */
    private static final String HTML_FIX_AFTER_BODY_PATTERN = "(<\\/body>)<span.*span>";
    /**
     * Only the first preserveAspectRatio="none" is rewritten to "meet".
     */
    private static final String HTML_PRESERVE_ASPECT_RATIO_REPLACE = "preserveAspectRatio=\"meet\"";
    private static final String HTML_PRESERVE_ASPECT_RATIO = "preserveAspectRatio=\"none\"";
    /**
     * Holds lower-case entries only, because isImageURL lower-cases the extension before checking.
     */
    private static final List<String> IMAGE_FILE_EXTENSIONS = new ArrayList<>(Arrays.asList(
            "jpg", "png", "gif", "jpeg"));

    /**
     * Converts a 0–255 level to the 0–1 window brightness, so 128 gives about 0.502; only this
     * window's attributes change.
     */
    public static void defineBrightness(int screenBrightness, Window window){
        WindowManager.LayoutParams temp = window.getAttributes();
        temp.screenBrightness = (0 + screenBrightness) / 255.0f;
        window.setAttributes(temp);
    }

    /**
     * Rewrites raw chapter HTML for display; null or empty content, and any exception during the
     * rewrite, yield an empty string.
     */
    public static String prepareContentForCurrentState(Context context, String content,
                                                       CustomWebView customWebView, boolean isForFixedPage) {
        try {
            if (!TextUtils.isEmpty(content)) {
                // Both branches strip meta tags, insert the createCss block after the first head
                // tag, drop the span after the closing body tag, switch the first
                // preserveAspectRatio to meet and remove controls="controls" attributes. Only the
                // reflowable branch also deletes one specific empty paragraph. Content with no
                // head tag gets no injected block.
                String replacedContent = isForFixedPage ? content.replaceAll(HTML_META_TAG_PATTERN, "")
                        .replaceAll(HTML_META_END_TAG_PATTERN, "")
                        .replaceFirst(HTML_HEAD_TAG_PATTERN, "$1" + createCss(context, customWebView, isForFixedPage))
                        .replaceFirst(HTML_FIX_AFTER_BODY_PATTERN, "$1")
                        .replaceFirst(HTML_PRESERVE_ASPECT_RATIO, HTML_PRESERVE_ASPECT_RATIO_REPLACE)
                        .replaceAll("controls+( +)*=+( +)*\"controls\"", "") :
                        content.replaceAll(HTML_META_TAG_PATTERN, "")
                        .replaceAll(HTML_META_END_TAG_PATTERN, "")
                        .replaceFirst(HTML_HEAD_TAG_PATTERN, "$1" +
                                createCss(context, customWebView, isForFixedPage))
                        .replaceFirst(HTML_FIX_AFTER_BODY_PATTERN, "$1")
                        .replaceFirst(HTML_PRESERVE_ASPECT_RATIO, HTML_PRESERVE_ASPECT_RATIO_REPLACE)
                        .replaceAll("controls+( +)*=+( +)*\"controls\"", "")
                        .replaceAll("<p class=\"calibre3\" id=\"calibre_pb_0\"></p>", "");
                return replacedContent;
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Performs the same rewrite as the String overload but reads the content from the model;
     * failures are swallowed and give an empty string.
     */
    public static String prepareContentForCurrentState(Context context, ReaderContentModel contentModel,
                                                       CustomWebView customWebView, boolean isForFixedPage) {
        try {
            if (!TextUtils.isEmpty(contentModel.getContent())) {
                String readerData = isForFixedPage ? contentModel.getContent().replaceAll(HTML_META_TAG_PATTERN, "")
                        .replaceAll(HTML_META_END_TAG_PATTERN, "")
                        .replaceFirst(HTML_HEAD_TAG_PATTERN, "$1" + createCss(context, customWebView, isForFixedPage))
                        .replaceFirst(HTML_FIX_AFTER_BODY_PATTERN, "$1")
                        .replaceFirst(HTML_PRESERVE_ASPECT_RATIO, HTML_PRESERVE_ASPECT_RATIO_REPLACE)
                        .replaceAll("controls+( +)*=+( +)*\"controls\"", "") :
                        contentModel.getContent().replaceAll(HTML_META_TAG_PATTERN, "")
                        .replaceAll(HTML_META_END_TAG_PATTERN, "")
                        .replaceFirst(HTML_HEAD_TAG_PATTERN, "$1" +
                                createCss(context, customWebView, isForFixedPage))
                        .replaceFirst(HTML_FIX_AFTER_BODY_PATTERN, "$1")
                        .replaceFirst(HTML_PRESERVE_ASPECT_RATIO, HTML_PRESERVE_ASPECT_RATIO_REPLACE)
                        .replaceAll("controls+( +)*=+( +)*\"controls\"", "")
                        .replaceAll("<p class=\"calibre3\" id=\"calibre_pb_0\"></p>", "");
                return readerData;
            }

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Builds the markup inserted after the head tag. It returns null when the web view is null or
     * any step throws, for example when a stored preference index falls outside its resource
     * array. It also sets the view's text zoom as a side effect, so it must be given the view that
     * will show the content.
     */
    private static String createCss(Context context, CustomWebView customWebView, boolean isForFixedPage) {
        if (customWebView != null) {
            try {
                StringBuilder cssBuilder = new StringBuilder();
                if (isForFixedPage) {
                    cssBuilder.append(String.format(META_RULE_HTTP_FIXED));
                    cssBuilder.append(String.format(META_RULE_VIEWPORT_FIXED));

                    cssBuilder.append(String.format(READER_FIXED_CSS));
                    // Fixed pages always use the default text size entry and ignore the text size
                    // the user has stored.
                    customWebView.getSettings()
                            .setTextZoom(context.getResources()
                                    .getIntArray(R.array.font_size_options)[context.getResources()
                                    .getInteger(DEFAULT_TEXT_SIZE_TAG)]);
                    cssBuilder.append(String.format(JS_FILE, "file:///android_asset/SearchWebView.js"));
                    cssBuilder.append(String.format(JS_FILE, "file:///android_asset/SearchWebViewFixed.js"));
                } else {
                    // setTextZoom takes a percentage, which is read from font_size_options at the
                    // stored index; a stored index of 2 picks the third entry.
                    customWebView.getSettings()
                            .setTextZoom(context.getResources()
                                    .getIntArray(R.array.font_size_options)[getTextSize(context)]);
                    cssBuilder.append(String.format(META_RULE_VIEWPORT));
                    // The same margin value, in CSS pixels, is used for both the top/bottom and
                    // the left/right padding.
                    int margin = context.getResources()
                            .getIntArray(R.array.margin_options)[getMargin(context)];
                    cssBuilder.append(String.format(READER_CSS,
                            context.getResources()
                                    .getStringArray(R.array.line_height_options)[getLineHeight(context)],
                            margin, margin));
                    cssBuilder.append(String.format(CSS_FILE, "file:///android_asset/DrarorenEpubStyles.css"));
                    int readerMode = getReaderMode(context);
                    if (readerMode == READER_MODE_NIGHT) {
                        cssBuilder.append(String.format(READER_TEXT_CSS, "000000",
                                "FFFFFF"));
                    } else if (readerMode == READER_MODE_SEPIA) {
                        // Masking with 0x00ffffff drops the alpha byte, so the hex string carries
                        // only red, green and blue for the CSS colour.
                        cssBuilder.append(String.format(READER_TEXT_CSS, Integer.toHexString(ContextCompat
                                        .getColor(context, R.color.reader_mode_sepia) & 0x00ffffff),
                                Integer.toHexString(ContextCompat.getColor(context,
                                        R.color.reader_mode_sepia_text) & 0x00ffffff)));
                    }
                    cssBuilder.append(String.format(JS_FILE, "file:///android_asset/SearchWebView.js"));
                }
                cssBuilder.append(String.format(JS_FILE, "file:///android_asset/jquery-3.4.1.slim.min.js"));
                cssBuilder.append(String.format(JS_FILE, "file:///android_asset/jquery.mark.min.js"));
                return cssBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Escaping keeps quotes or backslashes in the query from ending the script argument early.
     */
    public static void search(WebView webView, String textToFind) {
        // the query is placed inside a JS string literal
        webView.loadUrl(String.format(JS_INVOCATION, String.format(SEARCH_FOR_TEXT,
                StringEscapeUtils.escapeEcmaScript(textToFind))));
    }

    /**
     * Passes the escaped text and three integers unchanged to highlightWholeText; the integers are
     * not range-checked here.
     */
    public static void addHightlightWholeText(WebView webView, String textToFind, int cfi, int startindex, int endindex) {
        webView.loadUrl(String.format(JS_INVOCATION, String.format(HIGHLIGHT_WHOLE_TEXT_ADD,
                StringEscapeUtils.escapeEcmaScript(textToFind), cfi, startindex, endindex)));
    }

    /**
     * Returns nothing; it only starts one page script function, and the flag chooses which one.
     */
    public static void getSelectionText(CustomWebView webView, boolean forHighlighting) {
        if (forHighlighting) {
            webView.loadUrl(String.format(JS_INVOCATION, String.format(GET_HIGHLIGHT_TEXT_WITH_INDEX)));
        } else {
            webView.loadUrl(String.format(JS_INVOCATION, String.format(SET_SELECTION)));
        }
    }

    /**
     * The column is formatted with %d, so it needs no escaping.
     */
    public static void getVisibleText(WebView webView, int column) {
        webView.loadUrl(String.format(JS_INVOCATION, String.format(GET_VISIBLE_TEXT, column)));
    }

    /**
     * Does nothing when the view is null; the other script helpers have no such check and throw on
     * a null view.
     */
    public static void removeHighlight(WebView webView) {
        if (webView != null) {
            webView.loadUrl(String.format(JS_INVOCATION, HIGHLIGHT_REMOVE));
        }
    }

    /**
     * Rounds half up to the given number of places, so round(1.25, 1) is 1.3 and round(3.14159, 2)
     * is 3.14; negative places throw. new BigDecimal(double) keeps the exact binary value, so a
     * decimal that cannot be represented exactly may round down where its written form suggests
     * rounding up.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Drops the fragment from a path, so "Text/ch1.xhtml#sec2" gives "Text/ch1.xhtml"; the first #
     * ends the path, and a null path throws.
     */
    public static String getFixedPath(String path) {
        if (path.contains("#")) {
            return path.substring(0, path.indexOf("#"));
        } else {
            return path;
        }
    }

    /**
     * Reads the stream to its end into memory and leaves the stream open for the caller to close.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        output.flush();
        return output.toByteArray();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the number of bytes copied, or
     * -1 once that total would pass Integer.MAX_VALUE; neither stream is closed.
     */
    public static int copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        int result = 0;
        byte[] buffer = new byte[4096];
        int readLen;
        while ((readLen = inputStream.read(buffer)) >= 0) {
            outputStream.write(buffer, 0, readLen);
            result = calcNewNrReadSize(readLen, result);
        }
        outputStream.flush();
        return result;
    }

    /**
     * Adds readLen to the running total unless that would overflow an int. -1 marks overflow and
     * stays -1 for every later call, so a total of Integer.MAX_VALUE - 100 plus 4096 gives -1.
     */
    protected static int calcNewNrReadSize(int readLen, int nrReadSoFar) {
        if (nrReadSoFar >= 0) {
            if (nrReadSoFar > Integer.MAX_VALUE - readLen) {
                nrReadSoFar = -1;
            } else {
                nrReadSoFar = nrReadSoFar + readLen;
            }
        }
        return nrReadSoFar;
    }

    /**
     * Sizes the buffer from File.length() and fills it with a single read call. On IOException the
     * stack trace is printed and the buffer is still returned, so a missing file gives an empty
     * array.
     */
    public static byte[] readBytesFromFile(File f) {
        byte[] ultimateResult = null;
        FileInputStream fileInputStream = null;
        try {
            ultimateResult = new byte[(int) f.length()];
            fileInputStream = new FileInputStream(f);
            fileInputStream.read(ultimateResult);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ultimateResult;
    }

    /**
     * Looks up the platform dimension status_bar_height by name; getIdentifier returns 0 when it
     * is absent, which leaves the result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Works the same way as getStatusBarHeight, using the platform dimension
     * navigation_bar_height.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Finds the chapter file under the unzipped book folder and returns its path relative to that
     * folder, so root /data/book with a match at /data/book/OEBPS/ch1.xhtml gives
     * /OEBPS/ch1.xhtml. It returns an empty string when nothing matches or an error occurs.
     */
    public static String findFolderStructure(ReaderContentModel readerContentModel, File unzippedFile) {
        File file = null;
        String folderPathForFile = "";
        try {
            if (TextUtils.isEmpty(folderPathForFile)) {
                // The model path is URL-decoded first, so %20 becomes a space and can match real
                // file names.
                file = find(unzippedFile, URLDecoder.decode(readerContentModel.getFilePath(),
                        "UTF-8"));
            }
            if (file != null) {
                folderPathForFile = file.toString().replace(unzippedFile.toString(), "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return folderPathForFile;
    }

    /**
     * A depth-first search that checks the current file before its children and returns the first
     * file whose name ends the needle. It is a plain suffix test, so a file named "1.xhtml" also
     * matches the needle "Text/ch1.xhtml". File.list() gives no guaranteed order, so when several
     * files match, which one is found first may vary.
     */
    private static File find(File file, String needle) {
        if (needle.endsWith(file.getName())) {
            return file;
        } else if (file.isDirectory()) {
            for (String fileName : file.list()) {
                File found = find(new File(file.toString() + File.separator + fileName), needle);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The extension check ignores case, so "Cover.JPG" counts as an image, while "a.png?x" does
     * not because its extension reads "png?x".
     */
    public static boolean isImageURL(String path) {
        String extension = getFileExtension(path).toLowerCase();
        return IMAGE_FILE_EXTENSIONS.contains(extension);
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot; the dot may sit in a folder
     * name, so "dir.v2/file" gives "v2/file".
     */
    public static String getFileExtension(String fileName) {
        String ext = "";
        int indexExt = fileName.lastIndexOf('.');
        if (indexExt >= 0) {
            ext = fileName.substring(indexExt + 1);
        }
        return ext;
    }

    public static void fixImageHeight(WebView webView) {
        webView.loadUrl(String.format(JS_INVOCATION, String.format(FIX_IMAGE_HEIGHT)));
    }

    /**
     * Stores an index into font_size_options that getTextSize and createCss read back; apply()
     * writes asynchronously.
     */
    public static void setTextSize(Context context, int progress) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt(TEXT_SIZE_TAG, progress);
        editor.apply();
    }

    /**
     * Returns the stored brightness. When none is stored (marked by -1), it derives an index into
     * screen_brightness_options from the system setting: the 0–255 value is scaled to 0–1, rounded
     * to one place by Utils.round, and the first option strictly greater is chosen, or the last
     * index if no option is greater. With options 0.1, 0.5 and 0.9, a scaled 0.5 gives index 2.
     */
    public static int getScreenBrightness(Context context) {
        int returnValue = PreferenceManager.getDefaultSharedPreferences(context).getInt(SCREEN_BRIGHTNESS_TAG, -1);
        if (returnValue != -1) {
            return returnValue;
        } else {
            int rawValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            float brightnessValue = Utils.round(rawValue / 255f, 1).floatValue();

            String[] array = context.getResources().getStringArray(R.array.screen_brightness_options);
            for (int i = 0; i < array.length; i++) {
                if (Float.parseFloat(array[i]) > brightnessValue) {
                    return i;
                }
            }

            return array.length - 1;
        }
    }

    /**
     * Each getter falls back to its default resource value when the preference has never been set.
     */
    public static int getTextSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(TEXT_SIZE_TAG,
                context.getResources().getInteger(DEFAULT_TEXT_SIZE_TAG));
    }

    public static void setReaderMode(Context context, int readerMode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt(READER_MODE_TAG, readerMode);
        editor.apply();
    }

    /**
     * Returns the stored value as it is, meant to be compared with the READER_MODE constants.
     */
    public static int getReaderMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(READER_MODE_TAG,
                context.getResources().getInteger(DEFAULT_READER_MODE_TAG));
    }

    public static void setMargin(Context context, int margin) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt(READER_MARGIN_TAG, margin);
        editor.apply();
    }

    public static int getMargin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(READER_MARGIN_TAG,
                context.getResources().getInteger(DEFAULT_MARGIN_TAG));
    }
    public static void setScreenBrightness(Context context,int screenBrightness) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt(SCREEN_BRIGHTNESS_TAG, screenBrightness);
        editor.apply();
    }

    public static void setLineHeight(Context context, int lineHeight) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putInt(READER_LINE_HEIGHT_TAG, lineHeight);
        editor.apply();
    }

    public static int getLineHeight(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(READER_LINE_HEIGHT_TAG,
                context.getResources().getInteger(DEFAULT_LINE_HEIGHT_TAG));
    }

    /**
     * The text and the colour are both escaped because they sit inside single-quoted script
     * arguments, while the id goes in as a number.
     */
    public static void highlightText(CustomWebView webView, int id, String text, String hexColorText) {
        webView.loadUrl(String.format(JS_INVOCATION, String.format(HIGHLIGHT_TEXT, id,
                StringEscapeUtils.escapeEcmaScript(text), StringEscapeUtils.escapeEcmaScript(hexColorText))));
    }

    /**
     * The whole list is serialized to JSON with Gson, then passed through escapeJava and placed
     * between single quotes; an empty list sends '[]'.
     */
    public static void highlightAnnotationList(CustomWebView webView, List<Annotation> annotationList) {
        webView.loadUrl(String.format(JS_INVOCATION, String.format(HIGHLIGHT_ANNOTATION,
                StringEscapeUtils.escapeJava(new Gson().toJson(annotationList)))));
    }

}

/*
 * Static helpers for the reader: a rounded, padded background behind each line of a TextView,
 * system UI toggling, float rounding, conversion of drawables and streams into bitmaps, byte
 * arrays or files, an intent resolution check, and zlib compression of byte arrays. The methods
 * share no state. Each works only on its arguments, except createImageFromBitmap, which writes to
 * one fixed private file.
 */
package com.draroren.epublib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LineBackgroundSpan;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class Utils {

    /**
     * Wraps the whole string in one line-background span that paints a rounded rectangle behind
     * each line's text, sized from the view's left padding. For example, a padding of 20 gives a
     * corner radius of 10.
     */
    public static void setTextWithSpan(TextView textView, @ColorInt int backgroundColor, String s, float lineHeight) {
        int paddingLeft = textView.getPaddingLeft();
        // corner radius is half of the text view's left padding
        int cornerRadius = paddingLeft / 2;
        SpannableStringBuilder builder = new SpannableStringBuilder(s);

        // Declared as a local class so drawBackground can read textView's current text size. One
        // instance is created and reused for every line.
        class BackgroundColorSpanWithPaddingAndLineSpacing implements LineBackgroundSpan {
            @ColorInt
            private int backgroundColor;
            private int paddingSize;
            private float roundedCornerSize;
            private RectF rect;

            BackgroundColorSpanWithPaddingAndLineSpacing(@ColorInt int backgroundColor, int paddingSize, float roundedCornerSize) {
                this.backgroundColor = backgroundColor;
                this.paddingSize = paddingSize;
                this.roundedCornerSize = roundedCornerSize;
                this.rect = new RectF();
            }

            @Override
            public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lineNumber) {

                // Measures only this line's text, so the rectangle fits each line rather than the
                // full view width.
                int textWidth = Math.round(p.measureText(text, start, end));

                // The paint is shared with the text drawing, so its colour is saved and restored
                // around the fill.
                int paintColor = p.getColor();

                // With padding 20, the box runs horizontally from left-10 to left+width+10 and
                // vertically from top-5 to top+textSize+10. Its height uses the text size, not the
                // line height.
                rect.set(left - paddingSize/2, top - paddingSize/4, left + textWidth + paddingSize/2, top + textView.getTextSize() + paddingSize/2);
                p.setColor(backgroundColor);
                c.drawRoundRect(rect, roundedCornerSize, roundedCornerSize, p);
                p.setColor(paintColor);

            }
        }

        builder.setSpan(new BackgroundColorSpanWithPaddingAndLineSpacing(backgroundColor, paddingLeft, cornerRadius), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Transparent shadow sized to the padding, then line spacing for the text view
        textView.setShadowLayer(paddingLeft, 0, 0, 0x00000000);
        // lineHeight is a multiplier on the default line spacing, with no extra pixels added.
        textView.setLineSpacing(0, lineHeight);
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    @SuppressWarnings("deprecation")
    public static void hideSystemUI(Window mWindow) {
        if (ViewConfiguration.get(mWindow.getContext()).hasPermanentMenuKey()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWindow.getDecorView().setSystemUiVisibility(5894);
        } else {
            mWindow.getDecorView().setSystemUiVisibility(4);
            mWindow.setFlags(1024, 1024);
        }
    }

    @SuppressWarnings("deprecation")
    public static void showSystemUI(Window mWindow, int orientation) {
        if (ViewConfiguration.get(mWindow.getContext()).hasPermanentMenuKey()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (orientation == 1) {
                mWindow.getDecorView().setSystemUiVisibility(5376);
            } else {
                mWindow.getDecorView().setSystemUiVisibility(5890);
            }
        } else {
            mWindow.clearFlags(1024);
            if (orientation == 1) {
                mWindow.getDecorView().setSystemUiVisibility(1024);
            } else {
                mWindow.getDecorView().setSystemUiVisibility(1280);
            }
        }
    }

    /**
     * Float.toString gives the float's shortest decimal form before rounding half up; for example,
     * 2.345f with 2 places becomes 2.35. NaN or infinite input makes the BigDecimal constructor
     * throw NumberFormatException.
     */
    public static BigDecimal round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly; any other drawable is drawn into a new
     * ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size report -1, and they get a 1x1 bitmap instead of
        // making createBitmap throw.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Resets the drawable's bounds to fill the bitmap, and this change stays on the drawable
        // after the method returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reads until the end of the stream in 1 KB chunks and leaves the stream open for the caller.
     * An empty stream yields an empty array.
     */
    public static byte[] readBytes(InputStream inputStram) throws IOException {
        ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();

        int buffSize = 1024;
        byte[] buff = new byte[buffSize];

        int len = 0;
        while ((len = inputStram.read(buff)) != -1) {
            byteBuff.write(buff, 0, len);
        }

        return byteBuff.toByteArray();
    }

    /**
     * Errors are only printed, so the method returns normally even if the file is partial or
     * missing. Both streams are closed in finally, including the caller's input stream.
     */
    public static void copyInputStreamToFile( InputStream in, File file ) {
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if(out != null){
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when at least one activity matches with MATCH_DEFAULT_ONLY, meaning one that
     * startActivity could launch for this intent.
     */
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfo != null && resolveInfo.size() > 0;
    }

    /**
     * Produces zlib-wrapped deflate data. close() must run before toByteArray so the final block
     * and checksum are included. Writes go only to memory, and any IOException is rethrown as
     * AssertionError.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream byteStream =
                new ByteArrayOutputStream();
        try {
            OutputStream zipper = new DeflaterOutputStream(byteStream);
            zipper.write(data);
            zipper.close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }

        return byteStream.toByteArray();
    }

    /**
     * Reverses compress, reading in 8 KB chunks until read returns -1. An IOException from the
     * inflater, including one caused by malformed input, surfaces as AssertionError.
     */
    public static byte[] decompress(byte[] data) throws IOException, DataFormatException {

        // Create the decompressor and give it the data to decompress
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(data));

        // Create an expandable byte array to hold the decompressed data
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Decompress the data
            byte[] buf = new byte[8192];
            while (true) {
                int r = in.read(buf);
                if (r <= 0)
                    break;
                bos.write(buf, 0, r);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }

        return bos.toByteArray();
    }

    /**
     * Encodes the bitmap at JPEG quality 100 and writes it to the app-private file zoomImage,
     * replacing any earlier copy. Returns that name for use with openFileInput, or null if any
     * step fails.
     */
    public static String createImageFromBitmap(Context context, Bitmap bitmap) {
        String fileName = "zoomImage";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fo.write(bytes.toByteArray());
            // remember close file output
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }

}

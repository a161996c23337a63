package com.draroren.content.base.utils;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;

/**
 * Drawable tinting, cursor coloring and bitmap blurring helpers.
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Tints the drawable with the color; a null drawable is ignored.
     */
    public static void setColorFilter(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        // SRC_ATOP keeps the drawable's own alpha, so its shape stays and only its visible pixels
        // take the color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints the text cursor and the selection handles of the field. Android 10 exposes these
     * drawables; on older versions the field keeps its theme's cursor.
     */
    public static void setCursorColor(EditText editText, int color) {
        // The getters and setters for the cursor and selection handles exist from API 29 (Q) on.
        if (editText == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Drawable cursor = editText.getTextCursorDrawable();
        if (cursor != null) {
            // mutate() gives this field its own drawable state, so the tint does not spread to
            // other fields that share the same drawable.
            cursor = cursor.mutate();
            setColorFilter(cursor, color);
            // The tinted copy is set back so the field draws it instead of the original.
            editText.setTextCursorDrawable(cursor);
        }
        Drawable left = editText.getTextSelectHandleLeft();
        if (left != null) {
            left = left.mutate();
            setColorFilter(left, color);
            editText.setTextSelectHandleLeft(left);
        }
        Drawable right = editText.getTextSelectHandleRight();
        if (right != null) {
            right = right.mutate();
            setColorFilter(right, color);
            editText.setTextSelectHandleRight(right);
        }
        Drawable center = editText.getTextSelectHandle();
        if (center != null) {
            center = center.mutate();
            setColorFilter(center, color);
            editText.setTextSelectHandle(center);
        }
    }

    /**
     * A blurred copy of the bitmap: it is scaled by {@code scale} (e.g. 0.1 for a tenth of the
     * size), then blurred with a box blur of the given radius in pixels of the scaled image.
     * Returns null for a null bitmap.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float scale, int radius) {
        if (bitmap == null) {
            return null;
        }
        // Each side keeps at least 1 pixel. A 1080-pixel width at scale 0.1 gives 108, and a
        // 4-pixel width gives round(0.4) = 0, raised to 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The copy is mutable and ARGB_8888, so setPixels works and every pixel is a packed ARGB
        // int in the form boxBlur reads.
        Bitmap output = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the scaled copy unblurred.
        if (radius < 1) {
            return output;
        }

        int[] pixels = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        // The horizontal pass writes into buffer and the vertical pass writes back into pixels, so
        // pixels holds the result after each round.
        int[] buffer = new int[width * height];
        // Three box passes in each direction approximate a gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, with edge pixels repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        // lines counts the rows or columns to blur, and length is the number of pixels along each
        // one.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Every output pixel is the mean of window pixels. With radius 2, window is 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // Each channel sum is at most 255 * window, well inside an int for any usable radius.
            int a = 0, r = 0, g = 0, b = 0;
            // The first window is centred on pos 0. Clamping repeats the edge pixel, so it counts
            // radius + 1 times.
            for (int k = -radius; k <= radius; k++) {
                int p = in[index(line, clamp(k, length), width, horizontal)];
                // The unsigned shift keeps alpha in 0..255 despite the sign bit. The other
                // channels are shifted and masked.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int pos = 0; pos < length; pos++) {
                // The output is written before the window slides. Dropping pos - radius and adding
                // pos + radius + 1 gives the window of pos + 1.
                out[index(line, pos, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // in is read after out has been written, so the two arrays must be different or
                // blurred values would feed the sums.
                int outgoing = in[index(line, clamp(pos - radius, length), width, horizontal)];
                int incoming = in[index(line, clamp(pos + radius + 1, length), width, horizontal)];
                a += (incoming >>> 24) - (outgoing >>> 24);
                r += ((incoming >> 16) & 0xff) - ((outgoing >> 16) & 0xff);
                g += ((incoming >> 8) & 0xff) - ((outgoing >> 8) & 0xff);
                b += (incoming & 0xff) - (outgoing & 0xff);
            }
        }
    }

    private static int clamp(int pos, int length) {
        return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        // Pixels are stored row by row. A column step moves by width.
        return horizontal ? line * width + pos : pos * width + line;
    }
}

package com.draroren.content.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners, leaving a transparent margin around it.
 */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    /**
     * @param radius corner radius in pixels
     * @param margin transparent margin in pixels on every side
     */
    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps the source 1:1 from the canvas origin, so the margin crops the image's
        // outer pixels instead of shrinking the image.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // A new ARGB_8888 bitmap starts transparent, so the area outside the rounded rectangle
        // stays see-through.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);

        // Picasso requires a transformation that returns a new bitmap to recycle the source.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so it must change with radius and margin to keep differently
        // rounded results apart.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}

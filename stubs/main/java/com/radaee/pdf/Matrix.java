// Stand-in for Radaee PDF (com.radaee.pdf.Matrix): the mapping from PDF page coordinates (points,
// origin bottom-left) to bitmap pixels: x' = sx * x + x0, y' = sy * y + y0 (sy is negative to flip
// the page upright).
package com.radaee.pdf;

public class Matrix {

    final float sx;
    final float sy;
    final float x0;
    final float y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    /** Nothing native to free in the stand-in. */
    public void Destroy() {
    }
}

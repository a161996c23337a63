// Stand-in for Radaee PDF (com.radaee.pdf.Matrix): the mapping from PDF page coordinates to bitmap
// pixels (x' = sx * x + x0, y' = sy * y + y0). No page renders in the stand-in (see Document).
package com.radaee.pdf;

public class Matrix {

    public Matrix(float sx, float sy, float x0, float y0) {
    }

    public void Destroy() {
    }
}

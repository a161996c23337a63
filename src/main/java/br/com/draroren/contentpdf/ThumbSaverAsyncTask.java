/*
 * Renders each page of an open PDF document into a JPEG thumbnail on a background thread, caching
 * files under the library's temp path by content id and page index. The constructor fixes one
 * thumbnail size for all pages from the screen width, thumbnails per line and the first page's
 * shape; doInBackground then walks the pages until done or cancelled. saveAndGetThumbnailFromPage
 * can also be called directly and returns the file path.
 */
package br.com.draroren.contentpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.draroren.content.base.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class ThumbSaverAsyncTask extends AsyncTask<Void, Void, Void> {

    private Document document;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int contentId;

    public Document getDocument() {
        return document;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public int getContentId() {
        return contentId;
    }

    public ThumbSaverAsyncTask(Context context, Document document, int contentId) {
        this.document = document;
        this.contentId = contentId;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = Objects.requireNonNull(wm).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int ppl = context.getResources().getInteger(R.integer.pds_per_line);
        int padding = (int) AppUtils.pxFromDp(context, 5);

        // Splits the screen width minus two outer paddings across ppl columns, then subtracts the
        // gaps: with a 1080 px screen, 10 px padding and 3 per line, (1080 - 20) / 3 = 353, minus
        // 20 gives 333 px.
        thumbnailWidth = (size.x - padding - padding) / ppl - padding*(ppl-1);
        float pageWidth = document.GetPageWidth(0);
        float pageHeight = document.GetPageHeight(0);
        // Height follows page 0's aspect ratio, so a 600x800 first page makes a 333 px wide
        // thumbnail 444 px tall; later pages of another shape are fitted inside that box by the
        // render step.
        float proportion = pageHeight / pageWidth;
        thumbnailHeight = (int) (thumbnailWidth * proportion);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (int pageIndex = 0; pageIndex < document.GetPageCount() && !isCancelled(); pageIndex++)
            saveAndGetThumbnailFromPage(pageIndex, thumbnailWidth, thumbnailHeight);
        return null;
    }

    public String saveAndGetThumbnailFromPage(int pageIndex, int width, int height) {
        Page page = document.GetPage(pageIndex);
        File outputImage = new File(Global.tmp_path + "/" + contentId + "/" + pageIndex + ".jpg");
        try {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(0);
            // A file already on disk is not redrawn; its path is still returned.
            if (!outputImage.exists()) {
                bmp.eraseColor(-1);
                float relWidth = document.GetPageWidth(pageIndex);
                float relHeight = document.GetPageHeight(pageIndex);
                float pdf_ratio = relHeight / relWidth;
                float bmp_ratio = (float) height / (float) width;
                float scale;
                // Fits the page on the bitmap's tighter side: a 600x1000 page in a 300x400 bitmap
                // has ratio 1.67 > 1.33, so scale is 0.4, giving a 240 px wide image that x = (300
                // - 240) / 2 = 30 centres.
                if (pdf_ratio > bmp_ratio)//pdf must fit height
                    scale = (float) height / relHeight;
                else//pdf must fit width
                    scale = (float) width / relWidth;
                float x = ((float) width - (relWidth * scale)) / 2;
                float y = ((float) height + (relHeight * scale)) / 2;
                // The negative vertical scale flips the PDF's upward y axis; in that example y =
                // (400 + 400) / 2 = 400 maps the page bottom to the bitmap's bottom edge.
                Matrix mat = new Matrix(scale, -scale, x, y);
                page.RenderPrepare(null);
                page.RenderToBmp(bmp, mat);
                mat.Destroy();

                page.Close();

                try {
                    Objects.requireNonNull(outputImage.getParentFile()).mkdirs();
                    outputImage.createNewFile();

                    try (FileOutputStream fOut = new FileOutputStream(outputImage)) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    }
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            e.getMessage();
            // Returns null when rendering throws, so callers must handle a missing path.
            return null;
        }
        page.Close();
        return outputImage.getAbsolutePath();
    }

}

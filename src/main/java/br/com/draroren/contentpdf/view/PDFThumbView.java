package br.com.draroren.contentpdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

/**
 * Horizontal strip of page thumbnails under the reader. Thumbnails are rendered from the open
 * document on demand, Global.thumbViewHeight dp high, and kept in a small cache. The current page
 * is framed; pages past the progress limit are dimmed but can still be tapped, so the reader
 * itself decides what to do with them.
 */
public class PDFThumbView extends RecyclerView {

    /** Receives the 0-based page of a tapped thumbnail. */
    public interface PDFThumbListener {
        void OnPageClicked(int pageno);
    }

    private Document document;
    private PDFThumbListener listener;
    private int currentPage;
    // Pages from this index on are dimmed. The default leaves every page undimmed.
    private int allowedPages = Integer.MAX_VALUE;
    private int orientation;
    private final LinearLayoutManager layoutManager;
    // Holds about 8 MB of thumbnails; evicted ones are rendered again when shown.
    private final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public PDFThumbView(@NonNull Context context) {
        this(context, null);
    }

    public PDFThumbView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    /**
     * Shows the thumbnails of document. rtol lays them out from right to left. The contract array
     * (per page, whether it is joined to its neighbour in a two-page spread) is not needed here:
     * the page view shows one page at a time, so the strip shows one thumbnail per page.
     */
    public void thumbOpen(Document document, PDFThumbListener listener, boolean rtol, boolean[] contract) {
        this.document = document;
        this.listener = listener;
        // Cache keys are page numbers, so thumbnails left from a previously opened document would
        // otherwise show for this one.
        cache.evictAll();
        layoutManager.setReverseLayout(rtol);
        setAdapter(new ThumbAdapter());
    }

    public void thumbClose() {
        setAdapter(null);
        cache.evictAll();
        document = null;
        listener = null;
    }

    /** Frames page (0-based) and scrolls it to the middle of the strip. */
    public void thumbGotoPage(int page) {
        // This also ignores calls made before thumbOpen or after thumbClose, when there is no
        // adapter.
        if (getAdapter() == null || page < 0 || page >= getAdapter().getItemCount()) return;
        int previous = currentPage;
        currentPage = page;
        // Both the old and the new position are rebound so the frame moves off the previous page.
        // If the page has not changed, the same item is simply rebound twice.
        getAdapter().notifyItemChanged(previous);
        getAdapter().notifyItemChanged(page);
        // The offset centres the thumbnail. For example, a 1080 px strip and a 93 px thumbnail
        // give an offset of 493 px.
        layoutManager.scrollToPositionWithOffset(page, (getWidth() - thumbWidth(page)) / 2);
    }

    /** Pages from allowed on (of total) are dimmed as not readable. */
    public void setProgressLimit(int total, int allowed) {
        // An allowed value above total dims nothing. An allowed value of 0 dims every page.
        allowedPages = Math.min(total, allowed);
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    /** The strip's width changes with the orientation, so the current page is centred again. */
    public void setOrientation(int orientation) {
        if (this.orientation == orientation) return;
        this.orientation = orientation;
        // Posted so that it runs after the new layout pass, when getWidth() already returns the
        // width for the new orientation.
        post(() -> thumbGotoPage(currentPage));
    }

    private int thumbHeight() {
        // Converts dp to px. For example, 60 dp at density 2.0 gives 120 px.
        return Math.round(Global.thumbViewHeight * getResources().getDisplayMetrics().density);
    }

    private int thumbWidth(int page) {
        if (document == null) return 0;
        float width = document.GetPageWidth(page);
        float height = document.GetPageHeight(page);
        // The width keeps the page's aspect ratio. A 612 x 792 page at 120 px high gives
        // round(92.7) = 93 px. The result is at least 1 px unless the page height is 0 or less,
        // which gives 0, and thumbnail() then renders nothing.
        return height <= 0 ? 0 : Math.max(1, Math.round(thumbHeight() * width / height));
    }

    /** Renders page fitted into its thumbnail on a white background, or returns null. */
    private Bitmap thumbnail(int page) {
        Bitmap bmp = cache.get(page);
        if (bmp != null || document == null) return bmp;
        int width = thumbWidth(page);
        int height = thumbHeight();
        Page pdfPage = document.GetPage(page);
        if (pdfPage == null || width <= 0 || height <= 0) return null;
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        // The page is scaled to fill the bitmap height, and the width already has the same ratio.
        float scale = height / document.GetPageHeight(page);
        // The negative y scale and the offset of height flip PDF coordinates, whose y grows
        // upward, into bitmap rows, which grow downward.
        Matrix mat = new Matrix(scale, -scale, 0, height);
        pdfPage.RenderToBmp(bmp, mat);
        // The matrix and page are released as soon as the bitmap is drawn. Only the bitmap is
        // kept, in the cache.
        mat.Destroy();
        pdfPage.Close();
        cache.put(page, bmp);
        return bmp;
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {

        @NonNull
        @Override
        public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            int padding = Math.round(2 * getResources().getDisplayMetrics().density);
            image.setPadding(padding, padding, padding, padding);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(padding, 0, padding, 0);
            image.setLayoutParams(params);
            return new ThumbHolder(image);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            image.setImageBitmap(thumbnail(position));
            // The frame marks the current page; pages past the limit are dimmed.
            image.setBackgroundColor(position == currentPage ? Color.WHITE : Color.TRANSPARENT);
            // Dimmed pages stay clickable, and the listener decides what to do with them.
            image.setAlpha(position < allowedPages ? 1f : 0.4f);
            image.setOnClickListener(v -> {
                // The position is read at click time because the position bound here can be stale
                // after items change.
                int page = holder.getAdapterPosition();
                if (listener != null && page != NO_POSITION) listener.OnPageClicked(page);
            });
        }

        @Override
        public int getItemCount() {
            return document == null ? 0 : document.GetPageCount();
        }
    }

    private static class ThumbHolder extends RecyclerView.ViewHolder {
        ThumbHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}

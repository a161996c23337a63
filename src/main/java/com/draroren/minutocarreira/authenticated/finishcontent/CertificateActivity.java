/*
 * Shows a PDF certificate whose file path arrives as an intent extra, renders every page to a
 * bitmap and stacks the pages as zoomable image views in a vertical layout, and offers a menu
 * action that hands the same file to another app. Rendering is posted to the layout so that its
 * measured width can scale the pages. The path extra is read twice: once for rendering and once
 * for sharing, where it goes through a FileProvider URI. Missing or unreadable files close the
 * screen with the same fade transition used on entry.
 */
package com.draroren.minutocarreira.authenticated.finishcontent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;

import java.io.File;
import java.util.Locale;

public class CertificateActivity extends BaseActivity {

    /**
     * Intent extra key holding the certificate location, either a plain file path or a file URI
     * string; the share action accepts both because it takes the path part of a parsed Uri.
     */
    public static final String EXTRA_CERTIFICATE_PATH = "certificatePath";

    protected Toolbar toolbar;
    protected LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fade transition on entry; finish() applies the same pair on exit, so opening and closing
        // look symmetric.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The content view is set before super.onCreate so the layout already exists when the base
        // class starts its own setup.
        setContentView(R.layout.activity_certificate);

        super.onCreate(savedInstanceState);

        if (getIntent() == null) finish();

    }

    @Override
    public void initCompleted() {
        initializeViews();
        final Drawable cross = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        cross.mutate().setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitle("");

        toolbar.setNavigationIcon(cross);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        try {
            // Without a path there is nothing to render, so the screen closes at once rather than
            // showing an empty toolbar.
            final String certificatePath = getIntent().getStringExtra(EXTRA_CERTIFICATE_PATH);
            if (certificatePath == null) {
                finish();
                return;
            }

            // Posted to the layout's message queue so it runs after layout, when
            // linearLayout.getWidth() returns the real width used for scaling below.
            linearLayout.post(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        ParcelFileDescriptor fileDescriptor =
                                ParcelFileDescriptor.open(new File(certificatePath), ParcelFileDescriptor.MODE_READ_ONLY);
                        PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor);
                        for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                            PdfRenderer.Page pdfPage = pdfRenderer.openPage(i);
                            // Width-to-height ratio of the PDF page, used to keep proportions when
                            // the bitmap is enlarged.
                            final float aspecRatio = ((float) pdfPage.getWidth()) / pdfPage.getHeight();
                            int width = pdfPage.getWidth();
                            int height = pdfPage.getHeight();
                            // Pages are only scaled up, never down: with a 595x842 page and a
                            // 1080-pixel-wide layout the bitmap becomes 1080 by (int)(1080 /
                            // 0.7067) = 1528, while a layout narrower than 595 keeps the native
                            // 595x842 size.
                            if (linearLayout.getWidth() > pdfPage.getWidth()) {
                                width = linearLayout.getWidth();
                                height = (int) (width / aspecRatio);
                            }

                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            PhotoView imageView = new PhotoView(getApplicationContext());
                            imageView.setImageBitmap(bitmap);
                            // Pages start at Z 1 so the touch listener can lift one to 100 while
                            // it is pinched and drop it back afterwards.
                            imageView.setTranslationZ(1);
                            imageView.setZ(1);
                            imageView.setAdjustViewBounds(true);
                            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.app_margin);
                            imageView.setAllowParentInterceptOnEdge(false);
                            // Replaces the PhotoView attacher's default double-tap handling with a
                            // listener that consumes nothing, so double taps do not step the zoom.
                            imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                                @Override
                                public boolean onSingleTapConfirmed(MotionEvent e) {
                                    return false;
                                }

                                @Override
                                public boolean onDoubleTap(MotionEvent e) {
                                    return false;
                                }

                                @Override
                                public boolean onDoubleTapEvent(MotionEvent e) {
                                    return false;
                                }
                            });

                            imageView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // A second finger going down or up marks a pinch; lifting the
                                    // page to Z 100 keeps the zoomed image drawn above
                                    // neighbouring pages.
                                    if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
                                        v.setTranslationZ(100);
                                        v.setZ(100);
                                    }
                                    // When the gesture ends, zoom is switched off for 100 ms and
                                    // then back on, and the page returns to Z 1 so the stack draws
                                    // in its normal order again.
                                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        ((PhotoView) v).getAttacher().setZoomable(false);
                                        v.setTranslationZ(1);
                                        v.setZ(1);
                                        v.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((PhotoView) v).getAttacher().setZoomable(true);
                                            }
                                        }, 100);
                                    }
                                    // Every event still reaches the attacher, so pinch and pan
                                    // keep working after the Z and zoom adjustments above.
                                    return ((PhotoView) v).getAttacher().onTouch(v, event);
                                }
                            });
                            imageView.setLayoutParams(layoutParams);
                            linearLayout.addView(imageView);
                            // Each page must be closed before the next openPage call, and the
                            // renderer is closed only after the loop has finished.
                            pdfPage.close();
                        }
                        pdfRenderer.close();
                    } catch (Exception e) {
                        // Any failure while opening or rendering the file closes the screen
                        // instead of leaving a partly filled list.
                        finish();
                    }

                }
            }
            );
        } catch (Exception e) {
            finish();
        }
    }


    private void initializeViews() {
        linearLayout = findViewById(R.id.layout_wrapper);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the fade pair replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.certificate_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int menu_name_count = menu.size();
        for (int i = 0; i < menu_name_count; i++)
            menu.getItem(i).getIcon().setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_menu) {
            try {
                String path = getIntent().getStringExtra(EXTRA_CERTIFICATE_PATH);
                File file = new File(Uri.parse(path).getPath());
                if (file.exists()) {
                    String type = getType(file);
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_VIEW);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The file is exposed through the app's FileProvider (authority is the package
                    // name plus ".provider"); together with the read-grant flag, this lets the
                    // chosen app open it.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sharingIntent.setDataAndType(uri, type);
                    try {
                        // Wrapped in a chooser; if no app can take the intent, a short toast
                        // reports the error instead of crashing.
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.certificate_share_file_title)));
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.certificate_share_file_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks a URLConnection on the file URL for its content type; on any exception it logs and
     * returns null, which then becomes the intent's MIME type.
     */
    private static String getType(File file) {
        String contentType = null;
        try {
            contentType = file.toURL().openConnection().getContentType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentType;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale so strings and resources on this
        // screen resolve in that language.
        final Locale locale = ContextInfo.getInstance().getAppLocale().getLocale();
        super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
    }
}

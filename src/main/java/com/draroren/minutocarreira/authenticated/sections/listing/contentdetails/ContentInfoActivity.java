/*
 * Shows the detail screen for one content task: cover and thumbnail art, a title and subtitle
 * chosen from the kind and progress of its items, a description, a progress bar, a horizontal list
 * of related items fetched from the network, and a share action. The task id arrives as an intent
 * extra and is resolved through the shared content manager once initCompleted runs. initCompleted
 * sets the contentTask field that the toolbar, the fetch, the share menu and the image target all
 * read, so those only work after it. The related-items request reports back through onSubscribe or
 * onError, which toggle the loading indicator and the retry layout. The activity listens on the
 * application bus only between onStart and onStop.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentdetails;

import android.accounts.NetworkErrorException;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;
import br.com.draroren.contentpdf.ContentPDF;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.contentaudio.ContentAudio;
import com.draroren.contentsync.SyncEvent;
import com.draroren.epublib.ContentEpub;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.DrarorenB2cApplication;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.baseui.MainActivity;
import com.draroren.minutocarreira.authenticated.brand.Brand;
import com.draroren.minutocarreira.authenticated.brand.BrandManager;
import com.draroren.minutocarreira.authenticated.navigation.values.SECTION_ACTION;
import com.draroren.minutocarreira.authenticated.repository.Repository;
import com.draroren.minutocarreira.authenticated.sections.listing.shopdetails.RelatedCardRecyclerAdapter;
import com.draroren.minutocarreira.authenticated.shop.ContentShop;
import com.draroren.minutocarreira.custom.CONTENT_ITEM_SCALE;
import com.draroren.minutocarreira.initializer.content.ContentTaskPeriodical;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.ProgressBarView;
import com.draroren.minutocarreira.utils.UiUtils;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

import java.lang.reflect.Array;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * Every view field below is filled by injectViews, so none of them may be touched before
 * initCompleted has called it.
 */
public class ContentInfoActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the int id of the task to show; injectExtras reads
     * it.
     */
    public static final String TARGET_CONTENT_TASK_ID = "contentTaskId";

    protected Toolbar toolbar;
    protected AppCompatTextView toolbarTitle;

    protected TextView relatedItemsTitle;
    protected RecyclerView relatedItemsRecyclerView;
    protected View relatedItemsLayout;

    protected ImageView imageViewCover;
    protected View imageViewMask;
    protected ImageView imageViewThumb;
    protected ImageView typeImage;
    protected AppCompatTextView finishSubtitle;
    protected AppCompatTextView finishName;
    protected AppCompatTextView finishDescription;
    protected AppCompatButton exploreButton;

    protected ProgressBar progressBar;
    protected AppCompatTextView progressBarText;

    protected View networkErrorLayout;
    protected AppCompatButton networkErrorTryAgainButton;

    protected ProgressBarView progressBarView;

    /**
     * Stays 0 when the launching intent carries no TARGET_CONTENT_TASK_ID extra, and is then
     * looked up as id 0.
     */
    protected int contentTaskId;
    /**
     * Resolved once in initCompleted; the toolbar, the related-items request, the share menu and
     * the image-load target all read it afterwards.
     */
    protected ContentTask contentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the base class's onCreate runs, and the fade transition
        // matches the one applied in finish so entering and leaving look alike.
        setContentView(R.layout.activity_content_info);
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Binds each view reference from the inflated layout; initCompleted calls it first, before
     * anything reads the fields.
     */
    protected void injectViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        relatedItemsTitle = findViewById(R.id.related_items_title);
        relatedItemsRecyclerView = findViewById(R.id.related_items_recycler);
        relatedItemsLayout = findViewById(R.id.related_items_layout);

        imageViewCover = findViewById(R.id.image_view_cover);
        imageViewMask = findViewById(R.id.mask);
        imageViewThumb = findViewById(R.id.image_view_thumb);
        typeImage = findViewById(R.id.type_image);
        finishSubtitle = findViewById(R.id.finish_subtitle);
        finishName = findViewById(R.id.finish_name);
        finishDescription = findViewById(R.id.finish_description);
        exploreButton = findViewById(R.id.expore_button);

        progressBar = findViewById(R.id.progress_bar);
        progressBarText = findViewById(R.id.progress_text);

        networkErrorLayout = findViewById(R.id.network_error);
        networkErrorTryAgainButton = findViewById(R.id.try_again);

        progressBarView = findViewById(R.id.progress);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T[] getParcelableArray(Bundle inBundle, String key, Class<T[]> clazz) {
        Parcelable[] array = inBundle.getParcelableArray(key);
        if (array == null) return null;

        T[] typedArray = (T[]) Array.newInstance(clazz.getComponentType(), array.length);
        System.arraycopy(array, 0, typedArray, 0, array.length);
        return typedArray;
    }

    /**
     * Reads only the task id; with no extras or no matching key the field keeps its current value.
     */
    protected void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(TARGET_CONTENT_TASK_ID)) {
            this.contentTaskId = extras.getInt(TARGET_CONTENT_TASK_ID);
        }
    }

    /**
     * Looks the task up by contentTaskId through the shared content manager and casts the result,
     * so the id must refer to a ContentTask.
     */
    public ContentTask getContentTask() {
        return (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(contentTaskId);
    }

    /**
     * The loading indicator is shown first; onSubscribe or onError is expected to hide it when the
     * request completes.
     */
    public void fetchRelatedItems() {
        showLoading();
        fetchContent().subscribe(onSubscribe(), onError(getString(R.string.default_error)));
    }

    /**
     * A null shop returns immediately without hiding the loading indicator. An empty or missing
     * featured list hides both the list and its title. On the first non-empty result the list is
     * set up as a horizontal, fixed-size RecyclerView using the flavor's three colors; any later
     * result, such as one after a retry, only refreshes the existing adapter so the layout manager
     * and scroll listener are not added twice.
     */
    private Action1<ContentShop> onSubscribe() {
        return shop -> {
            if (shop == null) return;
            hideLoading();

            if (shop.getFeaturedItemList() == null || shop.getFeaturedItemList().isEmpty()) {
                relatedItemsRecyclerView.setVisibility(View.GONE);
                relatedItemsTitle.setVisibility(View.GONE);

            } else {
                if (relatedItemsRecyclerView.getAdapter() == null) {

                    relatedItemsRecyclerView.setLayoutManager(
                            new LinearLayoutManager(
                                    this,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                            )
                    );
                    relatedItemsRecyclerView.setHasFixedSize(true);

                    relatedItemsRecyclerView.setAdapter(
                            new RelatedCardRecyclerAdapter(
                                    this,
                                    FEATURED_CASE_TYPE.CARD,
                                    shop.getFeaturedItemList(),
                                    ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                                    ContextInfo.getInstance().getFlavorManager().getSecondaryColor(),
                                    ContextInfo.getInstance().getFlavorManager().getTertiaryColor()
                            )
                    );
                    // Each scroll state change recolors the list's edge glow with the flavor's
                    // primary color.
                    relatedItemsRecyclerView.addOnScrollListener(
                            new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    UiUtils.setEdgeColor(
                                            recyclerView,
                                            ContextInfo.getInstance().getFlavorManager().getPrimaryColor()
                                    );
                                }
                            }
                    );
                } else {
                    ((RelatedCardRecyclerAdapter) relatedItemsRecyclerView.getAdapter())
                            .refresh(shop.getFeaturedItemList());
                }
            }
        };
    }

    /**
     * Runs nothing once the activity is finishing. The toast with the given message appears only
     * when the callback receives a null throwable, while a NetworkErrorException swaps the list
     * for the retry layout; other errors just hide the loading indicator.
     */
    private Action1<Throwable> onError(String error) {
        return throwable -> {
            if (!isFinishing()) {
                hideLoading();
                if (throwable == null) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
                if (throwable instanceof NetworkErrorException) {
                    showNetworkError();
                }
                hideLoading();
            }
        };
    }

    /**
     * Requests the task's details using the current user's token and the task id, so contentTask
     * must already be set; initCompleted assigns it before calling fetchRelatedItems.
     */
    protected Observable<ContentShop> fetchContent() {
        return Repository.with().forShop().getContentDetails(
                ContextInfo.getInstance().getUserManager().getUser().getToken(),
                contentTask.getTaskId()
        );
    }

    @Override
    public void initCompleted() {
        // Views and extras come first because every later step reads the view fields and
        // contentTaskId.
        injectViews();
        injectExtras();

        contentTask = getContentTask();

        // The rest of this method, like setupToolbar and the share menu, reads the first element
        // of this list and so expects the task to hold at least one item.
        List<Content> itens = ContentTask.getItems(contentTask);

        // Both buttons get the same shape: primary color as the normal fill, a darker variant of
        // it as the second color, and the default corner radius.
        UiUtils.setCustomButtonShape(exploreButton, getPrimaryColor(),
                AppUtils.getDarkenColor(getPrimaryColor()),
                (int) getResources().getDimension(R.dimen.default_corner)
        );

        UiUtils.setCustomButtonShape(networkErrorTryAgainButton, getPrimaryColor(),
                AppUtils.getDarkenColor(getPrimaryColor()),
                (int) getResources().getDimension(R.dimen.default_corner)
        );

        progressBarView.changeBackgroundColor(Color.TRANSPARENT);

        setupToolbar();

        // Started here after the task is known, since fetchContent reads contentTask.getTaskId().
        fetchRelatedItems();

        // The scale chosen for this task provides both the type icon shown now and the
        // height-to-width ratio the thumbnail listener uses later.
        CONTENT_ITEM_SCALE contentItemScale = CONTENT_ITEM_SCALE.getEnum(contentTask);
        typeImage.setImageResource(contentItemScale.getIcon());
        typeImage.setVisibility(View.VISIBLE);

        // Subtitle selection: below 100% progress the in-progress strings are used, at 100% or
        // above the "finish" ones. A multi-item task is either audio (first item is ContentAudio)
        // or a course; a single item can also be a PDF or an EPUB. Example: two items with an
        // audio first at 40% gives content_audio_subtitle; one ContentPDF at 100% gives
        // content_finish_pdf_subtitle.
        if(contentTask.getProgress() < 100) {
            if (itens.size() > 1) {
                if (itens.get(0) instanceof ContentAudio) {
                    finishSubtitle.setText(R.string.content_audio_subtitle);
                } else{
                    finishSubtitle.setText(R.string.content_course_subtitle);
                }
            } else {
                if (itens.get(0) instanceof ContentAudio) {
                    finishSubtitle.setText(R.string.content_audio_subtitle);
                } else if (itens.get(0) instanceof ContentPDF) {
                    finishSubtitle.setText(R.string.content_pdf_subtitle);
                } else if (itens.get(0) instanceof ContentEpub) {
                    finishSubtitle.setText(R.string.content_epub_subtitle);
                } else{
                    finishSubtitle.setText(R.string.content_course_subtitle);
                }
            }
        } else {
            if (itens.size() > 1) {
                if (itens.get(0) instanceof ContentAudio) {
                    finishSubtitle.setText(R.string.content_finish_audio_subtitle);
                } else {
                    finishSubtitle.setText(R.string.content_finish_course_subtitle);
                }
            } else {
                if (itens.get(0) instanceof ContentAudio) {
                    finishSubtitle.setText(R.string.content_finish_audio_subtitle);
                } else if (itens.get(0) instanceof ContentPDF) {
                    finishSubtitle.setText(R.string.content_finish_pdf_subtitle);
                } else if (itens.get(0) instanceof ContentEpub) {
                    finishSubtitle.setText(R.string.content_finish_epub_subtitle);
                } else{
                    finishSubtitle.setText(R.string.content_finish_course_subtitle);
                }
            }
        }

        // For periodicals with a known brand the shown name is prefixed with the brand, e.g. brand
        // "Weekly" and name "Issue 12" become "Weekly - Issue 12"; otherwise the plain task name
        // is kept.
        String contentName = contentTask.getName();
        if (contentTask instanceof ContentTaskPeriodical) {
            Brand contentBrand = BrandManager.getInstance_(this).getBrand(
                    ((ContentTaskPeriodical) contentTask).getBrand()
            );

            if (contentBrand != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(contentBrand.getName());
                builder.append(" - ");
                builder.append(contentTask.getName());
                contentName = builder.toString();
            }
        }
        finishName.setText(contentName);

        // The description is shown only for unfinished tasks that have non-empty text; finished
        // tasks always hide it.
        if(contentTask.getProgress() < 100) {
            if (TextUtils.isEmpty(contentTask.getDescription())) {
                finishDescription.setVisibility(View.GONE);
            } else {
                // Inter-word justification is only available from API 29, so older devices keep
                // the default alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    finishDescription.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                }

                // The first pattern matches a literal backslash followed by n, the second a real
                // newline; both become <br> because HTML rendering would otherwise collapse them
                // into spaces. Example: the text a\nb with a literal backslash renders as "a" and
                // "b" on two lines.
                String html = contentTask.getDescription()
                        .replaceAll("\\\\n", "<br>")
                        .replaceAll("\n", "<br>")
                        .trim();
                finishDescription.setText(Html.fromHtml(html));
                finishDescription.setVisibility(View.VISIBLE);
            }
        } else {
            finishDescription.setVisibility(View.GONE);
        }

        // The bar and its label share the same raw progress value, e.g. 40 shows as "40%".
        progressBar.setProgress(contentTask.getProgress());
        progressBarText.setText(contentTask.getProgress() + "%");

        // Size the thumbnail once its width is known, then load the image
        imageViewThumb.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The height follows from the laid-out width and the scale's vertical
                        // ratio, e.g. a 300 px wide thumbnail with ratio 1.5 becomes 450 px tall.
                        // This is why the work waits for a layout pass: before it the width is 0.
                        int height = (int) (imageViewThumb.getWidth() * contentItemScale.getVerticalScale());

                        imageViewThumb.setMinimumHeight(height);
                        imageViewThumb.setMaxHeight(height);

                        imageViewThumb.getLayoutParams().height = height;

                        // Removing the listener makes the sizing and image load happen once, not
                        // on every later layout pass.
                        imageViewThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Loads the image at the computed size, with the large placeholders for
                        // loading and for no image; the result goes to the target field below.
                        ImageLoader.loadImageAsync(
                                getApplicationContext(),
                                contentTask.getImage(),
                                imageViewThumb.getWidth(), height,
                                R.drawable.placeholder_conteudo_generico_grande,
                                R.drawable.placeholder_sem_imagem_grande,
                                target
                        );
                    }
                }
        );

        // The list's minimum height is one card's image height plus its name height plus 15 dp
        // converted to pixels, so the area keeps its size even before cards arrive.
        double relatedItemsHeight =
                getResources().getDimension(R.dimen.card_vertical_item_height)
                + getResources().getDimension(R.dimen.card_name_height)
                + UiUtils.convertDpToPixel(15, getApplicationContext());
        relatedItemsRecyclerView.setMinimumHeight((int) (relatedItemsHeight));

        exploreButton.setOnClickListener(
                view -> {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.putExtra(
                            "targetSectionAction",
                            SECTION_ACTION.EXPLORE_LIST.toString()
                    );
                    startActivity(mainIntent);
                    finish();
                }
        );

        // Retry clears the error state and repeats the related-items request.
        networkErrorTryAgainButton.setOnClickListener(view -> onRefreshListener());
    }

    /**
     * Restores the list and hides the error layout before fetching again, reversing what
     * showNetworkError did.
     */
    protected void onRefreshListener() {
        relatedItemsRecyclerView.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        fetchRelatedItems();
    }

    /**
     * Picks the toolbar title with the same item-type rules as the subtitle, except that a single
     * PDF is titled as a magazine, then shows a white close icon that acts like the back button.
     */
    private void setupToolbar() {
        List<Content> itens = ContentTask.getItems(contentTask);
        if (itens.size() > 1) {
            if (itens.get(0) instanceof ContentAudio) {
                toolbarTitle.setText(R.string.about_audio);
            } else {
                toolbarTitle.setText(R.string.about_course);
            }
        } else {
            if (itens.get(0) instanceof ContentAudio) {
                toolbarTitle.setText(R.string.about_audio);
            } else if (itens.get(0) instanceof ContentPDF) {
                toolbarTitle.setText(R.string.about_magazine);
            } else if (itens.get(0) instanceof ContentEpub) {
                toolbarTitle.setText(R.string.about_epub);
            } else {
                toolbarTitle.setText(R.string.about_course);
            }
        }
        toolbarTitle.setTextColor(Color.WHITE);
        Drawable icClose = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        // mutate gives this drawable its own state, so the white tint does not change other users
        // of the same icon resource.
        icClose.mutate();
        icClose.setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.SRC_ATOP
        );
        // The built-in title is cleared so only the custom toolbarTitle view shows text; the
        // toolbar becomes the action bar so the options menu is inflated into it.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(icClose);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(
                view -> ContentInfoActivity.this.onBackPressed()
        );
    }

    /**
     * Skipped while finishing so a late network failure does not touch the views of a closing
     * screen.
     */
    private void showNetworkError() {
        if (!isFinishing()) {
            relatedItemsRecyclerView.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wrapped in runOnUiThread so it works whichever thread the request callbacks run on.
     */
    protected void showLoading() {
        runOnUiThread(() -> progressBarView.showProgressBar());
    }

    /**
     * Same thread handling as showLoading.
     */
    protected void hideLoading() {
        runOnUiThread(() -> progressBarView.hideProgressBar());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop keep bus events limited to the time the
        // screen is visible.
        DrarorenB2cApplication.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DrarorenB2cApplication.getInstance().getBus().unregister(this);
    }

    /**
     * Called through the bus; reacts only to successful sync events and only while the activity is
     * not finishing.
     */
    @Subscribe
    public void onSyncCompleted(SyncEvent event) {
        if (!isFinishing() && event.isOk()) checkSync();
    }

    /**
     * Tints every menu icon with the tertiary color. An item without an icon would throw inside
     * the loop; the catch logs it and the remaining items stay untinted. Returning true keeps the
     * menu shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            int menuSize = menu.size();
            for (int index = 0; index < menuSize; index++) {
                MenuItem item = menu.getItem(index);
                Drawable drawable = item.getIcon();
                drawable.setColorFilter(
                        getTertiaryColor(),
                        PorterDuff.Mode.SRC_ATOP
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds a plain-text share whose message is picked by the same item-type and progress
        // rules as the subtitle, then lets the user choose the receiving app. Each format string
        // gets the name, the app name and the app name without spaces in lower case, e.g. "My App"
        // becomes "myapp". Any failure while building or launching is logged and the item still
        // counts as handled.
        if (item.getItemId() == R.id.item_share) {
            try {
                List<Content> itens = ContentTask.getItems(contentTask);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                if (itens.size() > 1) {
                    if (itens.get(0) instanceof ContentAudio) {
                        if(contentTask.getProgress() < 100) {
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_audio,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        } else {
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_finish_audio,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }
                    } else {
                        if(contentTask.getProgress() < 100) {
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_course,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        } else {
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_finish_course,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }
                    }
                } else {
                    // In the single-item case EPUB is tested first, then PDF, then audio; anything
                    // else falls back to the course strings.
                    if (itens.get(0) instanceof ContentEpub) {
                        if(contentTask.getProgress() < 100) {
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_epub,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }else{
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_finish_epub,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }
                    } else if (itens.get(0) instanceof ContentPDF) {
                        // Only the magazine messages use the brand-prefixed name, built the same
                        // way as the title shown on screen.
                        String contentName = contentTask.getName();
                        if (contentTask instanceof ContentTaskPeriodical) {
                            Brand contentBrand = BrandManager.getInstance_(this).getBrand(
                                    ((ContentTaskPeriodical) contentTask).getBrand()
                            );

                            if (contentBrand != null) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(contentBrand.getName());
                                builder.append(" - ");
                                builder.append(contentTask.getName());
                                contentName = builder.toString();
                            }
                        }
                        if(contentTask.getProgress() < 100) {
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_magazine,
                                            contentName,
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }else{
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_finish_magazine,
                                            contentName,
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }
                    } else if (itens.get(0) instanceof ContentAudio) {
                        if(contentTask.getProgress() < 100) {
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_audio,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }else{
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_finish_audio,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }
                    } else {
                        if(contentTask.getProgress() < 100) {
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_course,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }else{
                            intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(
                                            R.string.content_share_finish_course,
                                            contentTask.getName(),
                                            getString(R.string.app_name),
                                            getString(R.string.app_name).replaceAll(" ", "").toLowerCase()
                                    )
                            );
                        }
                    }
                }
                // The MIME type is set last, after the text extra; the chooser is titled with the
                // reader_share string.
                intent.setType("text/plain");
                startActivity(
                        Intent.createChooser(
                                intent,
                                getString(R.string.reader_share)
                        )
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setOverridePendingTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The transition must follow super.finish to replace the default exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Receives the thumbnail from the asynchronous load started in the layout listener. On success
     * the same image fills the thumbnail and, blurred, the cover; the cover and mask then fade in
     * over one second. Start and failure leave the placeholders to the loader.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {

            imageViewCover.setImageBitmap(
                    ImageUtil.blurBitmap(
                            UiUtils.drawableToBitmap(drawable),
                            0.1f, 2
                    )
            );
            imageViewThumb.setImageDrawable(drawable);

            ObjectAnimator.ofFloat(imageViewCover, View.ALPHA, 0f, 1f)
                    .setDuration(1000)
                    .start();

            ObjectAnimator.ofFloat(imageViewMask, View.ALPHA, 0f, 1f)
                    .setDuration(1000)
                    .start();

            // The mask is made visible after its alpha animation starts, so it appears already
            // fading from transparent.
            imageViewMask.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onLoadStart(Drawable drawable) {

        }

        @Override
        protected void onLoadFail(Drawable drawable) {

        }
    };

    /**
     * Small placeholder resource ids, separate from the large variants the thumbnail load passes
     * directly.
     */
    private int getDrawable() {
        return R.drawable.placeholder_conteudo_generico;
    }

    private int getNoImageDrawable() {
        return R.drawable.placeholder_sem_imagem;
    }

}

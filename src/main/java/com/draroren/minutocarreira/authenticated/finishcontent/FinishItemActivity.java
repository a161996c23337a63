/*
 * Builds the screen shown after a content item is finished: it reads the result from intent
 * extras, fills a title and subtitle, and picks a middle view (grade or image) and an optional
 * bottom action bar. Everything is hidden first and then revealed in sequence: title, subtitle,
 * then the progress bar animated to getProgress(), then the image, middle view, stars, attempts
 * message and bottom bar. Subclasses change the screen by overriding the view factories and the
 * hasStars, getProgress and hasFinishMsg hooks. The activity listens on the app's event bus only
 * between onStart and onStop to react to finished syncs.
 */
package com.draroren.minutocarreira.authenticated.finishcontent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.Points;
import com.draroren.contentevaluation.model.ContentEvaluation;
import com.draroren.contentsync.SyncEvent;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.DrarorenB2cApplication;
import com.draroren.minutocarreira.animation.AnimateContent;
import com.draroren.minutocarreira.animation.AnimateContentBase;
import com.draroren.minutocarreira.animation.AnimationInterface;
import com.draroren.minutocarreira.animation.AnimationManager;
import com.draroren.minutocarreira.animation.AnimatorListenerBase;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.draroren.minutocarreira.utils.ProgressBarView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class FinishItemActivity extends BaseActivity implements AnimationInterface {

    protected Toolbar toolbar;
    protected AppCompatTextView finishTitle;
    protected AppCompatTextView finishSubtitle;
    protected AppCompatTextView finishMsg;
    protected ProgressBarWithThumb progressBar;
    protected LinearLayout starsLayout;
    protected ImageView starOne;
    protected ImageView starTwo;
    protected ImageView starThree;
    protected ImageView progressImage;
    protected View progressWrapper;
    protected FrameLayout bottomWrapper;
    protected FrameLayout middleWrapper;
    protected View root;
    protected AnimationManager animationManager;
    /**
     * Views returned by the two factory methods; null means that wrapper is hidden with GONE and
     * left out of the animation.
     */
    private View middleWrapperView, bottomWrapperView;


    /**
     * Result values copied from intent extras by injectExtras; absent keys leave the Java defaults
     * (0, null).
     */
    protected int contentId;
    protected int contentTaskId;
    protected String name;
    protected Points[] pointsList;
    protected String type;
    protected int userScore;
    protected int progress;
    protected int maxAttempts;
    protected int currentAttempt;

    protected Intent onFinishIntent;
    protected ProgressBarView progressBarView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_finish);
        // The content view is set before super.onCreate so the base class can find the layout's
        // views.
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so sync events are delivered only while the screen
        // is visible.
        DrarorenB2cApplication.getInstance().getBus().register(this);
    }

    private void init(){
        // Views must be bound before extras are read and before initCompleted uses them; extras
        // must be loaded before getMiddleView checks type.
        injectViews();
        injectExtras();
    }

    protected void injectViews(){
        root = findViewById(R.id.root);
        toolbar = findViewById(R.id.toolbar);
        middleWrapper = findViewById(R.id.middle_wrapper);
        bottomWrapper = findViewById(R.id.bottom_wrapper);
        finishTitle = findViewById(R.id.finish_title);
        finishSubtitle = findViewById(R.id.finish_subtitle);
        finishMsg = findViewById(R.id.finish_msg);
        progressBar = findViewById(R.id.progress_bar);
        starsLayout = findViewById(R.id.stars_layout);
        starOne = findViewById(R.id.star_one);
        starTwo = findViewById(R.id.star_two);
        starThree = findViewById(R.id.star_three);
        progressImage = findViewById(R.id.progress_image);
        progressWrapper = findViewById(R.id.progress_constraint_layout);
        progressBarView = findViewById(R.id.layout_progress_bar);
    }

    /**
     * Copies the untyped Parcelable array from the bundle into a new array whose component type
     * comes from clazz, e.g. Points[].class gives a Points[]; returns null when the key holds no
     * array.
     */
    public static <T extends Parcelable> T[] getParcelableArray(Bundle bundle, String key, Class<T[]> clazz) {
        final Parcelable[] parcelables = bundle.getParcelableArray(key);

        if (parcelables == null) return null;

        final T[] result = (T[]) Array.newInstance(clazz.getComponentType(), parcelables.length);

        System.arraycopy(parcelables, 0, result, 0, parcelables.length);

        return result;
    }

    protected void injectExtras(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("contentTaskId")){
                contentTaskId = extras.getInt("contentTaskId");
            }
            if (extras.containsKey("contentId")){
                contentId = extras.getInt("contentId");
            }
            if (extras.containsKey("name")){
                name = extras.getString("name");
            }
            if (extras.containsKey("pointsList")){
                pointsList = getParcelableArray(extras,"pointsList", Points[].class);
            }
            if (extras.containsKey("onFinishIntent")){
                onFinishIntent = extras.getParcelable("onFinishIntent");
            }
            if (extras.containsKey("type")){
                type = extras.getString("type");
            }
            if (extras.containsKey("userScore")){
                userScore = extras.getInt("userScore");
            }
            if (extras.containsKey("maxAttempts")){
                maxAttempts = extras.getInt("maxAttempts");
            }
            if (extras.containsKey("currentAttempt")){
                currentAttempt = extras.getInt("currentAttempt");
            }
            if (extras.containsKey("progress")){
                progress = extras.getInt("progress");
            }

        }
    }

    @Override
    public void initCompleted() {
        init();
        animationManager = new AnimationManager(getApplicationContext());
        final Drawable cross = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        cross.mutate().setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitle("");

        toolbar.setNavigationIcon(cross);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        finishTitle.setText(getContentTitle());
        finishSubtitle.setText(getSubTitle());

        // Factory methods are hooks; a subclass returning null removes the corresponding section
        // from the screen.
        middleWrapperView = getMiddleView();
        if (middleWrapperView != null) {
            middleWrapper.addView(middleWrapperView);
        }

        bottomWrapperView = getBottomView();
        if (bottomWrapperView != null) {
            bottomWrapper.addView(bottomWrapperView);
        }
        // Hides the loading indicator before the entrance animation starts.
        hideLoading();
        onContentStart();
    }

    protected View getMiddleView(){
        if (type != null && type.equals("EVALUATION")) {
            return new GradeLayout(this);
        } else {
            return new ImageLayout(this);
        }
    }

    protected View getBottomView() {
        // No bottom bar when there is no next screen, no retry, and the task is already complete
        // (progress at least 100).
        if (!canGoNext() && !canRetry() && getContentTask().getProgress() >= 100) {
            return null;
        }

        return new BottomItemLayout(this);
    }

    @Override
    public void onContentStart() {
        finishTitle.setVisibility(View.INVISIBLE);
        finishSubtitle.setVisibility(View.INVISIBLE);
        // In both branches the message starts invisible; only when hasFinishMsg() is true is its
        // text filled, for the later fade-in.
        if (hasFinishMsg()){
            finishMsg.setVisibility(View.INVISIBLE);
            finishMsg.setText(getFinishMsg());
        } else {
            finishMsg.setVisibility(View.INVISIBLE);
        }

        if (hasStars()) {
            starsLayout.setVisibility(View.INVISIBLE);
            // Stars fill by score out of 100: userScore 65 gives 6.5, so stars one and two are
            // solid and star three stays empty.
            final double grade = userScore / 10.0;
            if (grade >= 3) {
                starOne.setImageResource(R.drawable.icone_estrela_solido);
            }
            if (grade >= 6) {
                starTwo.setImageResource(R.drawable.icone_estrela_solido);
            }
            if (grade >= 9) {
                starThree.setImageResource(R.drawable.icone_estrela_solido);
            }
        } else {
            // GONE rather than INVISIBLE, so an unstarred screen takes no space for the stars row.
            starsLayout.setVisibility(View.GONE);
        }

        progressWrapper.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        // Wrappers with content start INVISIBLE to keep their space for the animation; empty ones
        // become GONE.
        if (middleWrapperView != null) {
            middleWrapper.setVisibility(View.INVISIBLE);
        } else {
            middleWrapper.setVisibility(View.GONE);
        }

        if (bottomWrapperView != null) {
            bottomWrapper.setVisibility(View.INVISIBLE);
        } else {
            bottomWrapper.setVisibility(View.GONE);
        }

        onContentAnimate();
    }

    @Override
    public void onContentAnimate() {
        final List<AnimateContent> list = new ArrayList<>();
        list.add(new AnimateContentBase(finishTitle));
        list.add(new AnimateContentBase(finishSubtitle));
        // The third step animates the progress bar's "value" property up to getProgress() and,
        // only when that animator ends, starts a second sequence with the image, middle view,
        // optional stars, optional message and optional bottom bar.
        list.add(new AnimateContentBase(progressWrapper, progressBar) {
            @Override
            public Observable<Boolean> onAnimationFinished() {
                final PublishSubject<Boolean> combinedSubject = PublishSubject.create();
                ObjectAnimator animation = ObjectAnimator.ofFloat(progressBar, "value", getProgress());
                // A zero progress skips the one-second fill and goes straight to the second
                // sequence.
                animation.setDuration(getProgress() > 0 ? 1000 : 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.addListener(new AnimatorListenerBase() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        List<AnimateContent> progressList = new ArrayList<>();
                        if (hasStars()) {
                            progressList.add(new AnimateContentBase(progressImage, middleWrapper, starsLayout));
                        } else {
                            progressList.add(new AnimateContentBase(progressImage, middleWrapper));
                        }
                        if (hasFinishMsg()) {
                            progressList.add(new AnimateContentBase(finishMsg));
                        }
                        if (bottomWrapperView != null) {
                            progressList.add(new AnimateContentBase(bottomWrapper));
                        }
                        animationManager.startAnimation(progressList);
                    }
                });
                animation.start();
                // The subject emits and completes as soon as the animator starts, without waiting
                // for the bar to fill.
                combinedSubject.onNext(true);
                combinedSubject.onCompleted();
                return combinedSubject;
            }

        });

        // The first sequence starts 250 ms after the views are hidden.
        new Handler().postDelayed(() -> {
            animationManager.startAnimation(list);
        }, 250);
    }

    public boolean hasFinishMsg(){
        // A finite attempt limit (non-zero maxAttempts) turns on the "tries left" message built
        // from currentAttempt and maxAttempts.
        return maxAttempts != 0;
    }

    public boolean hasStars() {
        // Hook for subclasses; the base item screen never shows stars.
        return false;
    }

    public Spanned getFinishMsg(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(getString(R.string.tries_left, currentAttempt, maxAttempts), Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(getString(R.string.tries_left, currentAttempt, maxAttempts));
        }
    }

    public int getProgress() {
        // Evaluations show the score on the progress bar; other content shows its completion
        // progress.
        if (type != null && type.equals("EVALUATION")) {
            return userScore;
        }
        return progress;
    }

    public String getContentTitle() {
        return getString(R.string.finish_title, name);
    }

    public Spanned getSubTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Any progress under 100 selects the failure text; Html.fromHtml with legacy mode is
            // used from Android N, the one-argument form before it.
            if (progress < 100) {
                return Html.fromHtml(getString(R.string.item_finished_failed), Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(getString(R.string.finish_item_msg), Html.FROM_HTML_MODE_LEGACY);
            }
        } else {
            if (progress < 100) {
                return Html.fromHtml(getString(R.string.item_finished_failed));
            } else {
                return Html.fromHtml(getString(R.string.finish_item_msg));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int menu_name_count = menu.size();
        for (int i = 0; i < menu_name_count; i++)
            menu.getItem(i).getIcon().setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);

        return true;
    }

    public String getActionButtonText(){
        // Offers "try again" only while incomplete and under the limit: progress 80 on attempt 1
        // of 3 gives try again, attempt 3 of 3 gives continue; with maxAttempts 0 and attempt 0 it
        // also gives continue.
        if (progress < 100 && currentAttempt < maxAttempts) {
            return getString(R.string.try_again);
        } else {
            return getString(R.string.continue_course);
        }
    }

    public void performActionButtonClick() {
        // Starts the follow-up screen when one was supplied; in either case this screen closes.
        if (onFinishIntent != null) {
            startActivity(onFinishIntent);
            finish();
        } else {
            finish();
        }
    }

    public int getUserScore() {
        return userScore;
    }

    public int getContentId(){
        return contentId;
    }

    public String getName(){
        return name;
    }

    public Content getContent(){
        return ContextInfo.getInstance().getContentManager().getContentById(contentId);
    }

    public ContentTask getContentTask(){
        // contentTaskId is looked up through the same content manager and cast to ContentTask.
        return (ContentTask) ContextInfo.getInstance().getContentManager().getContentById(contentTaskId);
    }

    public void retry(){
        final Content content =  getContent();
        // Reopens the content's own renderer for the same task, then closes this screen so back
        // does not return here.
        startActivity(content.getRenderer(this, getContentTask()));
        finish();
    }

    public boolean canRetry(){
        final Content content = getContent();
        // Retry is offered only for evaluations at exactly 100 progress, with either no limit
        // (maxAttempts 0) or attempts remaining.
        if (content != null && content instanceof ContentEvaluation) {
            if (progress == 100 && (maxAttempts == 0 || currentAttempt < maxAttempts)) {
                return true;
            }
        }
        return false;
    }

    public boolean canGoNext(){
        return onFinishIntent != null;
    }

    public void onGoToList() {
        // Goes to the task's details screen and closes this one.
        startActivity(ContentUtils.getDetailsIntent(this, getContentTask(), null));
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DrarorenB2cApplication.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onSyncCompleted(SyncEvent syncEvent) {
        // Ignores failed syncs and any sync arriving while the activity is already finishing.
        if (!isFinishing() && syncEvent.isOk()) {
            checkSync();
        }
    }

    public void showLoading(){
        progressBarView.showProgressBar();
    }

    public void hideLoading(){
        progressBarView.hideProgressBar();
    }

}

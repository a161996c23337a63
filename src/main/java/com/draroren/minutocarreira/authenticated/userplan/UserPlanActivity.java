/*
 * Shows the user's current access plan, filling a title and a description from the plan held by
 * the signed-in user. The plan text is re-read on each resume, and both branches of the freemium
 * check currently set the same fields. Every exit, whether the continue button, toolbar navigation
 * or an OK result from a child screen, goes through the overridden finish(). That method either
 * launches a follow-up Intent the caller supplied or returns RESULT_OK. The activity listens for
 * sync events only while started.
 */
package com.draroren.minutocarreira.authenticated.userplan;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contentsync.SyncEvent;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.flavor.FlavorManager;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.DrarorenB2cApplication;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.utils.UiUtils;

public class UserPlanActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult. USER_PLAN_ACTIVITY_TAG is not read anywhere in
     * this class.
     */
    public static final int USER_PLAN_ACTIVITY_TAG = 58482;
    public static final int PAYMENT_WALL_ACTIVITY_TAG = 58889;
    public static final int COMPLETE_REGISTRATION_ACTIVITY_TAG = 58890;

    /**
     * Key for an optional Parcelable Intent that finish() starts in place of returning a result.
     */
    public static final String EXTRA_FINISH_INTENT = "EXTRA_FINISH_INTENT";

    private Button continueButton;
    private ImageView backgroundImage;

    private AppCompatTextView userPlanTitle;
    private AppCompatTextView userPlanAdvantages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_plan);
        super.onCreate(savedInstanceState);
        initViews();
        initToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so the text reflects whatever plan
        // the user holds when the screen comes back to the front.
        boolean isFreemium = (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM));
        onShowCorrectLayout(isFreemium);
    }

    @Override
    public void setOverridePendingTransition() {
        // Passing 0 for both arguments turns off the enter and exit animation for this transition.
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void initCompleted() {

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        // The Up affordance is disabled above, but a navigation click still closes the screen
        // through finish(), so EXTRA_FINISH_INTENT is honoured.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initViews() {
        continueButton = findViewById(R.id.continue_btn);
        backgroundImage = findViewById(R.id.background_view);

        userPlanTitle = findViewById(R.id.user_plan_title);
        userPlanAdvantages = findViewById(R.id.user_plan_advantages);

        // Goes through the overridden finish(), like every other exit path.
        continueButton.setOnClickListener(view -> finish());

        ((FlavorManager) ContextInfo.getInstance().getFlavorManager()).setUseTheme(true);
        // setting continue button
        UiUtils.setCustomButtonShape(continueButton, ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()),
                (int) getResources().getDimension(R.dimen.default_corner));

        // The background starts 100 ms after setup and fades its alpha from 0 to 1 over 300 ms.
        getHandler().postDelayed(() -> {
            backgroundImage.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(backgroundImage, View.ALPHA, 0, 1).setDuration(300).start();
        }, 100);

    }

    protected void onShowCorrectLayout(boolean isFreemium) {
        // A non-freemium plan (isFreemium == false) takes the premium branch.
        if (!isFreemium) {
            onShowPremiumLayout();
        } else {
            onShowFreemiumLayout();
        }
    }

    private void onShowPremiumLayout() {
        String typePlan = ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getDisplayName();
        // The plan's display name is substituted into the title resource, and the result is parsed
        // as HTML so any markup in the string is rendered.
        userPlanTitle.setText(Html.fromHtml(getString(R.string.user_plan_title, typePlan)));
        userPlanAdvantages.setText(((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getDescription());
    }

    private void onShowFreemiumLayout() {
        String typePlan = ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getDisplayName();
        userPlanTitle.setText(Html.fromHtml(getString(R.string.user_plan_title, typePlan)));
        userPlanAdvantages.setText(((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getDescription());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For all three request codes, only RESULT_OK closes this screen. Any other result, or an
        // unlisted code, leaves it open.
        switch (requestCode) {
            case PaymentWallActivity.RESTORE_ACTIVITY_TAG:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case PAYMENT_WALL_ACTIVITY_TAG:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case COMPLETE_REGISTRATION_ACTIVITY_TAG:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void finish() {
        // The Intent is started only when the extra exists and is non-null. Otherwise RESULT_OK
        // goes back to the caller. In both cases the activity then closes with a fade.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_FINISH_INTENT)
                && getIntent().getParcelableExtra(EXTRA_FINISH_INTENT) != null) {
            startActivity(getIntent().getParcelableExtra(EXTRA_FINISH_INTENT));
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so sync events arrive only while
        // the activity is started.
        DrarorenB2cApplication.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DrarorenB2cApplication.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onSyncCompleted(final SyncEvent event) {
        // Failed syncs, and events that arrive while the activity is already finishing, are
        // ignored.
        if (!isFinishing() && event.isOk()) {
            checkSync();
        }
    }

}

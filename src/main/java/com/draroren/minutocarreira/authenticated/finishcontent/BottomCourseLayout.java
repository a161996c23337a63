/*
 * Bottom panel on a course's finish screen offering rating, a certificate, a see-more link and,
 * once the course is complete, a return to its content list. Actions read the current content
 * through the host's content id, so the host must be a FinishItemActivity; certificate parts also
 * cast it to FinishCourseActivity. A certificate request runs as a chain: pending content is
 * synced, a user with an empty name is sent to profile editing, the server is asked for the
 * certificate, its file is downloaded, and a download event opens CertificateActivity with the
 * local path.
 */
package com.draroren.minutocarreira.authenticated.finishcontent;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.download.DownloadItem;
import com.draroren.content.base.model.CertificateModel;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.model.FileModel;
import com.draroren.content.base.repository.Repository;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.content.base.utils.DateUtils;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.settings.ProfileEditActivity;
import com.draroren.minutocarreira.custom.ApplicationPolicy;
import com.draroren.minutocarreira.custom.RateManager;
import com.draroren.minutocarreira.initializer.inapp.InAppModel;
import com.draroren.minutocarreira.utils.ContentUtils;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class BottomCourseLayout extends LinearLayout {

    /**
     * Request code passed with the paywall intent opened from onError, so its result can be told
     * apart from other requests.
     */
    public final static int OFFER_SUBSCRIPTION_ACTIVITY_TAG = 58288;

    protected AppCompatTextView certificateHash;
    protected AppCompatTextView finishDateText;
    protected AppCompatButton certificateButton;
    protected AppCompatButton rateButton;
    protected AppCompatButton seeMoreButton;
    protected AppCompatButton contentListButton;
    
    /**
     * Listener on download events for the certificate file. Null or unsubscribed means none is
     * active, which lets initSubscription avoid registering twice.
     */
    private Subscription subscription = null;

    public BottomCourseLayout(Context context) {
        super(context);
        initialize();
    }

    public BottomCourseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BottomCourseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public BottomCourseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Called from every constructor, so the views exist before any click. For a ContentTask the
     * content-list button shows only at progress 100, so a course at 99 hides it. Other content
     * types keep the visibility declared in the layout.
     */
    protected void initialize() {
        View v = inflate(getContext(), R.layout.view_bottom_course, this);
        injectViews(v);

        Content content = ContextInfo.getInstance().getContentManager().getContentById(((FinishItemActivity)getContext()).getContentId());
        if (content instanceof ContentTask){
            if (content.getProgress() == 100)
                contentListButton.setVisibility(VISIBLE);
            else
                contentListButton.setVisibility(GONE);
        }

    }


    /**
     * v is this layout itself, since inflate with a root returns that root, so findViewById on
     * this finds the same views. Listeners are wired before handleCertificateLayout fills the
     * texts.
     */
    private void injectViews(View v) {

        certificateButton = (AppCompatButton)findViewById(R.id.certificate_button);
        rateButton = (AppCompatButton)findViewById(R.id.rate_button);
        seeMoreButton = (AppCompatButton)findViewById(R.id.see_more_button);
        contentListButton = (AppCompatButton)findViewById(R.id.content_list_button);
        certificateHash = (AppCompatTextView)findViewById(R.id.certificate_hash);
        finishDateText = (AppCompatTextView)findViewById(R.id.finish_date_text);

        rateButton.setOnClickListener(view -> rateButtonClick());
        certificateButton.setOnClickListener(view -> certificateButtonClick());
        seeMoreButton.setOnClickListener(view -> seeMoreAboutClick());
        contentListButton.setOnClickListener(view -> contentListClick());

        handleCertificateLayout();
    }

    /**
     * Fills the finish-date and certificate-hash texts only for a ContentTask that has a finish
     * date; otherwise the texts keep their layout defaults. A non-empty metadata string selects
     * the format that includes it. onSync runs this again after a successful sync so the texts
     * reflect the synced content.
     */
    private void handleCertificateLayout() {
        Content content = ContextInfo.getInstance().getContentManager().getContentById(((FinishItemActivity)getContext()).getContentId());

        if (!(content instanceof ContentTask))
            return;

        if (content.getFinishDate() == null){
            return;
        }

        if (!TextUtils.isEmpty(content.getMetadata()))
            finishDateText.setText(getContext().getString(R.string.certificate_finish_date_with_metadata,
                    DateUtils.getDateFormatAsString(content.getFinishDate()),
                    content.getMetadata()));
        else
            finishDateText.setText(getContext().getString(R.string.certificate_finish_date,
                    DateUtils.getDateFormatAsString(content.getFinishDate())));
        // This cast needs the host to be a FinishCourseActivity, a narrower type than the
        // FinishItemActivity used above.
        certificateHash.setText(((FinishCourseActivity)getContext()).getCertificateHash());
    }

    /**
     * The method is synchronized and checks for null, so two certificate responses cannot register
     * two listeners. While a listener is still active it is kept, and the filePath it captured
     * stays in use.
     */
    public synchronized void initSubscription(final String filePath) {
        if (subscription == null || subscription.isUnsubscribed())
            subscription = ContextInfo.getInstance().getDownloadManager().getDownloadEventPublisher()
                    .filter(downloadEvent -> (downloadEvent.getContentId() == DownloadItem.ITEM_CONTENT_ID))
                    .subscribe(downloadEvent -> {
                        // On completion the listener removes itself, so a later request registers
                        // a fresh one. On error it stays subscribed and only shows a toast and
                        // hides the loading indicator.
                        if (downloadEvent.isFinished()){
                            ((FinishItemActivity)getContext()).hideLoading();
                            Intent in = new Intent(getContext(), CertificateActivity.class);
                            in.putExtra("certificatePath", filePath);
                            ((FinishItemActivity)getContext()).startActivity(in);
                            subscription.unsubscribe();
                            subscription = null;
                        } else if (downloadEvent.isHasError()){
                            Toast.makeText(getContext(), R.string.error_default, Toast.LENGTH_LONG).show();
                            ((FinishItemActivity)getContext()).hideLoading();
                        }
                    });
    }

    /**
     * Only ContentTask content can be rated; the callback passed to RateManager does nothing.
     */
    protected void rateButtonClick() {
        if (!(((FinishItemActivity)getContext()).getContent() instanceof ContentTask))
            return;

        RateManager.handleRate((FinishItemActivity)getContext(), (ContentTask)((FinishItemActivity)getContext()).getContent(), () -> {});
    }

    /**
     * Only a ContentTask has a task id to request a certificate for; for other content types the
     * button does nothing.
     */
    protected void certificateButtonClick() {
        Content content = ContextInfo.getInstance().getContentManager().getContentById(((FinishItemActivity)getContext()).getContentId());
        if (!(content instanceof ContentTask))
            return;

        send(((ContentTask)content).getTaskId());
    }

    protected void seeMoreAboutClick() {
        Content content = ContextInfo.getInstance().getContentManager().getContentById(((FinishItemActivity)getContext()).getContentId());

        ApplicationPolicy.seeMoreClick(((FinishItemActivity)getContext()), content);
    }

    /**
     * Opens the course details screen and finishes this activity, so Back does not return to the
     * finish screen.
     */
    protected void contentListClick() {
        Content content = ContextInfo.getInstance().getContentManager().getContentById(((FinishItemActivity)getContext()).getContentId());
        if (!(content instanceof ContentTask))
            return;

        Intent courseDetailsIntent = ContentUtils.getDetailsIntent(getContext(), (ContentTask)content, null);
        ((FinishItemActivity)getContext()).startActivity(courseDetailsIntent);
        ((FinishItemActivity)getContext()).finish();
    }

    /**
     * Shows loading first; the download listener, onSync and onError hide it again. If no content
     * is waiting to sync, the name check decides between profile editing and the certificate
     * request.
     */
    protected void send(final int taskId) {
        ((FinishItemActivity)getContext()).showLoading();
        List contentList = ContextInfo.getInstance().getContentManager().getContentsToSync();
        if (contentList == null || contentList.isEmpty())
        {
            // A certificate needs the user's name; ask for it first
            if (TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getName()))
            {
                Intent in = new Intent(getContext(), ProfileEditActivity.class);
                ((FinishCourseActivity)getContext()).startActivityForResult(in, FinishCourseActivity.EDIT_PROFILE_ACTIVITY_TAG);
            }
            else
                sendCertificate(taskId);
        } else {
            // With contents still waiting to sync, the sync runs first, and onSync continues to
            // the certificate request only if the sync reports success.
            ContextInfo.getInstance().getSyncManager().sync().subscribe(onSync(taskId), onError());
        }
    }

    /**
     * Asks the server for this task's certificate with the user's token. A returned model goes to
     * onSubscribe, and failures go to onError.
     */
    private void sendCertificate(int taskId) {
        Repository.with().forBase().sendCertificate(ContextInfo.getInstance().getUserManager().getUser().getToken(), taskId).subscribe(
                onSubscribe(),
                onError()
        );
    }

    /**
     * true refreshes the finish texts and sends the request directly; false ends the chain with a
     * failure toast.
     */
    private Action1<Boolean> onSync(final int taskId) {
        return isSynced -> {
            if (isSynced) {
                handleCertificateLayout();
                sendCertificate(taskId);
            } else {
                Toast.makeText(getContext(), R.string.certificate_send_failed, Toast.LENGTH_SHORT).show();
                ((FinishItemActivity)getContext()).hideLoading();
            }
        };
    }

    private Action1<CertificateModel> onSubscribe() {
        return certificateModel -> {
            if (certificateModel != null) {
                String fileUrl = certificateModel.getDownloadLink();
                // The local path joins the assets folder and a file name derived from the download
                // URL. CertificateActivity receives this same path.
                String filePath = ContextInfo.getInstance().getFileManager().getAssetsPath()+ FileModel.getFileNameWithExtensionFromUrl(fileUrl);
                // The listener is registered before the download is queued, so a finish event that
                // fires quickly is not missed.
                initSubscription(filePath);
                ContextInfo.getInstance().getDownloadManager().addItem(fileUrl);
            }
        };
    }

    /**
     * Starts from the generic send-failed message and replaces it by error kind: content not found
     * or not finished, an invalid subscription, or no network. A missing subscription instead
     * opens the paywall for a result and returns without a toast. Loading is hidden in every case.
     */
    private Action1<Throwable> onError() {
        return throwable -> {
            ((FinishItemActivity)getContext()).hideLoading();
            String messageError = getContext().getString(R.string.certificate_send_failed);
            if (throwable != null){
                if (throwable instanceof ServicesErrorException){
                    ServicesErrorException servicesErrorException = (ServicesErrorException) throwable;
                    switch (servicesErrorException.getErrorDetail()){
                        case CONTENT_NOT_FOUND:
                            messageError = getContext().getString(R.string.error_content_not_found);
                            break;
                        case CONTENT_NOT_FINISHED:
                            messageError = getContext().getString(R.string.error_content_not_finished);
                            break;
                        default:
                            // Only service errors outside the two named detail cases reach these
                            // string checks; any other detail keeps the generic message.
                            if (servicesErrorException.getErrorDetailString() != null)
                            {
                                if (servicesErrorException.getErrorDetailString().equals("Subscription.DOES_NOT_EXISTS")) {
                                    Intent in = InAppModel.getPaymentWallActivity(getContext(), null);
                                    ((Activity)getContext()).startActivityForResult(in, OFFER_SUBSCRIPTION_ACTIVITY_TAG);
                                    return;
                                }
                                else if (servicesErrorException.getErrorDetailString().equals("Subscription.INVALID_STATUS"))
                                {
                                    messageError = getContext().getString(R.string.certificate_error_subscription_invalid);
                                }
                            }
                    }
                } else if (throwable instanceof NetworkErrorException){
                    messageError = getContext().getString(R.string.error_no_internet);
                }
            }
            Toast.makeText(getContext(), messageError, Toast.LENGTH_LONG).show();
        };
    }
}

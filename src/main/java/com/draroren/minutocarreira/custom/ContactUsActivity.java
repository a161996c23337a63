/*
 * A contact form screen. It pre-fills the signed-in user's name and e-mail, and it submits name,
 * e-mail and message through the contact-us repository with the user's token. A progress bar
 * covers the request. Success shows a toast and closes the screen with a fade. An error shows a
 * toast and leaves the form open so the user can send again.
 */
package com.draroren.minutocarreira.custom;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.contextuserb2c.model.User;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.repository.Repository;
import com.draroren.minutocarreira.utils.ProgressBarView;

import java.util.Objects;

import rx.functions.Action1;

public class ContactUsActivity extends BaseActivity {
    private AppCompatTextView send;
    private AppCompatEditText editTextName;
    private AppCompatEditText editTextMail;
    private AppCompatEditText editTextDescription;
    private ProgressBarView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and view fields are bound before the base onCreate runs. This way progressBar
        // and the text fields are already set whenever initCompleted runs later.
        initViews();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initCompleted() {
        // The progress bar starts hidden. Then the toolbar, the send wiring and the pre-fill are
        // set up, in that order.
        progressBar.hideProgressBar();
        initToolbar();
        configValidationPolicy();
        configInfo();
    }

    private void configInfo() {
        // Each field is filled only when the stored value is non-empty. The stored name and e-mail
        // are decrypted with the security manager before display.
        if (!TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getName())) {
            String name = ContextInfo.getInstance().getSecurityManager().decryptAsymData(((User) ContextInfo.getInstance().getUserManager().getUser()).getName());
            editTextName.setText(name);
        }

        if (!TextUtils.isEmpty(((User) ContextInfo.getInstance().getUserManager().getUser()).getEmail())) {
            String email = ContextInfo.getInstance().getSecurityManager().decryptAsymData(((User) ContextInfo.getInstance().getUserManager().getUser()).getEmail());
            editTextMail.setText(email);
        }
    }

    @Override
    public void finish() {
        // The fade transition is applied on every finish, including the toolbar close button and
        // the close after a successful send.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void configValidationPolicy() {
        // The callback reads the three fields when it runs and passes their text to sendContactUs.
        // ValidationPolicy decides when the send view triggers it. requireNonNull throws if an
        // edit text returns null text.
        ValidationPolicy.validateContactUs(
                editTextName,
                editTextMail,
                editTextDescription,
                this.send,
                () -> sendContactUs(
                        Objects.requireNonNull(editTextName.getText()).toString(),
                        Objects.requireNonNull(editTextMail.getText()).toString(),
                        Objects.requireNonNull(editTextDescription.getText()).toString()
                        )
                );
    }

    private void sendContactUs(String name, String mail, String description) {
        // The progress bar is shown before the request and hidden again in both the success and
        // the error callback.
        progressBar.showProgressBar();
        Repository.with().forContactUs().contactUs(ContextInfo.getInstance().getUserManager().getUser().getToken(), name, mail, description).subscribe(
                saveContactUsOnSuccess(),
                saveContactUsOnError()
        );
    }

    private Action1<? super Boolean> saveContactUsOnSuccess() {
        return (Action1<Boolean>) success -> {
            // The isFinishing guard skips the toast and the close when the activity is already
            // finishing. Any emitted value, true or false, takes this success path.
            if (!isFinishing()) {
                Toast.makeText(this, R.string.contact_us_success, Toast.LENGTH_LONG).show();
                progressBar.hideProgressBar();
                finish();
            }
        };
    }

    private Action1<Throwable> saveContactUsOnError() {
        return (Action1<Throwable>) e -> {
            // On error the screen stays open with the user's input kept, so the user can retry.
            if (!isFinishing()) {
                Toast.makeText(this, getString(R.string.contact_us_error), Toast.LENGTH_LONG).show();
                progressBar.hideProgressBar();
            }
        };
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable close = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        if (close != null) {
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same resource.
            close.mutate();
            ImageUtil.setColorFilter(close, ContextCompat.getColor(this, R.color.default_tertiary_color));
            toolbar.setNavigationIcon(close);
        }
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        toolbar.setNavigationOnClickListener(view -> ContactUsActivity.this.finish());
    }

    private void initViews() {
        // The content view must be set before findViewById can find these views.
        setContentView(R.layout.activity_contact_us);
        send = findViewById(R.id.send);

        editTextName = findViewById(R.id.edittext_name);
        editTextMail = findViewById(R.id.edittext_mail);
        editTextDescription = findViewById(R.id.edittext_msg);
        progressBar = findViewById(R.id.progress_bar);
    }
}

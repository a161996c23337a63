package com.draroren.content.base.interfaces;

import android.content.Context;
import android.content.Intent;

import com.draroren.content.base.base.BaseInApp;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.model.Content;

import java.util.List;

/**
 * In-app products received by sync and the access gate for contents; T is the app's in-app item
 * subtype.
 */
public interface InAppInterface<T extends BaseInApp> {

    /**
     * The item with the given product code, or null.
     */
    T getInApp(String code);

    /**
     * Replaces the stored items; null leaves them untouched.
     */
    void setInAppList(List<T> items);

    /**
     * The result tells whether an item with that id was removed.
     */
    boolean deleteInApp(int id);

    /**
     * The stored items, as the last non-null setInAppList left them. DownloadManager passes
     * whatever user it holds to canUserOpenContent, which may be null.
     */
    List<T> getInAppList();

    void clearDatabase();

    /**
     * Whether the user's plan lets them open the content.
     */
    boolean canUserOpenContent(BaseUser user, Content content);

    /**
     * The intent that shows the payment wall (or a notice when the plan cannot be changed);
     * intent is what should open once the user has paid. May return null.
     */
    Intent showPaymentWall(Context context, Intent intent);
}

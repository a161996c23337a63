package com.draroren.minutocarreira.authenticated.paymentwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.draroren.contextinapp.model.InAppItem;
import com.draroren.minutocarreira.initializer.ui.StartBaseActivity;

import java.util.List;

/**
 * Base row view of the in-app lists (payment wall and trial login). The adapter sets the three
 * flavor colours before {@link #setItem(List)}; a tap on an item starts the purchase through the
 * hosting screen.
 */
public abstract class InAppBaseListItemView extends RelativeLayout {
    /**
     * All three colours default to 0, which InAppListItemView treats as not set and leaves the
     * layout's colours in place.
     */
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;

    public InAppBaseListItemView(Context context) {
        super(context);
    }

    public InAppBaseListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InAppBaseListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the items of one page (the payment wall groups items under a key; the trial screen
     * binds one item per row).
     */
    public abstract void setItem(List<InAppItem> items);

    /**
     * Hands the chosen item to the hosting screen, which buys it through the store or opens the
     * carrier subscription; any other host ignores the tap.
     */
    protected void subscribe(final InAppItem item) {
        // A null item makes the tap do nothing.
        if (item == null) {
            return;
        }
        final Context context = getContext();
        // Only the view's own Context is checked. A view built with a wrapping context matches
        // neither host, and the tap is ignored.
        if (context instanceof PaymentWallActivity) {
            ((PaymentWallActivity) context).subscribe(item);
        } else if (context instanceof StartBaseActivity) {
            ((StartBaseActivity) context).subscribe(item);
        }
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * The colours are read while binding, so they must be set before setItem to take effect.
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    public void setTertiaryColor(int tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
    }
}

/*
 * Builds one page of purchase rows inside a container that is inflated once per view. setItem
 * clears the container and inflates one row per item, and bindItem fills each row from the item
 * and from the in-app manager, applying the three colours stored in the base class. showDetails
 * and the colours are read only while rows are bound, so they must be set before setItem; the
 * adapter does this in that order. A colour of zero counts as unset and leaves the layout's own
 * colour. Each button forwards its own item to the base class's subscribe.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.UiUtils;

import java.util.List;

/**
 * One page of in-app items: for each item its image, name, description, price and a button whose
 * text is the trial offer ("1 semana grátis") or "Assine agora". Pressing the button subscribes.
 * With details hidden (the trial screen shows name and description itself) only price and button
 * remain.
 */
public class InAppListItemView extends InAppBaseListItemView {

    protected LinearLayout itemsContainer;
    /**
     * Read only in bindItem, so a change affects only rows bound afterwards.
     */
    private boolean showDetails = true;

    public InAppListItemView(Context context) {
        super(context);
        initialize();
    }

    public InAppListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public InAppListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // The recycler gives the row its width; the page takes its content's height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.view_inapp_list_item, this);
        itemsContainer = findViewById(R.id.inapp_items_container);
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    @Override
    public void setItem(List<InAppItem> items) {
        // Clearing first stops a recycled view from keeping the previous binding's rows; null
        // leaves the page empty.
        itemsContainer.removeAllViews();
        if (items == null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (InAppItem item : items) {
            // Inflated against the container without attaching, so the container's layout params
            // apply and addView adds the row exactly once.
            final View row = inflater.inflate(R.layout.view_inapp_item, itemsContainer, false);
            bindItem(row, item);
            itemsContainer.addView(row);
        }
    }

    protected void bindItem(final View row, final InAppItem item) {
        final ImageView image = row.findViewById(R.id.inapp_item_image);
        final TextView name = row.findViewById(R.id.inapp_item_name);
        final TextView description = row.findViewById(R.id.inapp_item_description);
        final TextView price = row.findViewById(R.id.inapp_item_price);
        final AppCompatButton button = row.findViewById(R.id.inapp_item_button);

        // Price text and button label both come from this manager.
        final InAppManager inAppManager = (InAppManager) ContextInfo.getInstance().getInAppManager();

        // Zero means no flavor colour was given, so the row keeps the layout's text colours.
        if (getTertiaryColor() != 0) {
            name.setTextColor(getTertiaryColor());
            description.setTextColor(getTertiaryColor());
            price.setTextColor(getTertiaryColor());
        }

        if (showDetails) {
            name.setText(item.getName());
            if (!TextUtils.isEmpty(item.getDesc())) {
                // Literal backslash-n sequences in the description become line breaks.
                description.setText(item.getDesc().replaceAll("\\\\n", "\n"));
            } else {
                description.setVisibility(GONE);
            }
            // The image is made visible only here, when the item has an image address.
            if (!TextUtils.isEmpty(item.getImage())) {
                image.setVisibility(VISIBLE);
                ImageLoader.loadImageAsync(getContext(), item.getImage(),
                        R.drawable.placeholder_conteudo_generico,
                        R.drawable.placeholder_sem_imagem, new DrarorenB2cTarget() {
                            @Override
                            protected void onLoadStart(Drawable placeholder) {
                                image.setImageDrawable(placeholder);
                            }

                            @Override
                            protected void onLoad(Drawable resource) {
                                image.setImageDrawable(resource);
                            }

                            @Override
                            protected void onLoadFail(Drawable placeholder) {
                                image.setImageDrawable(placeholder);
                            }
                        });
            }
        } else {
            name.setVisibility(GONE);
            description.setVisibility(GONE);
        }

        // Price and button label are set in both modes, which is all that remains with details
        // hidden.
        price.setText(inAppManager.getPriceAsString(item));
        button.setText(inAppManager.GetRenewPeriodAsString(item));

        // The button background is drawn from the primary colour, a darkened variant of it and the
        // default corner radius.
        if (getPrimaryColor() != 0) {
            UiUtils.setCustomButtonShape(button, getPrimaryColor(),
                    AppUtils.getDarkenColor(getPrimaryColor()),
                    (int) getResources().getDimension(R.dimen.default_corner));
        }
        if (getSecondaryColor() != 0) {
            button.setTextColor(getSecondaryColor());
        }

        // The lambda captures this row's item, so each button subscribes the item it shows.
        button.setOnClickListener(v -> subscribe(item));
    }
}

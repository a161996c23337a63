/*
 * Shows a list of StoreModel items in a RecyclerView, each drawn with one of two row layouts
 * chosen by the item's PaymentwallStoreType. getItemViewType hands the enum ordinal to
 * RecyclerView, and onCreateViewHolder turns that ordinal back into the enum to inflate the
 * matching layout and holder. onBindViewHolder then fills the holder and installs a touch listener
 * that forwards a finished press to the item's listener. The adapter keeps the caller's list by
 * reference and reads it on every call.
 */
package com.draroren.minutocarreira.authenticated.paymentwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing items, shared by reference with the caller; adapter positions index straight into
     * this list.
     */
    private ArrayList<StoreModel> mData;
    /**
     * Used only as the context for image loading; layout inflation uses the parent's context
     * instead.
     */
    private Context mContext;

    public StoreAdapter(ArrayList<StoreModel> data, Context context) {

        mData = data;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal ties view types to enum order: STORE is 0 and SUBSCRIBED is 1, and
        // onCreateViewHolder decodes the same number through values(), so both sides stay
        // consistent if the enum is reordered.
        return mData.get(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Picks the layout from the viewType argument, which is the ordinal of the item type.
        switch (StoreModel.PaymentwallStoreType.values()[viewType]) {

            case STORE:

                // attachToRoot is false because RecyclerView adds the row itself; the parent is
                // passed so the layout params resolve against it.
                View storeView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_paymentwall_store, parent, false);

                return new StoreHolder(storeView);
            case SUBSCRIBED:

                View subscribedView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_paymentwall_subscribed, parent, false);

                return new SubscribedHolder(subscribedView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        // Switches on the item's type, the same value that chose the holder in onCreateViewHolder,
        // so each cast below receives the holder class it expects.
        switch (mData.get(pos).getType()) {

            case STORE: {

                final StoreHolder storeHolder = (StoreHolder) holder;

                storeHolder.mTextViewTitle.setText(mData.get(pos).getTitle());
                storeHolder.mTextViewContent.setText(mData.get(pos).getContent());

                // The icon loads asynchronously, and only a successful load sets the drawable; the
                // start and failure callbacks leave the view untouched, with the two placeholder
                // resources handed to ImageLoader.
                ImageLoader.loadImageAsync(mContext, mData.get(pos).getIconUrl(),
                        R.drawable.placeholder_conteudo_generico,
                        R.drawable.placeholder_sem_imagem, new DrarorenB2cTarget() {

                            @Override
                            protected void onLoadStart(Drawable drawable) {
                            }

                            @Override
                            protected void onLoad(Drawable drawable) {

                                storeHolder.mImageViewIcon.setImageDrawable(drawable);
                            }

                            @Override
                            protected void onLoadFail(Drawable drawable) {
                            }
                        });

                // The row handles raw touches: ACTION_DOWN marks it selected, ACTION_UP runs the
                // item's listener and clears the selection, and ACTION_CANCEL clears it without
                // running the listener. ACTION_CANCEL arrives, for example, when the list takes
                // over the gesture to scroll. Returning true consumes every event, which keeps the
                // rest of the gesture coming to this view.
                storeHolder.mRoot.setOnTouchListener((view, event) -> {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_UP:
                            mData.get(pos).getListener().onActionUp();

                            storeHolder.mRoot.setSelected(false);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            storeHolder.mRoot.setSelected(false);
                            break;

                        case MotionEvent.ACTION_DOWN:
                            storeHolder.mRoot.setSelected(true);
                            break;
                    }

                    return true;
                });
                break;
            }
            case SUBSCRIBED: {

                final SubscribedHolder subscribedHolder = (SubscribedHolder) holder;

                subscribedHolder.mTextViewTitle.setText(mData.get(pos).getTitle());

                // Same press handling as the store row: selected on down, listener plus deselect
                // on up, deselect only on cancel.
                subscribedHolder.mRoot.setOnTouchListener((view, event) -> {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_UP:
                            mData.get(pos).getListener().onActionUp();

                            subscribedHolder.mRoot.setSelected(false);

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            subscribedHolder.mRoot.setSelected(false);

                            break;

                        case MotionEvent.ACTION_DOWN:
                            subscribedHolder.mRoot.setSelected(true);

                            break;
                    }

                    return true;
                });

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the four views of a store row so binding skips repeated findViewById lookups.
     */
    class StoreHolder extends RecyclerView.ViewHolder {

        final RelativeLayout mRoot;
        final ImageView mImageViewIcon;
        final TextView mTextViewTitle;
        final TextView mTextViewContent;

        StoreHolder(View itemView) {
            super(itemView);

            mRoot = itemView.findViewById(R.id.item_paymentwall_store_relativelayout_root);
            mImageViewIcon = itemView.findViewById(R.id.item_paymentwall_store_imageview_icon);
            mTextViewTitle = itemView.findViewById(R.id.item_paymentwall_store_textview_title);
            mTextViewContent = itemView.findViewById(R.id.item_paymentwall_store_textview_content);
        }
    }

    /**
     * Holds only the root and title of a subscribed row; this layout has no icon or content text.
     */
    class SubscribedHolder extends RecyclerView.ViewHolder {

        final RelativeLayout mRoot;
        final TextView mTextViewTitle;

        SubscribedHolder(View itemView) {
            super(itemView);

            mRoot = itemView.findViewById(R.id.item_paymentwall_subscribed_relativelayout_root);
            mTextViewTitle = itemView.findViewById(R.id.item_paymentwall_subscribed_textview_title);
        }
    }
}

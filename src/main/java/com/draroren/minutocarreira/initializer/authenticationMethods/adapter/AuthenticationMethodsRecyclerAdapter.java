/*
 * Shows a mixed list in a RecyclerView. Each AuthenticationMethods element gets an
 * AuthenticationMethodsItemView row, and any other element gets an
 * AuthenticationMethodsMoreItemView row. getItemViewType maps the element's class to view type 0
 * or 1, onCreateViewHolder builds the matching view, and the holder's bind attaches touch and
 * click handlers to the row's R.id.root child. A click on a method row calls onLoginOptionClick
 * with that item, and a click on a List element calls onSubListClick. One lastClickTime field is
 * shared by every row, so a click within 500 ms of any earlier accepted click on any row is
 * dropped.
 */
package com.draroren.minutocarreira.initializer.authenticationMethods.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.initializer.authenticationMethods.ui.AuthenticationMethodsItemView;
import com.draroren.minutocarreira.initializer.authenticationMethods.ui.AuthenticationMethodsMoreItemView;

import java.util.List;

public class AuthenticationMethodsRecyclerAdapter extends RecyclerView.Adapter<AuthenticationMethodsRecyclerAdapter.LoginOptionsViewHolder> {

    /**
     * Debounce window in milliseconds, compared against differences of SystemClock.elapsedRealtime
     * values.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;

    private final Context context;
    /**
     * Holds AuthenticationMethods elements and possibly List elements, by reference, so refresh
     * changes the caller's list object.
     */
    private List<Object> values;
    private AuthenticationMethodsListener authenticationMethodsListener;
    /**
     * Time of the last accepted click, in elapsedRealtime milliseconds since boot; starts at 0 so
     * the first click passes.
     */
    private long lastClickTime = 0;

    public AuthenticationMethodsRecyclerAdapter(Context context, List<Object> values, AuthenticationMethodsListener authenticationMethodsListener) {
        this.context = context;
        this.values = values;
        this.authenticationMethodsListener = authenticationMethodsListener;
    }

    @Override
    public LoginOptionsViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // getItemViewType returns 0 only for AuthenticationMethods elements, and every other type
        // builds the 'more' row.
        if (viewType == 0) {
            return new LoginOptionsViewHolder(new AuthenticationMethodsItemView(context));
        }
        return new LoginOptionsViewHolder(new AuthenticationMethodsMoreItemView(context));
    }

    @Override
    public void onBindViewHolder(LoginOptionsViewHolder holder,
                                 int position) {
        // bind picks the click behaviour from the element's runtime class, not from the view type.
        holder.bind(values.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for [methodA, methodB, [methodC]] the types are 0, 0, 1.
        if (values.get(position) instanceof AuthenticationMethods) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the contents in place. Because data holds only AuthenticationMethods, no List
     * element remains afterwards, so the sublist row is gone after a refresh.
     */
    public void refresh(List<AuthenticationMethods> data) {
        values.clear();
        values.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Inner, non-static class, so its lambdas read and write the adapter's lastClickTime and
     * listener.
     */
    class LoginOptionsViewHolder extends RecyclerView.ViewHolder {

        public LoginOptionsViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Object item) {
            // Touch handling only toggles the selected state for press feedback. Returning false
            // leaves the event unconsumed, so the click listener set below still fires.
            itemView.findViewById(R.id.root).setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        itemView.setSelected(true);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL : {
                        // Cancel also clears the selection, so the row does not stay highlighted
                        // when a scroll takes over the gesture.
                        itemView.setSelected(false);
                        break;
                    }
                    case MotionEvent.ACTION_UP : {
                        itemView.setSelected(false);
                        break;
                    }
                }
                return false;
            });
            // The cast below relies on type 0 rows being AuthenticationMethodsItemView, which
            // holds because both this check and getItemViewType use instanceof
            // AuthenticationMethods.
            if (item instanceof AuthenticationMethods) {
                ((AuthenticationMethodsItemView) itemView).setItem((AuthenticationMethods) item);
                itemView.findViewById(R.id.root)
                        .setOnClickListener(view -> {
                            // Example: last accepted click at 10000 ms and a new click at 10300 ms
                            // gives 300 < 500, so the click is ignored; a click at 10600 gives 600
                            // and passes.
                            if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                                return;
                            }
                            // Updated only for accepted clicks, so rapid repeated taps do not keep
                            // extending the window.
                            lastClickTime = SystemClock.elapsedRealtime();
                            // With a null listener the click is only recorded for debouncing.
                            if (authenticationMethodsListener != null) {
                                authenticationMethodsListener.onLoginOptionClick((AuthenticationMethods) item);
                            }
                        });
            } else if (item instanceof List) {
                // A List element gets the 'more' view, and its click asks the listener to open the
                // sublist. An element of any other type gets no click handler.
                itemView.findViewById(R.id.root)
                        .setOnClickListener(view -> {
                            if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            authenticationMethodsListener.onSubListClick();
                        });
            }
        }
    }
}

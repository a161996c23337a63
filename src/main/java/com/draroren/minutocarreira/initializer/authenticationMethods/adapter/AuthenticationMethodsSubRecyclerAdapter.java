/*
 * Shows a list of AuthenticationMethods as AuthenticationMethodsSubItemView rows in a
 * RecyclerView, using one view type. Each bind fills in the row's name and puts a click listener
 * on the R.id.name view that forwards the item to onLoginOptionClick. Clicks are debounced with
 * one lastClickTime shared by all rows, which drops any click within 500 ms of the previous
 * accepted one.
 */
package com.draroren.minutocarreira.initializer.authenticationMethods.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.initializer.authenticationMethods.ui.AuthenticationMethodsSubItemView;

import java.util.List;

public class AuthenticationMethodsSubRecyclerAdapter extends RecyclerView.Adapter<AuthenticationMethodsSubRecyclerAdapter.LoginOptionsViewHolder> {

    /**
     * Same 500 ms debounce window as the top-level adapter, but tracked separately.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;

    private final Context context;
    /**
     * Kept by reference; refresh clears and refills this same object, and it must be non-null
     * because getItemCount calls size on it.
     */
    private List<AuthenticationMethods> values;
    private AuthenticationMethodsListener authenticationMethodsListener;
    private long lastClickTime = 0;

    public AuthenticationMethodsSubRecyclerAdapter(Context context, List<AuthenticationMethods> values, AuthenticationMethodsListener authenticationMethodsListener) {
        this.context = context;
        this.values = values;
        this.authenticationMethodsListener = authenticationMethodsListener;
    }

    @Override
    public LoginOptionsViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // The viewType argument is ignored, so every row is a sub item view.
        return new LoginOptionsViewHolder(new AuthenticationMethodsSubItemView(context));
    }

    @Override
    public void onBindViewHolder(LoginOptionsViewHolder holder,
                                 int position) {
        holder.bind(values.get(position));
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Clears and refills in place, then rebinds every row because no per-item change is computed.
     */
    public void refresh(List<AuthenticationMethods> data) {
        values.clear();
        values.addAll(data);
        notifyDataSetChanged();
    }

    class LoginOptionsViewHolder extends RecyclerView.ViewHolder {

        public LoginOptionsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The click target is the R.id.name view, not the whole row, so only taps on that view
         * count.
         */
        public void bind(AuthenticationMethods item) {
            ((AuthenticationMethodsSubItemView) itemView).setItem(item);
            itemView.findViewById(R.id.name).setOnClickListener(view -> {
                // Example: with an accepted click at 2000 ms, a tap at 2400 ms is dropped (400 <
                // 500) and one at 2500 ms passes (500 is not < 500).
                if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // With a null listener the click is only recorded for debouncing.
                if (authenticationMethodsListener != null) {
                    authenticationMethodsListener.onLoginOptionClick(item);
                }
            });
        }
    }
}

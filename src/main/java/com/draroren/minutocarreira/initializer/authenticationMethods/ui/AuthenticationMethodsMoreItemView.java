/*
 * Fixed row that inflates layout_authentication_modes_more_item into itself. It has no setter, so
 * its content comes only from the layout, and the adapter attaches its click handler to the
 * R.id.root child.
 */
package com.draroren.minutocarreira.initializer.authenticationMethods.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.minutocarreira.R;

public class AuthenticationMethodsMoreItemView extends RelativeLayout {

    private AppCompatTextView nameView;

    public AuthenticationMethodsMoreItemView(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        injectViews(inflate(this.getContext(),
                R.layout.layout_authentication_modes_more_item,
                this));
    }

    private void injectViews(View view) {
        this.nameView = view.findViewById(R.id.name);
    }
}

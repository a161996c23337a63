/*
 * A search card that sends the typed text to the search screen. Pressing the keyboard's search
 * action searches right away. Tapping the icon first focuses the empty field and opens the
 * keyboard, and searches on a later tap. doSearch then starts the search activity with the trimmed
 * query and hides the keyboard.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.explore;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityOptionsCompat;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.search.SearchActivity;

public class ExploreSearchListView extends RelativeLayout {

    protected ImageView icon;
    protected EditText name;
    protected ViewGroup root;

    public ExploreSearchListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        injectViews(inflate(getContext(), R.layout.layout_card_search, this));

        // Returning true consumes only the search action; other editor actions fall through to the
        // default handling.
        name.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch(name.getText().toString().trim());
                return true;
            }
            return false;
        });

        icon.setOnClickListener(v -> {
            // Only an unfocused empty field gets the keyboard; a tap while the field already has
            // focus searches even with empty text.
            if (!name.hasFocus() && name.getText().toString().length() <= 0) {
                name.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);
            } else {
                doSearch(name.getText().toString().trim());

            }
        });
    }

    private void injectViews(View view) {
        root = (ViewGroup) view.findViewById(R.id.root);
        name = (EditText) view.findViewById(R.id.search);
        icon = (ImageView) view.findViewById(R.id.search_icon);
    }

    public void doSearch(String searchTerm) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeBasic();
        Intent intent = new Intent(getContext(), SearchActivity.class);
        intent.putExtra("query", searchTerm);
        getContext().startActivity(intent, options.toBundle());
        // Focus is cleared along with hiding the keyboard, so the next icon tap on an empty field
        // opens the keyboard again rather than searching.
        name.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(name.getWindowToken(), 0);
    }
}

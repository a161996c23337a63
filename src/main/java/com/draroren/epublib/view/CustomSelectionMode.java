/*
 * Serves as a text-selection action-mode callback that inflates the menu_selection menu, logs the
 * mode's events, and always reports the same content rectangle for toolbar placement.
 */
package com.draroren.epublib.view;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draroren.epublib.R;

public class CustomSelectionMode extends ActionMode.Callback2 {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d("TAG", "onCreateActionMode");
        mode.getMenuInflater().inflate(R.menu.menu_selection, menu);
        // Returning true lets the action mode start; returning false would cancel it.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("TAG", "onPrepare " + mode.getType());
        }
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d("TAG", String.format("onActionItemClicked item=%s/%d", item.toString(), item.getItemId()));
        // Returning false reports that this callback did not handle the click.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public void onGetContentRect(ActionMode mode, View view,  Rect outRect) {
        // The left, top, right and bottom edges are all set to 200, giving a zero-size rectangle
        // at point (200, 200).
        outRect.set(200, 200, 200, 200);
    }
}

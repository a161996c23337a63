/*
 * Callback for a list row entering edit mode, with the row's position.
 */
package com.draroren.minutocarreira.authenticated.sections.listing;

public interface OnEditModeListener {
    void onEnterEditMode(int position);
}

package com.draroren.content.base.interfaces;

import android.app.Activity;

/**
 * Implemented by the activities that host listing fragments; the fragments reach their host
 * through it.
 */
public interface OnFragmentShowListener {

    Activity getActivity();
}

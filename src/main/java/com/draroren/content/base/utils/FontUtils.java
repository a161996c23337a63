package com.draroren.content.base.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Walks a view tree and sets text size on each TextView it finds.
 */
public class FontUtils {
	
	/**
	 * Recursively applies the given text size (in pixels) to every TextView
	 * inside the given view.
	 *
	 * @param v root view
	 * @param fontSizeSP text size in pixels
	 */
	
	public static void fontChangeSize(View v, float fontSizeSP){
		// ViewGroups are checked first, so only leaf TextViews are resized.
		if (v instanceof ViewGroup){

			ViewGroup vg = (ViewGroup)v;
			for (int i = 0; i < vg.getChildCount(); i++){
				
				View child = vg.getChildAt(i);
				fontChangeSize(child, fontSizeSP);
			}
		} else if (v instanceof TextView){
			
			((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSP);
		}
	}
}

package com.draroren.content.base.utils;

import android.graphics.Color;

public class ColorTransparentUtils {
	
	/**
	 * Default color (white), used when no color value is available.
	 */
	public static final int defaultColor = Color.WHITE;
	
	/**
	 * This function provide the hex equivalent of alpha (transparency) value
	 * @param percent opacity in percent (0-100)
	 * @return two digit hex alpha value
	 */
	public static String getHex(int percent){
		// Integer math happens before rounding, so the value is truncated, e.g. 50 gives 12750 /
		// 100 = 127, hex "7f".
		percent = Math.round(percent * 255 / 100);
		String hex = Integer.toHexString(percent);
		// Left-pads single-digit results so the alpha is always two characters, e.g. 5 gives "0c".
		hex = (hex.length() < 2 ? "0" : "") + hex;
		return hex;
	}

	/**
	 * Same result as convertIntoColor; percent is opacity 0-100.
	 */
	public static String getTransparentColor(int color, int percent){
		return convertIntoColor(color, percent);
	}
	
	/**
	 * This function used to apply alpha to color and provide the result
	 * @param color color value
	 * @param percent opacity in percent (0-100)
	 * @return color string with the alpha applied
	 */
	public static String convertIntoColor(int color, int percent){
		String colorReturned = "";
		String hex = Integer.toHexString(color).toUpperCase();
		// Drops the first two hex digits, the existing alpha of an opaque ARGB int, keeping
		// RRGGBB.
		hex = hex.length() < 2 ? "" : hex.substring(2);
		if(!hex.isEmpty()){
			// Only a six-digit remainder gets the "#" prefix; shorter strings come back without
			// it.
			if(hex.trim().length() == 6) {
				colorReturned = "#"+getHex(percent)+hex;
			} else{
				colorReturned = getHex(percent)+hex;
			}
		} else{
			// Reached only when the colour string had two digits or fewer, which gives an opaque
			// white "#FFFFFF".
			colorReturned = "#" + Integer.toHexString(defaultColor).toUpperCase().substring(2);
		}
		return colorReturned;
	}
}

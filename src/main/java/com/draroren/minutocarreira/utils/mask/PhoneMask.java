/*
 * Formats a phone field while it is edited, with the same strip-and-refill rebuild as the other
 * masks, except that the pattern comes from a MaskChooser asked on every change. The public get
 * uses getDefaultMask, which ignores the digits and always returns maskPHONE; the package-private
 * overload accepts any chooser.
 */
package com.draroren.minutocarreira.utils.mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class PhoneMask {
	private static final String maskPHONE = "(##) #####-####";

	public static String unmask(String s) {
		return s.replaceAll("[^0-9]*", "");
	}

	/**
	 * Chooses the mask for the digits typed so far.
	 */
	interface MaskChooser {
		String getMask(String digits);
	}

	public static <T extends TextView> TextWatcher get(final T ediTxt) {
		return get(ediTxt, PhoneMask::getDefaultMask);
	}

	/**
	 * Returns a stateful watcher that formats the field with the mask chosen for its digits; one
	 * instance per field.
	 */
	static <T extends TextView> TextWatcher get(final T ediTxt, final MaskChooser chooser) {
		return new TextWatcher() {

			boolean isUpdating;
			String old = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = unmask(s.toString());
				// The mask is chosen from the current digits before the echo check, so a chooser
				// sees every change, including the one that setText causes.
				String mask = chooser.getMask(str);

				if (isUpdating) {
					old = str;
					isUpdating = false;
					return;
				}

				int i = 0;
				String mascara = "";
				for (char m : mask.toCharArray()) {
					// With maskPHONE, typing "1" gives "(1" and then "12" gives "(12) ", because
					// literals after the last digit are appended only while the digit count grows.
					if ((m != '#' && str.length() > old.length()) || (m != '#' && str.length() < old.length() && str.length() != i)) {
						mascara += m;
						continue;
					}

					try {
						mascara += str.charAt(i);
					} catch (Exception e) {
						break;
					}
					i++;
				}

				isUpdating = true;
				ediTxt.setText(mascara);
				if (ediTxt instanceof EditText) {
					((EditText) ediTxt).setSelection(mascara.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {}
		};
	}

	private static String getDefaultMask(String str){
		return maskPHONE;
	}
}

/*
 * Formats a field as a CPF while it is edited, with the same rebuild as the CNPJ watcher but using
 * maskCPF. Digits are stripped out, refilled into the '#' slots with the pattern's separators and
 * written back, and isUpdating swallows the onTextChanged call that setText causes.
 */
package com.draroren.minutocarreira.utils.mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class CpfMask {
	
	private static final String maskCPF = "###.###.###-##";

	public static String unmask(String s) {
		return s.replaceAll("[^0-9]*", "");
	}

	public static <T extends TextView> TextWatcher get(final T ediTxt) {
		return new TextWatcher() {
			boolean isUpdating;
			String old = "";
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = unmask(s.toString());
				String mask;

				mask = maskCPF;

				if (isUpdating) {
					old = str;
					isUpdating = false;
					return;
				}
				int i = 0;
				String mascara = "";
				for (char m : mask.toCharArray()) {
					// Growing from "123" to "1234" gives "123.4"; shrinking back to "123" gives
					// "123" with no trailing dot.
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
			public void afterTextChanged(Editable s) {}
		};
	}
}

/*
 * Reformats a field as it changes: non-digits are stripped and the digits are laid back into
 * maskCNPJ, where each '#' takes the next digit and other characters are copied as separators. The
 * watcher's setText fires onTextChanged again, so isUpdating makes that echo call only record the
 * digits in old, which the next edit compares against.
 */
package com.draroren.minutocarreira.utils.mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class CnpjMask {
	
	private static final String maskCNPJ   = "##.###.###/####-##";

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

                mask = maskCNPJ;

                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                String mascara = "";
                for (char m : mask.toCharArray()) {
                    // Separators go in while the digit count grows, but when it shrinks only
                    // before a digit still to be placed: deleting from "123" to "12" stops at "12"
                    // instead of "12.".
                    if ((m != '#' && str.length() > old.length()) || (m != '#' && str.length() < old.length() && str.length() != i)) {
                        mascara += m;
                        continue;
                    }

                    // charAt throws once the digits run out, which ends the loop; typing "12"
                    // yields "12." because the separator is placed first.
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

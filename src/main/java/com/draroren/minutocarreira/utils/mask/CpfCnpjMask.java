package com.draroren.minutocarreira.utils.mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * One field for either document: formats as a CPF while it holds up to 11 digits and as a CNPJ
 * from the 12th digit on (14 at most).
 */
public class CpfCnpjMask {

	private static final String maskCPF = "###.###.###-##";
	private static final String maskCNPJ = "##.###.###/####-##";

	/**
	 * Digits only, as the login and validation calls expect.
	 */
	public static String unmask(String s) {
		return s.replaceAll("[^0-9]*", "");
	}

	/**
	 * Picks the mask by digit count: 11 or fewer digits are a CPF.
	 */
	private static String getMask(String digits) {
		return digits.length() > 11 ? maskCNPJ : maskCPF;
	}

	/**
	 * Returns a stateful watcher that formats the field as CPF or CNPJ; use one instance per field.
	 */
	public static <T extends TextView> TextWatcher get(final T ediTxt) {
		return new TextWatcher() {
			boolean isUpdating;
			String old = "";
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = unmask(s.toString());
				String mask = getMask(str);

				// The setText below calls back here; that pass only records the digits as the
				// baseline for the next edit.
				if (isUpdating) {
					old = str;
					isUpdating = false;
					return;
				}
				int i = 0;
				String mascara = "";
				for (char m : mask.toCharArray()) {
					// Separators are written while digits grow; while they shrink, the separator
					// where the digits run out is dropped, so deleting leaves none trailing.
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

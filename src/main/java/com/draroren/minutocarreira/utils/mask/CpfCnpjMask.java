package com.draroren.minutocarreira.utils.mask;

import android.text.TextWatcher;
import android.widget.TextView;

/**
 * One field for either document: formats as a CPF while it holds up to 11 digits and as a CNPJ
 * from the 12th digit on (14 at most).
 */
public class CpfCnpjMask {

	/**
	 * The CPF mask has 11 digit slots and the CNPJ mask 14.
	 */
	private static final String maskCPF = "###.###.###-##";
	private static final String maskCNPJ = "##.###.###/####-##";

	/**
	 * Digits only, as the login and validation calls expect.
	 */
	public static String unmask(String s) {
		return PhoneMask.unmask(s);
	}

	/**
	 * Picks the mask by digit count: 11 or fewer digits are a CPF.
	 */
	private static String getMask(String digits) {
		// For example, 11 digits "12345678901" format as "123.456.789-01", and typing a 12th digit
		// switches to the CNPJ mask.
		return digits.length() > 11 ? maskCNPJ : maskCPF;
	}

	/**
	 * Returns a stateful watcher that formats the field as CPF or CNPJ; use one instance per field.
	 */
	public static <T extends TextView> TextWatcher get(final T ediTxt) {
		return PhoneMask.get(ediTxt, CpfCnpjMask::getMask);
	}
}

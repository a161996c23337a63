package com.draroren.minutocarreira.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit when the resulting text is not an integer inside [min, max], nor the first digits
 * of one. The bounds may be given in either order.
 */
public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }


    /**
     * A non-numeric string makes parseInt throw NumberFormatException here, at construction.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // texto resultante após a edição, respeitando a posição do cursor
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            // An empty result, such as after deleting everything, fails to parse and the edit is
            // rejected. For example, with bounds 1..10, typing "5" after "1" gives 15, which is
            // also rejected.
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input) || canBecomeInRange(input))
                return null;
        } catch (NumberFormatException nfe) { }
        // Returning "" drops the inserted text. Returning null above keeps the edit as typed.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds are ordered first, so (10, 1) accepts the same values as (1, 10).
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    private boolean canBecomeInRange(int input) {
        long lo = Math.min(min, max), hi = Math.max(min, max);
        if (input < 0) { long t = lo; lo = -hi; hi = -t; }
        long low = Math.abs((long) input), high = low;
        while (low <= hi) {
            low *= 10;
            high = high * 10 + 9;
            if (high >= lo && low <= hi) return true;
        }
        return false;
    }
}

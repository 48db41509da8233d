package com.jalraria.mobiledetective.activity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Provide a means to restrict what characters are input.
 * 
 */
final class DigitsOnlyFilter implements InputFilter {

	final XMLQueryActivity activity;

	DigitsOnlyFilter(XMLQueryActivity xmlqueryactivity) {
		activity = xmlqueryactivity;
	}

	/**
	 * Returns null to accept the insert as typed, or "" to drop all of it. For example, typing or
	 * pasting "12a" inserts nothing.
	 */
	public final CharSequence filter(CharSequence charsequence, int i, int j, Spanned spanned, int k,
					int l) {
		String s = null;
		int i1 = i;
		do {
			if (i1 >= j)
				break;
			if (!Character.isDigit(charsequence.charAt(i1))) {
				s = "";
				break;
			}
			i1++;
		} while (true);
		return s;
	}
}

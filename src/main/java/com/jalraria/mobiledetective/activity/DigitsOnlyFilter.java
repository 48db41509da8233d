/*
 * Accepts an edit only when all inserted characters are digits.
 */
package com.jalraria.mobiledetective.activity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Provide a means to restrict what characters are input.
 * 
 */
final class DigitsOnlyFilter implements InputFilter {

	final XMLQueryActivity activity;

	DigitsOnlyFilter(XMLQueryActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returning null keeps the edit and returning "" rejects all of it, so pasting "12a" inserts
	 * nothing. Deletions pass, because start equals end.
	 */
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
					int dend) {
		String result = null;
		int index = start;
		do {
			if (index >= end)
				break;
			if (!Character.isDigit(source.charAt(index))) {
				result = "";
				break;
			}
			index++;
		} while (true);
		return result;
	}
}

package com.android.foundation.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

/**
 * Keeps only the characters that match the pattern: each character typed or pasted is tested on
 * its own, and one that does not match is removed. E.g. "[^\\s]" keeps whitespace out.
 */
public class PatternTextWatcher implements TextWatcher {

	private final Pattern pattern;

	public PatternTextWatcher(String regex) {
		pattern = Pattern.compile(regex);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Deleting re-enters this watcher; the pass that finds nothing more to remove ends it.
		for (int i = s.length() - 1; i >= 0; i--) {
			if (!pattern.matcher(String.valueOf(s.charAt(i))).matches()) {
				s.delete(i, i + 1);
				return;
			}
		}
	}
}

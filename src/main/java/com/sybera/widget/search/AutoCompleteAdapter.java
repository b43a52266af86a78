package com.sybera.widget.search;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Suggestions for the search box: the words starting with what was typed (ArrayAdapter's filter).
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	public AutoCompleteAdapter(Context context, List<String> words) {
		// Uses the platform's one-line dropdown row, so there is no layout of its own.
		super(context, android.R.layout.simple_dropdown_item_1line, words);
	}
}

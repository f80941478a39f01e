/*
 * Adapts the recognizer's strings to list rows by inflating text_item and setting one string into
 * its tv_text view per position.
 */
package com.rallevik.driver2.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.rallevik.driver2.R;

import java.util.List;

/**
 * One row per recognized text, in list order.
 */
public class RecongnizerResultAdapter extends ArrayAdapter<String> {

	public RecongnizerResultAdapter(Context context, List<String> resultList) {
		super(context, R.layout.text_item, R.id.tv_text, resultList);
	}
}

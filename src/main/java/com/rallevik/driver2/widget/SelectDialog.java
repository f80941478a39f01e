/*
 * Builds its whole grid in the constructor from R.array.heads. The same heads array feeds both the
 * adapter and the click lookup, so a grid position maps straight to its string.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.rallevik.driver2.R;

/**
 * Grid of car plate heads (province characters). A pick is reported to the listener and closes
 * the dialog.
 */
public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener {

	private PriorityListener listener;
	private String[] heads;
	private GridView headGv;

	public SelectDialog(Context context, int theme, PriorityListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.carplate_head);
		heads = context.getResources().getStringArray(R.array.heads);
		headGv = (GridView) findViewById(R.id.gv_carplate_head);
		// grid_item is the row layout for each head; the adapter shows the array in its resource
		// order.
		headGv.setAdapter(new ArrayAdapter<String>(context, R.layout.grid_item, heads));
		headGv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// listener must not be null. It is called before dismiss, so the caller can update its
		// screen while the dialog is still showing.
		listener.refreshPriorityUI(heads[position]);
		dismiss();
	}

	/**
	 * Receives the chosen plate head.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(String head);
	}
}

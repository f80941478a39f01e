/*
 * Binds a list of TaxiMeterModel rows to a ListView, each row showing a name, a price and a
 * checkbox, and moves the single check from one row to another. getView fills recycled rows
 * through a ViewHolder and records the bound checked row in checkedPosition. A click on an
 * unchecked box changes both models in the shared list and posts UPDATE_CHECKED to handler.
 * handleMessage then redraws just those two rows in place through updateView instead of rebinding
 * the whole list. setListView must be called before the first click, because updateView reads
 * listView.
 */
package com.rallevik.driver2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.driver2.R;
import com.rallevik.driver2.model.TaxiMeterModel;

import java.util.ArrayList;

/**
 * Adapter for a single-choice list of meter entries. One row is expected to be checked, and
 * checkedPosition holds its index so a click can move the check from that row to the clicked one.
 */
public class TaxiMeterAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext = null;
	private ArrayList<TaxiMeterModel> list;
	private int checkedPosition;
	private static final int UPDATE_CHECKED = 1;
	private ListView listView;
	/**
	 * new Handler() with no Looper argument binds to the Looper of the thread that builds the
	 * adapter, so the adapter must be built on the UI thread for handleMessage to be able to touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKED:
				// arg1 is the newly checked row and arg2 the row checked before: with row 1
				// checked, a click on row 3 sends arg1 3 and arg2 1, both rows redraw, and
				// checkedPosition becomes 3.
				updateView(msg.arg1);
				updateView(msg.arg2);
				// checkedPosition moves only when this message is handled, not at click time.
				checkedPosition = msg.arg1;
				break;
			}
		}
	};

	public TaxiMeterAdapter(Context context, ArrayList<TaxiMeterModel> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty ListView rather than throwing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored as its tag.
		if (convertView == null) {
			inflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lay_set_taximeter_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_setting_detail_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_setting_detail_price);
			holder.selected = (CheckBox) convertView.findViewById(R.id.cb_setting_detail_taximeter);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaxiMeterModel model = list.get(position);
		holder.name.setText(model.getName());
		holder.price.setText(model.getPrice());
		// Binding a checked row overwrites checkedPosition, so it follows whichever checked row
		// was bound last. The checked box is disabled so it cannot be unticked, which leaves a
		// click on another row as the only way to move the check.
		if (model.isChecked()) {
			checkedPosition = position;
			holder.selected.setChecked(true);
			holder.selected.setEnabled(false);
		} else {
			holder.selected.setChecked(false);
			holder.selected.setEnabled(true);
		}
		// The click handler reads the position and checked state back from these tags. tag_second
		// is a snapshot taken at bind time, so it changes only when the row is bound or redrawn
		// again.
		holder.selected.setTag(R.id.tag_first, position);
		holder.selected.setTag(R.id.tag_second, list.get(position).isChecked());
		holder.selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.tag_first);
				boolean isChecked = (Boolean) v.getTag(R.id.tag_second);
				// Check the clicked row, uncheck the row at checkedPosition, then post the message so
				// both rows redraw.
				if (!isChecked) {
					Message msg = handler.obtainMessage(UPDATE_CHECKED);
					TaxiMeterModel clickedModel = list.get(position);
					TaxiMeterModel checkedModel = list.get(checkedPosition);

					// Both models change in place before the message is posted, and list.set
					// stores the same objects back, so the list already holds the new state before
					// any redraw.
					clickedModel.setChecked(true);
					checkedModel.setChecked(false);
					list.set(position, clickedModel);
					list.set(checkedPosition, checkedModel);
					msg.arg1 = position;
					// checkedPosition still holds the old row here, because the handler updates it
					// only later.
					msg.arg2 = checkedPosition;
					msg.sendToTarget();
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the live list the adapter reads and writes, not a copy, so check changes made by
	 * clicks show up in it.
	 */
	public ArrayList<TaxiMeterModel> getList() {
		return list;
	}

	public class ViewHolder {
		private TextView name;
		private TextView price;
		private CheckBox selected;
	}

	/**
	 * Needed before any click, because updateView uses listView to map list indices to on-screen
	 * child views.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	private void updateView(int itemIndex) {
		// getChildAt counts only visible children, so the list index is shifted by the first
		// visible position: with row 2 first on screen, row 3 is child 1.
		int visiblePosition = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(itemIndex - visiblePosition);
		// Rows scrolled off screen are rebound in getView
		if (view == null) {
			return;
		}
		TaxiMeterModel model = list.get(itemIndex);
		// Builds a throwaway holder from findViewById instead of reading the row's tag, then
		// rebinds the name, price, check state, tags and listener the same way getView does.
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.tv_setting_detail_name);
		holder.price = (TextView) view.findViewById(R.id.tv_setting_detail_price);
		holder.selected = (CheckBox) view.findViewById(R.id.cb_setting_detail_taximeter);
		holder.name.setText(model.getName());
		holder.price.setText(model.getPrice());
		holder.selected.setChecked(model.isChecked());
		if (model.isChecked()) {
			holder.selected.setEnabled(false);
		} else {
			holder.selected.setEnabled(true);
		}
		holder.selected.setTag(R.id.tag_first, itemIndex);
		holder.selected.setTag(R.id.tag_second, list.get(itemIndex).isChecked());
		// Same click logic as in getView, so a redrawn row still responds to clicks with its
		// refreshed tags.
		holder.selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.tag_first);
				boolean isChecked = (Boolean) v.getTag(R.id.tag_second);
				if (!isChecked) {
					Message msg = handler.obtainMessage(UPDATE_CHECKED);
					TaxiMeterModel clickedModel = list.get(position);
					TaxiMeterModel checkedModel = list.get(checkedPosition);

					clickedModel.setChecked(true);
					checkedModel.setChecked(false);
					list.set(position, clickedModel);
					list.set(checkedPosition, checkedModel);
					msg.arg1 = position;
					msg.arg2 = checkedPosition;
					msg.sendToTarget();
				}
			}
		});
	}
}

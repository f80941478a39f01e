/*
 * Binds a list of TargetLocationModel places to rows that show only each place's name, in a colour
 * fixed at construction. The list can be swapped whole through setPoiList, which triggers a
 * redraw. getCount and getView always read whichever list is current.
 */
package com.rallevik.driver2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevik.driver2.R;
import com.rallevik.driver2.model.TargetLocationModel;

import java.util.List;

/**
 * Rows of POI names in the given text colour. A null list shows no rows.
 */
public class SelectPoiAdapter extends BaseAdapter {

	private Context mContext;
	private List<TargetLocationModel> poiList;
	private int textColor;

	public SelectPoiAdapter(Context context, List<TargetLocationModel> poiList, int textColor) {
		this.mContext = context;
		this.poiList = poiList;
		this.textColor = textColor;
	}

	/**
	 * Replaces the whole list and redraws the rows.
	 */
	public void setPoiList(List<TargetLocationModel> poiList) {
		this.poiList = poiList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return poiList != null ? poiList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return poiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so the same place gets another id once setPoiList swaps the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only a missing one is inflated; parent is passed
		// for layout params, but the row is not attached, because the list view attaches it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.text_item, parent, false);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.tv_text);
		// Colour and text are both set on every bind, so a recycled row never keeps another row's
		// values.
		nameTv.setTextColor(textColor);
		nameTv.setText(poiList.get(position).getName());
		return convertView;
	}
}

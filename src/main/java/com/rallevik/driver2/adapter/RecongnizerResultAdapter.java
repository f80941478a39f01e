package com.rallevik.driver2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevik.driver2.R;

import java.util.List;

/**
 * One row per recognized text, in list order.
 */
public class RecongnizerResultAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> resultList;

	public RecongnizerResultAdapter(Context context, List<String> resultList) {
		this.mContext = context;
		this.resultList = resultList;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.text_item, parent, false);
		}
		TextView textTv = (TextView) convertView.findViewById(R.id.tv_text);
		textTv.setText(resultList.get(position));
		return convertView;
	}
}

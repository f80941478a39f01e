/*
 * Searches for points of interest by a text key and reports the row the user picks. The
 * constructor builds a full-screen list and starts a GetPoiRequest with the key and the driver's
 * user id. A successful result is posted to mHandler, which stores it in poiList and gives it to
 * the adapter, so the list updates on the handler's thread. On failure nothing is posted and the
 * list stays empty. Picking a row calls SearchPoiResultInterface with true and that row's model,
 * then closes. Cancel closes without a callback.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.R;
import com.rallevik.driver2.adapter.SelectPoiAdapter;
import com.rallevik.driver2.model.TargetLocationModel;
import com.rallevik.driver2.net.GetPoiRequest;

import java.util.List;

/**
 * poi 搜索结果对话框
 *
 */
@SuppressWarnings("unused")
public class SearchPoiResultDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "SearchPoiResultDialog";
	private static final int POI_RESULT_WHAT = 0;

	private Context mContext;
	/**
	 * Filled only by the handler. A row click reads the same list the adapter shows.
	 */
	private List<TargetLocationModel> poiList;
	private SearchPoiResultInterface resultCallback;
	private TextView cancelTv;
	private ListView poiLv;
	private SelectPoiAdapter adapter;
	private DriverApplication application;

	public SearchPoiResultDialog(Context context) {
		super(context);
	}

	public SearchPoiResultDialog(DriverApplication application,
			Context context, int theme, String key,
			SearchPoiResultInterface resultCallback) {
		super(context, theme);
		this.application = application;
		this.mContext = context;
		this.resultCallback = resultCallback;
		setContentView(R.layout.poi_search_result_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		cancelTv = (TextView) findViewById(R.id.tv_poi_search_cancel);
		cancelTv.setOnClickListener(this);
		poiLv = (ListView) findViewById(R.id.lv_poi_search_result);
		// poiList has not been assigned at this point, so the adapter starts with null and gets
		// its data later through setPoiList.
		adapter = new SelectPoiAdapter(mContext, poiList,
				mContext.getResources().getColor(R.color.black));
		poiLv.setAdapter(adapter);
		poiLv.setOnItemClickListener(this);
		sendGetPoiRequest(key);
	}

	private void sendGetPoiRequest(String key) {
		new GetPoiRequest(new GetPoiRequest.GetPoiInterface() {

			@Override
			public void onGetPoiResult(boolean isSuccess,
					List<TargetLocationModel> poiList) {
				// A failed request posts nothing, so the list keeps its initial content.
				if (isSuccess) {
					// Sending the list through mHandler moves the adapter update onto the
					// handler's looper, the thread that built the dialog.
					Message msg = mHandler.obtainMessage(POI_RESULT_WHAT);
					msg.obj = poiList;
					msg.sendToTarget();
				}
			}
		}, application.getDriverUserId(), key).start();
	}

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POI_RESULT_WHAT:
				poiList = (List<TargetLocationModel>) msg.obj;
				adapter.setPoiList(poiList);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onResult is called from this dialog only with true and the chosen model.
	 */
	public interface SearchPoiResultInterface {
		public void onResult(boolean isSuccess, TargetLocationModel result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_poi_search_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes poiList, which is the list last given to the adapter.
		TargetLocationModel model = poiList.get(position);
		resultCallback.onResult(true, model);
		dismiss();
	}

}

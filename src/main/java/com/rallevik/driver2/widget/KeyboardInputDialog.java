/*
 * Full-screen search dialog that opens with the soft keyboard and looks up places as the user
 * types. Each text change trims the input and runs the shared GetPoiRequest with that keyword.
 * Successful results reach mHandler, which stores the list and hands it to the adapter. Picking a
 * row passes the chosen TargetLocationModel to the SearchPoiResultInterface callback with true and
 * then dismisses the dialog. The back button dismisses the dialog without calling the callback.
 * Failed lookups change nothing on screen.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.R;
import com.rallevik.driver2.adapter.SelectPoiAdapter;
import com.rallevik.driver2.model.TargetLocationModel;
import com.rallevik.driver2.net.GetPoiRequest;

import java.util.List;

public class KeyboardInputDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context mContext;
	private EditText inputEt;
	private TextView backTv;
	private ListView poiLv;

	private DriverApplication application;

	private SelectPoiAdapter adapter;

	/**
	 * Receives the chosen place; it is only called from onItemClick.
	 */
	private SearchPoiResultDialog.SearchPoiResultInterface callback;

	/**
	 * POI结果
	 */
	private static final int POI_RESULT_WHAT = 0;

	private static final String TAG = "KeyboardInputDialog";
	/**
	 * Holds the latest result list. onItemClick indexes into it, so it must match what the adapter
	 * shows; the handler sets both together.
	 */
	private List<TargetLocationModel> poiList;

	private GetPoiRequest getPoiRequest;

	public KeyboardInputDialog(Context context) {
		super(context);
	}

	/**
	 * 初始化UI界面
	 */
	public KeyboardInputDialog(DriverApplication app, Context context,
			int theme, SearchPoiResultDialog.SearchPoiResultInterface callback) {
		super(context, theme);
		this.mContext = context;
		this.application = app;
		this.callback = callback;
		this.setContentView(R.layout.keyboard_input_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
		// STATE_VISIBLE shows the keyboard when the dialog opens, and ADJUST_PAN shifts the window
		// so the focused field stays visible.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		inputEt = (EditText) this.findViewById(R.id.et_keyboard_input_content);
		inputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Runs on every edit, including deletions, so clearing the field also sends a
				// request with an empty keyword.
				sendGetPoiRequest(edit.toString().trim());
			}

		});

		backTv = (TextView) this.findViewById(R.id.tv_keyboard_input_back);
		backTv.setOnClickListener(this);

		poiLv = (ListView) this.findViewById(R.id.lv_keyboard_input_result);
		// poiList is still null at this point; the adapter receives data later through setPoiList.
		adapter = new SelectPoiAdapter(mContext, poiList, mContext
				.getResources().getColor(R.color.white));
		poiLv.setAdapter(adapter);
		poiLv.setOnItemClickListener(this);
	}

	/**
	 * 发送关键字请求
	 */
	private void sendGetPoiRequest(String keywords) {

		// One request object is created lazily and reused. Later calls only replace its keyword
		// and start it again, and the first typed keyword is also passed to the constructor.
		if (getPoiRequest == null) {
			getPoiRequest = new GetPoiRequest(
					new GetPoiRequest.GetPoiInterface() {

						@Override
						public void onGetPoiResult(boolean isSuccess,
								List<TargetLocationModel> resultList) {
							// Failed lookups post nothing, so the list keeps showing the previous
							// results.
							if (isSuccess) {
								Message msg = mHandler
										.obtainMessage(POI_RESULT_WHAT);
								msg.obj = resultList;
								msg.sendToTarget();
							}
						}
					}, application.getDriverUserId(), keywords);
		}
		getPoiRequest.setKeyword(keywords);
		getPoiRequest.start();
	}

	Handler mHandler = new Handler() {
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
	 * 处理点击事件
	 * 
	 * @param v
	 *            所点击到的view
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_keyboard_input_back:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes poiList, the same list last given to the adapter.
		TargetLocationModel model = poiList.get(position);
		callback.onResult(true, model);
		this.dismiss();
	}
}

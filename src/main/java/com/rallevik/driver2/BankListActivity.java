/*
 * Shows the server's bank list in a grid and, when opened in "modify" mode, returns the tapped
 * bank name to the caller. onCreate reads the required "bundleTag" extra, then initView sets the
 * click listener and starts the request. The request callback posts the list and a stop-loading
 * message to mHandler, which builds a SimpleAdapter over the "icon" and "bank" keys. A ViewBinder
 * places Bitmap icons in image views.
 */
package com.rallevik.driver2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;
import com.rallevik.driver2.net.GetBankListRequest;
import com.rallevik.driver2.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankListActivity extends BaseActivity {

    private GridView bankGridView;
    private String bundleTag;
    private static final String TAG = "BankListActivity";
    private ArrayList<HashMap<String, Object>> bankList;
    private static final int REQUEST_RESULT_WHAT = 0;
    private static final int STOP_LOADING_PRO_WHAT = 1;
    public static final int TO_SHOW_IMAGE_WHAT = 999;
    public static final String BNAK_LIST_KEY = "bankList";
    /**
     * Result code returned with the chosen bank name; it is only set in "modify" mode.
     */
    private static final int REFESH_BANK_NAME = 9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.bank_list_activity);
	MobclickAgent.openActivityDurationTrack(false);
	// The intent must carry extras with "bundleTag"; without extras this line throws, and a
	// missing tag makes the equals check on click throw.
	bundleTag = getIntent().getExtras().getString("bundleTag");
	initView();
    }

    private void loadingData() {
	startLoadingDialog();
	// 获取服务器端数据
	new GetBankListRequest(new GetBankListRequest.GetBankListRequestInterface() {

	    @Override
	    public void onGetBankListResult(boolean isSuccess,
		    List<HashMap<String, Object>> resultBankList) {
		// On failure no list is posted: the grid stays empty, bankList stays null and there are no
		// items to tap.
		if (isSuccess) {
		    MyLog.v(TAG, "获取银行列表成功");
		    Message msg = mHandler.obtainMessage(REQUEST_RESULT_WHAT);
		    msg.obj = resultBankList;
		    msg.sendToTarget();
		}
		// Sent after the list message, so the handler's queue fills the grid before the loading
		// dialog closes.
		mHandler.sendEmptyMessage(STOP_LOADING_PRO_WHAT);
	    }
	}, application.getDpi()).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
	public void handleMessage(android.os.Message msg) {

	    switch (msg.what) {
	    case REQUEST_RESULT_WHAT:
		// The request must deliver an ArrayList, because the list is cast to one here; it also
		// backs the click lookup by position.
		bankList = (ArrayList<HashMap<String, Object>>) msg.obj;
		SimpleAdapter simpleAdapter = new SimpleAdapter(
			BankListActivity.this, bankList, R.layout.bank_item,
			new String[] { "icon", "bank" }, new int[] {
				R.id.iv_bank_item, R.id.tv_bank_item_name });
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
		    public boolean setViewValue(View view, Object data,
			    String textRepresentation) {
			// Bitmaps go straight into the ImageView. Returning false lets SimpleAdapter's default
			// binding handle the bank name text and any non-Bitmap data.
			if ((view instanceof ImageView) & (data instanceof Bitmap)) {
			    ((ImageView) view).setImageBitmap((Bitmap) data);
			    return true;
			}
			return false;
		    }
		});
		bankGridView.setAdapter(simpleAdapter);
		break;
	    case STOP_LOADING_PRO_WHAT:
		stopLoadingDialog();
		break;

	    default:
		break;
	    }
	};
    };

    private void initView() {
	bankGridView = (GridView) findViewById(R.id.gv_banklist);
	bankGridView
		.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
			    int position, long id) {
			// 点击获取bank属性值
			String bank_name = bankList.get(position).get("bank")
				.toString();
			// 通过intent返回给前一个页面
			Intent intent = new Intent();
			intent.putExtra("bank", bank_name);
			MyLog.v(TAG, "开户行是：" + bank_name);
			// In any other mode the activity finishes without setting a result, so the caller gets
			// the default canceled result.
			if (bundleTag.equals("modify")) {
			    setResult(REFESH_BANK_NAME, intent);
			}
			finish();
		    }

		});
	loadingData();
    }

    @Override
    protected void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
	super.onResume();
	MobclickAgent.onPageStart(TAG);
	MobclickAgent.onResume(this);
    }
}

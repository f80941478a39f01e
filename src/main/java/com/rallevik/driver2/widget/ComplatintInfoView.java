/*
 * Drives a complaint form for one carpool passenger: three reason checkboxes plus free text. The
 * form is sent through SetComplaintRequest together with the driver id, order id and current
 * location. The request's callback posts messages to mHandler, so all UI work runs on the
 * handler's thread. On success the activity is told, a ComplaintDialog shows the returned image,
 * and the form is reset and hidden. The loading dialog is stopped after every result, success or
 * failure. Back resets the form and cancels the complaint through the activity.
 */
package com.rallevik.driver2.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.model.ComplaintModel;
import com.rallevik.driver2.model.PoolPassengerModel;
import com.rallevik.driver2.net.SetComplaintRequest;
import com.rallevik.driver2.utils.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComplatintInfoView implements View.OnClickListener {

	private static final String TAG="ComplatintInfoView";
	
	//提交投诉结果
	private static final int COMPLATINT_RESULT_WHAT=0;
	//停止加载
	private static final int STOP_LOADING_WHAT=1;	
	
	private MainActivity mActivity;
	private View compaltintView;
	private TextView backTv,enterTv;
	private DriverApplication mApplication;
	private EditText complatintContentEt;
	private PoolPassengerModel passenger;
	private LoadingProgressDialog loadingDialog = null;
	/**
	 * 投诉选项的集合
	 */
	private HashMap<CheckBox, String> checkMap =new HashMap<CheckBox, String>(3);
	
	
	/**
	 * Uses the looper of the thread that builds this object, so results from the request thread
	 * are handled there.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLATINT_RESULT_WHAT:
				mActivity.enterComplatintPassenger(passenger);
				// Only the success path sends this message, with obj set to the returned
				// ComplaintModel.
				ComplaintModel model = (ComplaintModel) msg.obj;
				new ComplaintDialog(mActivity, R.style.MyDialogStyle,model.getMsgImage()).show();
				setGone();
				break;
			case STOP_LOADING_WHAT:
				stopLoadingDialog();
				break;
			default:
				break;
			}
		}
		
	};
	
	
	
	public ComplatintInfoView(View complatint,MainActivity activity,DriverApplication application,PoolPassengerModel passenger){
		MyLog.i(TAG,"create MeterView");
		this.compaltintView=complatint;
		this.mActivity=activity;
		this.mApplication=application;
		this.passenger=passenger;
		initView();
	}
	
	private void initView() {
		checkMap.put((CheckBox)compaltintView.findViewById(R.id.cb_complatint_info_no_contact), "联系不上");
		checkMap.put((CheckBox)compaltintView.findViewById(R.id.cb_complatint_info_rejection), "乘客拒载");
		checkMap.put((CheckBox)compaltintView.findViewById(R.id.cb_complatint_info_no_come), "找不到人");
		complatintContentEt=(EditText) compaltintView.findViewById(R.id.et_complatint_info_content);
		enterTv=(TextView) compaltintView.findViewById(R.id.tv_complatint_info_enter_btn);
		enterTv.setOnClickListener(this);
		backTv=(TextView) compaltintView.findViewById(R.id.tv_complatint_info_back_btn);
		backTv.setOnClickListener(this);
		compaltintView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_complatint_info_enter_btn:
			MyLog.d(TAG, "tv_complatint_info_enter_btn");
			sendComplatintRequest();
			break;
		case R.id.tv_complatint_info_back_btn:
			MyLog.d(TAG, "tv_complatint_info_back_btn");
			setGone();
			mActivity.cancelComplatintPassenger();
			break;
		default:
			break;
		}		
	}
	
	/**
	 * 发送投诉请求
	 */
	private void sendComplatintRequest() {
		// Joins the checked labels, each followed by a comma; with two boxes checked this gives
		// "A,B,".
		StringBuffer sb=new StringBuffer();
		Iterator<Map.Entry<CheckBox, String>> it=  checkMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<CheckBox, String> entry= it.next();
			if(entry.getKey().isChecked()){
				sb.append(entry.getValue());
				sb.append(",");
			}
		}
		String content=complatintContentEt.getText().toString();
		// With neither a reason nor text, a toast is shown and nothing is sent; either one alone
		// is enough.
		if(sb.length()==0&&content.length()==0){
			Toast.makeText(mActivity, R.string.not_complatint_conten, Toast.LENGTH_SHORT).show();
			return;
		}
		// The trailing comma is dropped, so "A,B," becomes "A,B". With no box checked an empty
		// string is sent along with the text.
		String complatint=sb.length()==0?"":sb.deleteCharAt(sb.length()-1).toString();

		// The location is read at submit time, and its longitude and latitude are sent as decimal
		// strings.
		BDLocation bDlocation= mApplication.getCurrentLocation();
		startLoadingDialog();
		new SetComplaintRequest(new SetComplaintRequest.SetComplaintRequestInterface() {
			
			@Override
			public void onSetComplainResult(boolean result, ComplaintModel data) {
				if(result){
					Message msg=mHandler.obtainMessage(COMPLATINT_RESULT_WHAT);
					msg.obj=data;
					msg.sendToTarget();
				}

				// Queued after the result message, so on success the ComplaintDialog is shown
				// before the loading dialog closes.
				mHandler.sendEmptyMessage(STOP_LOADING_WHAT);
			}
		}, mApplication.getDriverUserId(), passenger.getOrderId(), complatint,content, 
		String.valueOf(bDlocation.getLongitude()),String.valueOf(bDlocation.getLatitude()),mApplication.getDpi()).start();
	}
	
	/**
	 * 设置隐藏之前清空选项
	 */
	private void setGone() {
		// Unchecks every box and clears the text, then drops the reference to the form view.
		compaltintView.setVisibility(View.GONE);
		Iterator<Map.Entry<CheckBox, String>> it=  checkMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<CheckBox, String> entry= it.next();
			entry.getKey().setChecked(false);
		}
		complatintContentEt.setText("");
		compaltintView=null;
	}
	
	/**
	 * 开启loading对话框
	 */
	private void startLoadingDialog() {
		// Reuses an existing dialog. stopLoadingDialog sets it to null, so each load after a stop
		// creates a new one.
		if (loadingDialog == null) {
			loadingDialog = LoadingProgressDialog.createDialog(mActivity);
			loadingDialog.setMessage("");
			
		}
		loadingDialog.show();
	}

	/**
	 * 关闭loading对话框
	 */
	private void stopLoadingDialog() {
		if (loadingDialog!= null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog= null;
		}
	}
	
	
}

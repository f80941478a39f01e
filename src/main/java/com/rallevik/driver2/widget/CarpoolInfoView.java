/*
 * Controls an existing carpool panel for one passenger taken from a PassengerView. It fills in the
 * passenger's fields, shows the live distance and routes button taps to MainActivity. setResume
 * and setPause attach and detach the distance callback on the PassengerView while showing or
 * hiding the panel. The start-charge and complaint buttons start disabled and are turned on by
 * showStartCharging and showBouncing. Each showStartCharging call lets charging start at most
 * once.
 */
package com.rallevik.driver2.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.model.PoolPassengerModel;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Util;

public class CarpoolInfoView implements View.OnClickListener {

	public static final String TAG="CarpoolInfoView";
	
	private View carpoolInfoView;
	private PassengerView pv;
	private PoolPassengerModel passenger;
	private ImageView callIv,complaintIv;
	private TextView toTv,passName,passNum,passTv,poiTv,distanceTv,geton1Tv, geton2Tv;
	private ImageView startChargeIv;
	/**
	 * Set by showStartCharging and cleared after one startCharging call, so repeated taps do not
	 * start charging twice.
	 */
	private boolean isStartCharging = false;
	private MainActivity mActivity;
	private DriverApplication mApplication;
	
	/**
	 * 初始化
	 * @param carpool
	 * @param pv
	 */
	public CarpoolInfoView(DriverApplication application,MainActivity activity,View carpool,PassengerView pv){
		carpoolInfoView=carpool;
		mApplication=application;
		mActivity=activity;
		this.pv = pv;
		this.passenger = pv.getPassenger();		
		initView();
	}
	
	/**
	 * 显示我的拼车
	 */
	public void setResume(){
		// A new callback is built on each resume, and it writes the distance text into this panel.
		pv.setOnDistanceChangedCallback(getDistanceCallBack());
		carpoolInfoView.setVisibility(View.VISIBLE);	
	}

	/**
	 * 停止刷新距离
	 */
	public void setPause(){
		// Detaching the callback stops distance updates from reaching the hidden panel.
		pv.setOnDistanceChangedCallback(null);
		carpoolInfoView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示数据
	 */
	private void setViewData(){
		toTv.setText(passenger.getTo());
		passName.setText(passenger.getPassname());
		passName.setBackgroundResource(passenger.getColor());
		passNum.setText(passenger.getNum()+"人");
		geton1Tv.setText(passenger.getGeton1());
		geton2Tv.setText(passenger.getGeton2());
		passTv.setText(passenger.getGetonover());
		poiTv.setText(passenger.getGetonPoi());
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		toTv=(TextView) carpoolInfoView.findViewById(R.id.tv_title_to);
		passName=(TextView) carpoolInfoView.findViewById(R.id.tv_title_passenger_name);
		passNum=(TextView) carpoolInfoView.findViewById(R.id.tv_title_pass_num);		
		geton1Tv=(TextView) carpoolInfoView.findViewById(R.id.tv_carpool_info_geton_1);
		geton2Tv=(TextView) carpoolInfoView.findViewById(R.id.tv_carpool_info_geton_2);
		passTv=(TextView) carpoolInfoView.findViewById(R.id.tv_carpool_info_pass);
		poiTv=(TextView) carpoolInfoView.findViewById(R.id.tv_carpool_info_poi);		
		distanceTv=(TextView) carpoolInfoView.findViewById(R.id.tv_carpool_info_distance);
		startChargeIv=(ImageView)carpoolInfoView.findViewById(R.id.iv_carpool_info_start_charge);
		// Both buttons stay disabled, with greyed images, until the matching show method turns
		// them on. The call button has no such gate.
		startChargeIv.setEnabled(false);
		startChargeIv.setImageResource(R.drawable.pick_up_01_disable);
		complaintIv=(ImageView) carpoolInfoView.findViewById(R.id.iv_carpool_info_complaint);
		complaintIv.setEnabled(false);
		complaintIv.setImageResource(R.drawable.pick_up_04_disable);
		callIv=(ImageView)carpoolInfoView.findViewById(R.id.iv_carpool_info_call_phone);

		startChargeIv.setOnClickListener(this);
		complaintIv.setOnClickListener(this);
		callIv.setOnClickListener(this);
		carpoolInfoView.setOnClickListener(this);
		setViewData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the panel itself goes back to the main screen.
		case R.id.carpool_info:
			MyLog.d(TAG, "back meter");
			mActivity.switchCarpoolToMain();
			break;
		case R.id.iv_carpool_info_call_phone:
			MyLog.d(TAG, "call passenger phone");
			Util.callPhone(mActivity, passenger.getTelno());
			break;
		case R.id.iv_carpool_info_complaint:
			MyLog.d(TAG, "passenger bouncing");
			// Pausing first detaches the distance callback and hides the panel, then MainActivity
			// opens the complaint flow.
			setPause();
			mActivity.complatintPassenger(passenger);
			break;
		case R.id.iv_carpool_info_start_charge:
			MyLog.d(TAG, "start charging");
			// A tap does nothing unless showStartCharging has set the flag since the last charge.
			if(isStartCharging){
			mActivity.startCharging(passenger);
			isStartCharging = false;
			}
			break;
		default:
			break;
		}		
	}
	
	/**
	 * 开始计费
	 */
	public void showStartCharging(){
		isStartCharging = true;
		startChargeIv.setEnabled(true);
		startChargeIv.setImageResource(R.drawable.pick_up_01);
	}
	
	/**
	 * 显示拼车后不来了
	 */
	public void showBouncing(){
		complaintIv.setEnabled(true);
		complaintIv.setImageResource(R.drawable.pick_up_04);
	}
	
	/**
	 * 判断是否为当前拼车
	 * @param orderId
	 * @return
	 */
	public boolean isCurrentCarpool(String orderId) {
		// A null orderId throws NullPointerException, because equals is called on it.
		return  orderId.equals(passenger.getOrderId());
	}
	
	/**
	 * 获取距离变化的回调
	 * @return
	 */
	public PassengerView.OnCarpoolViewDistanceChangedInterface getDistanceCallBack(){
		return new PassengerView.OnCarpoolViewDistanceChangedInterface() {
			
			@Override
			public void onDistanceChanged(String distanceStr) {
				distanceTv.setText(distanceStr);
			}
			
		};
	}
}

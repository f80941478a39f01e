/*
 * Shows an incoming pool passenger in a supplied view with a one-second countdown, and offers a
 * button to take the passenger. The handler ticks once per second from construction. Each tick
 * either decrements secondsLeft and queues the next tick, or, at zero, sends a refuse request,
 * hides the view and tells MainActivity. A tap on the button calls setPause, which drops the
 * queued tick so the automatic refusal never fires, and then hands the passenger to
 * pickupPassenger.
 */
package com.rallevik.driver2.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.model.PoolPassengerModel;
import com.rallevik.driver2.net.RefuseCarPoolRequest;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Util;

/**
 * 接单View
 *
 */
public class PickupToastView implements View.OnClickListener {
    private static final String TAG = "PickupToastView";

    private TextView distanceTv;
    private TextView toTv;
    private TextView passNameTv;
    private TextView passNumTv;
    private TextView passGetonTv;
    private TextView pickupPassTv;
    private View pickupView;
    private PoolPassengerModel passenger;
    private DriverApplication mApplication;
    private static final int COUNTDOWN_WHAT = 1;
    private static final int DELAYED_TIME = 1000;
    private static final int DISMISS_SECOND = 25;
    /**
     * Counts down from 25 and is not reset by setPause.
     */
    private int secondsLeft = DISMISS_SECOND;
    private MainActivity mActivity;

    public PickupToastView(View view, PoolPassengerModel model,
	    MainActivity activity, DriverApplication application) {
	MyLog.i(TAG, "create PickupToastView");
	this.pickupView = view;
	this.pickupView.setVisibility(View.VISIBLE);
	this.passenger = model;
	this.mActivity = activity;
	this.mApplication = application;
	initView();
	// The first tick arrives one second after construction.
	mHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT, DELAYED_TIME);
    }

    /**
     * 初始化View
     */
    private void initView() {
	distanceTv = (TextView) pickupView
		.findViewById(R.id.tv_pickup_distance);
	toTv = (TextView) pickupView.findViewById(R.id.tv_title_to);
	passNameTv = (TextView) pickupView
		.findViewById(R.id.tv_title_passenger_name);
	passNumTv = (TextView) pickupView.findViewById(R.id.tv_title_pass_num);
	passGetonTv = (TextView) pickupView.findViewById(R.id.tv_pickup_geton);
	pickupPassTv = (TextView) pickupView.findViewById(R.id.tv_pickup);
	pickupPassTv.setOnClickListener(this);
	distanceTv.setText(Util.distanceFormatKM(passenger.getDistance()));
	toTv.setText(passenger.getTo());
	// getColor must return a resource id, because it is used as the background resource.
	passNameTv.setBackgroundResource(passenger.getColor());
	passNameTv.setText(passenger.getPassname());
	// The passenger count is shown followed by 人.
	passNumTv.setText(passenger.getNum() + "人");
	passGetonTv.setText(passenger.getGeton1() + "-" + passenger.getGeton2());
	pickupPassTv.setText("接");
    }

    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case COUNTDOWN_WHAT:
		// Worked through: after k ticks secondsLeft is 25−k, so "0" is shown on tick 25 and the
		// refusal happens on tick 26, about 26 seconds after construction.
		if (secondsLeft == 0) {
		    // 倒计时结束，自动拒绝该乘客
		    new RefuseCarPoolRequest(
			    new RefuseCarPoolRequest.RefuseCarPoolRequestInterface() {

				// The result is ignored. The view is hidden and MainActivity is told whether or
				// not the request succeeds.
				@Override
				public void onRefuseCarPoolResult(
					boolean isSuccess) {
				}
			    }, mApplication.getDriverUserId(), passenger
				    .getPassId()).start();
		    // The button text goes back from the last countdown digit to its initial label.
		    pickupPassTv.setText("接");
		    pickupView.setVisibility(View.GONE);
		    mActivity.refusePassenger();
		    mHandler.removeMessages(COUNTDOWN_WHAT);
		} else {
		    secondsLeft--;
		    // Only the final seconds are shown on the button. secondsLeft is decremented first, so it
		    // reads 6 down to 0.
		    if (secondsLeft < 7) {
			pickupPassTv.setText(secondsLeft + "");
		    }
		    mHandler.sendEmptyMessageDelayed(COUNTDOWN_WHAT,
			    DELAYED_TIME);
		}
		break;
	    default:
		break;
	    }
	}
    };

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_pickup:
	    MyLog.i(TAG, "pickup");
	    setPause();
	    mActivity.pickupPassenger(passenger);
	    break;
	default:
	    break;
	}
    }

    public void setPause() {
	// Removing the queued tick ends the countdown. Without this, the handler would still
	// auto-refuse a passenger who has already been taken.
	mHandler.removeMessages(COUNTDOWN_WHAT);
	pickupView.setVisibility(View.GONE);
    }
}

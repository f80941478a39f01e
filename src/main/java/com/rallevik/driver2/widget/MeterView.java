/*
 * Drives the taximeter panel: it shows the city price rule and income, and its switch area asks to
 * start or stop service. Clicks only send requests to MainActivity. The panel changes when
 * setRuning, startHomeRun or updateViewToStop is called. setRuning also fetches the total earned
 * so far with GetTotalWithNowRequest and shows it through mHandler. isRun chooses what the switch
 * does, and isHomeRun decides whether the home icon is shown.
 */
package com.rallevik.driver2.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.SettingDetailActivity;
import com.rallevik.driver2.model.CityPriceRulesModel;
import com.rallevik.driver2.net.GetTotalWithNowRequest;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Util;

public class MeterView implements View.OnClickListener {

	private final static String TAG = "MeterView";

	private static final int GET_TOTAL_WHAT = 6;
	
	/**
	 * true makes a switch click ask to stop, false ask to start; changed by setRuning,
	 * updateViewToStop and setRun.
	 */
	private boolean isRun = false;
	
	/**
	 * Set only by startHomeRun and cleared by updateViewToStop; setRuning shows the home icon
	 * while it is true.
	 */
	private boolean isHomeRun = false;

	private TextView cityTv, priceTv, incomeLableTv, incomeMoneyTv,
			runStateTv, switchTv, moneyUnitTv;

	private ImageView homeIv;

	private View meterRuleLay, switchLay, startingLay;

	private View meterView;

	private MainActivity mainActivity;
	
	private DriverApplication application;

	public MeterView(View meter, MainActivity activity,DriverApplication application) {
		MyLog.i(TAG, "create MeterView");
		this.meterView = meter;
		this.mainActivity = activity;
		this.application = application;
		initView();
	}

	private void initView() {

		meterRuleLay = meterView.findViewById(R.id.lay_meter_rule);
		meterRuleLay.setOnClickListener(this);

		cityTv = (TextView) meterView.findViewById(R.id.tv_meter_city);
		priceTv = (TextView) meterView.findViewById(R.id.tv_meter_price);

		startingLay = meterView.findViewById(R.id.lay_meter_starting);
		incomeLableTv = (TextView) meterView
				.findViewById(R.id.tv_meter_income_lable);
		incomeLableTv.setText(R.string.day_income);
		incomeMoneyTv = (TextView) meterView
				.findViewById(R.id.tv_meter_income_money);
		moneyUnitTv = (TextView) meterView.findViewById(R.id.tv_meter_income_money_unit);
		runStateTv = (TextView) meterView.findViewById(R.id.tv_meter_run_state);
		switchLay = meterView.findViewById(R.id.lay_meter_switch);
		switchLay.setOnClickListener(this);
		homeIv = (ImageView) meterView.findViewById(R.id.iv_meter_home);

		switchTv = (TextView) meterView.findViewById(R.id.tv_meter_switch);
		// The panel starts in the stopped look, labelled with the run string.
		switchTv.setText(R.string.run);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_meter_rule:
			MyLog.i(TAG, "set meter");
			Intent intent = new Intent(mainActivity, SettingDetailActivity.class);
			intent.putExtra(SettingDetailActivity.CURRENT_PAGE_KEY,
					SettingDetailActivity.CURRENT_PAGE_SET_TAXTMETER);
			mainActivity.startActivity(intent);
			break;
		case R.id.lay_meter_switch:
			MyLog.i(TAG, "switch");
			if (isRun) {
				stopRun();
			} else {
				startRun();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only sends the request; isRun stays false until setRuning is called.
	 */
	private void startRun() {
		mainActivity.requestStartRun();
	}
	public void startHomeRun() {
		// Set before setRuning so the home icon appears in the same pass.
		isHomeRun=true;
		setRuning();
	}

	private void stopRun() {
		// Service cannot be stopped while the activity reports a passenger; the driver only sees a
		// long toast.
		if (mainActivity.isHavePassenger()) {
			Toast.makeText(mainActivity, R.string.stop_operation_toast,
					Toast.LENGTH_LONG).show();
		} else {
			mainActivity.requestStopRun();
		}
	}
	
	public void updateViewToStop() {
		// Hides the home icon only if a home run had shown it, then clears both flags.
		if(isHomeRun)
		{
			homeIv.setVisibility(View.GONE);
		}
		isRun = false;
		isHomeRun=false;
		startingLay.setVisibility(View.GONE);
		meterRuleLay.setVisibility(View.VISIBLE);
		switchLay.setVisibility(View.VISIBLE);
		switchLay.setBackgroundResource(R.color.orange);

		switchTv.setText(R.string.run);
	}
	
	public void setMeterRuleInfo(CityPriceRulesModel model) {
		cityTv.setText(model.getCityName());
		// The price text joins the start price and the per-kilometre price with a slash, each
		// passed through Util.round with 2.
		priceTv.setText(Util.round(model.getdDayStartPriceInRMB(), 2) + "/"
				+ Util.round(model.getdDayFirstUnitPriceInKiloMeter(), 2));
	}

	/**
	 * Switches the label to current income and hides the unit; the GET_TOTAL_WHAT handler shows
	 * the unit again.
	 */
	public synchronized void setIncomeInfo( double total){

		incomeLableTv.setText(R.string.current_income);
		incomeMoneyTv.setText(Util.round(total, 2));
		moneyUnitTv.setVisibility(View.GONE);
	}

	public void setRuningSuffix() {
		switchLay.setVisibility(View.GONE);
		runStateTv.setVisibility(View.VISIBLE);
	}

	public void setRuning() {
		if(isHomeRun)
		{
			homeIv.setVisibility(View.VISIBLE);
		}
		isRun = true;
		// INVISIBLE rather than GONE keeps the rule area's space in the layout.
		meterRuleLay.setVisibility(View.INVISIBLE);
		startingLay.setVisibility(View.VISIBLE);
		runStateTv.setVisibility(View.GONE);
		switchLay.setVisibility(View.VISIBLE);
		switchLay.setBackgroundResource(R.color.bright_green);
		switchTv.setText(R.string.runing);
		incomeLableTv.setText(R.string.day_income);
		// The amount is posted only on success; a failure leaves the income text as it was.
		new GetTotalWithNowRequest(
				new GetTotalWithNowRequest.GetTotalWithNowRequestInterface() {

					@Override
					public void onGetTotalWithNowRequest(boolean isSuccess,
							double amount) {
						if (isSuccess) {
							Message msg = mHandler
									.obtainMessage(GET_TOTAL_WHAT);
							msg.obj = amount;
							msg.sendToTarget();
						}
					}

				}, application.getDriverUserId()).start();
		mainActivity.setVisibMenu();
		// Stops the activity's periodic current-income updates, so the day total fetched above is
		// not overwritten by setIncomeInfo.
		mainActivity.stopUpdateMeterViewIncomeInfo();
	}
	
	public void setGone(){
		meterView.setVisibility(View.GONE);
	}
	
	public void setVisible(){
		meterView.setVisibility(View.VISIBLE);
		
	}
	
	private Handler mHandler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TOTAL_WHAT:
				// intValue drops the fraction, so 123.78 is shown as 123, while setIncomeInfo
				// passes its value through Util.round with 2.
				incomeMoneyTv.setText(String.valueOf(((Double)msg.obj).intValue()));
				moneyUnitTv.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	public boolean isRun() {
		return isRun;
	}

	/**
	 * Changes only the flag; no view is updated.
	 */
	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}	
	
}

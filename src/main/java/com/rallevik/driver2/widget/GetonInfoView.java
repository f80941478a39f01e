/*
 * Shows a read-only fare summary for one passenger, taken from a PassengerView, on a view the
 * caller supplies. The constructor subscribes to the passenger view's charge-changed callback and
 * then binds the child TextViews, so later charge updates re-run setViewData and refresh the
 * figures in place. Tapping the panel returns to the main screen, and tapping the charge button
 * also starts payment for that passenger. setGone detaches the callback and blanks the fields it
 * fills.
 */
package com.rallevik.driver2.widget;

import android.view.View;
import android.widget.TextView;

import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.model.ChargingInfo;
import com.rallevik.driver2.model.PoolPassengerModel;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Util;

public class GetonInfoView implements View.OnClickListener {

	private final static String TAG = "GetonInfoView";

	private View getonView;

	private TextView toTv, passNameTv, passNumTv, getoffTv, univalentTv,
			waitTimeTv, mileageTv, cotTimeTv, rateTv, moneyTv, savingTv,
			gomainTv;

	private PassengerView passView;

	private MainActivity mainActivity;

	public GetonInfoView(View getonInfo, MainActivity activity,
			PassengerView pass) {
		MyLog.i(TAG, "create GetonInfoView");
		this.mainActivity = activity;
		this.getonView = getonInfo;
		this.passView = pass;
		// Registering here keeps the panel in step with the passenger's live charge; setGone
		// removes it again by passing null.
		passView.setOnChargeChangedCallback(new PassengerView.OnPassengerViewChargeChangedInterface() {

			@Override
			public void onChargeChanged() {
				setViewData();
			}
		});
		initView();
	}

	private void initView() {
		toTv = (TextView) getonView.findViewById(R.id.tv_title_to);
		toTv.setTextColor(mainActivity.getResources().getColor(R.color.white));
		passNameTv = (TextView) getonView
				.findViewById(R.id.tv_title_passenger_name);
		passNumTv = (TextView) getonView.findViewById(R.id.tv_title_pass_num);
		getoffTv = (TextView) getonView.findViewById(R.id.tv_geton_info_getoff);
		univalentTv = (TextView) getonView
				.findViewById(R.id.tv_geton_info_univalent);
		waitTimeTv = (TextView) getonView.findViewById(R.id.tv_geton_info_wait);
		mileageTv = (TextView) getonView
				.findViewById(R.id.tv_geton_info_mileage);
		cotTimeTv = (TextView) getonView.findViewById(R.id.tv_geton_info_time);
		rateTv = (TextView) getonView.findViewById(R.id.tv_geton_info_rate);
		moneyTv = (TextView) getonView.findViewById(R.id.tv_geton_info_money);
		savingTv = (TextView) getonView.findViewById(R.id.tv_geton_info_saving);
		gomainTv = (TextView) getonView.findViewById(R.id.tv_geton_charge);
		gomainTv.setOnClickListener(this);

		getonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.switchGetonInfoToMain();
			}
		});
		// Fills the fields once before the panel is made visible, so it first appears with current
		// data rather than empty text.
		setViewData();
		getonView.setVisibility(View.VISIBLE);
	}

	private void setViewData() {
		ChargingInfo charge = passView.getCurrentCharge();
		PoolPassengerModel model = passView.getPassenger();
		// Only the charge is checked; the passenger model is read whenever a charge exists. With
		// no charge, nothing is written and every field keeps its previous text.
		if (charge != null) {
			toTv.setText(model.getTo());
			passNameTv.setText(model.getPassname());
			passNameTv.setBackgroundResource(model.getColor());
			// The count is followed by 人, so 2 passengers show as "2人"; the next line joins the
			// two get-off values with a hyphen.
			passNumTv.setText(model.getNum() + "人");
			getoffTv.setText(model.getGetoff1() + "-" + model.getGetoff2());
			univalentTv.setText(Util.round(charge.getPrice(), 2));
			waitTimeTv.setText(Util.secondsToMinutes(charge.getWaittime()));
			mileageTv.setText(Util.distanceFormatKM(charge.getMileage()));
			cotTimeTv.setText(Util.secondsToMinutes(charge.getTimecon()));
			rateTv.setText(Util.buildPrerateStr(charge.getRate()));
			moneyTv.setText(Util.round(charge.getTotal(), 2));
			savingTv.setText(Util.buildSavingStr(charge.getSaving()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_geton_charge:
			MyLog.i(TAG, "go main");
			mainActivity.switchGetonInfoToMain();
			// Leaves the summary for the main screen first, then asks the activity to open payment
			// for this passenger, passing true.
			mainActivity.goPayment(passView, true);
			break;
		default:
			break;
		}

	}

	/**
	 * Compares the given id with the passenger's order id; orderId must not be null because equals
	 * is called on it.
	 */
	public boolean isCurrentGetonInfo(String orderId) {
		return orderId.equals(passView.getPassenger().getOrderId());
	}

	public void setGone() {
		// Detaching the callback before clearing stops a later charge update from refilling the
		// fields.
		passView.setOnChargeChangedCallback(null);
		getonView.setVisibility(View.GONE);
		toTv.setText("");
		passNameTv.setText("");
		passNumTv.setText("");
		getoffTv.setText("");
		univalentTv.setText("");
		waitTimeTv.setText("");
		mileageTv.setText("");
		cotTimeTv.setText("");
		rateTv.setText("");
		moneyTv.setText("");
		savingTv.setText("");
	}

}

/*
 * Shows the fee breakdown of one pool or reserved passenger, taken from a PassengerView, in a
 * layout supplied by the caller, and sends the two buttons' actions back to MainActivity. The
 * constructor registers a charge-changed callback on the PassengerView, so each change refills the
 * text fields through setViewData; setGone removes that callback and blanks the fields. The
 * confirm button hides this view before handing the same PassengerView to enterPayment. The cancel
 * button returns to the main screen and, when the view was opened from the boarding info screen,
 * moves straight on to that screen. isCurrentPaymentInfo lets callers check, by order id, which
 * passenger is on display.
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

/**
 * 
 * 预约或者拼车乘客费用明细View
 *
 */
public class PaymentInfoView implements View.OnClickListener {

    /**
     * Supplies both the current charge and the passenger model, and holds this view's
     * charge-changed callback while the view is shown.
     */
    private PassengerView passView;

    private static final String TAG = "PaymentInfoView";
    private MainActivity mainActivity;
    private View paymentView;
    private TextView dateTv;
    private TextView getOnTv;
    private TextView getoffTv;
    private TextView univalentTv;
    private TextView waitTimeTv;
    private TextView mileageTv;
    private TextView cotTimeTv;
    private TextView moneyTv;
    private TextView enterTv;
    private TextView cancelTv;
    private TextView savingTv;
    private TextView rateTv;
    //是否来自于到达后点击查看乘客
    private boolean isFromGetonInfo = false;

    public PaymentInfoView(View paymentView, MainActivity mainActivity,
	    final PassengerView pass, boolean isFromGetonInfo) {
	MyLog.i(TAG, "create MeterView");
	this.paymentView = paymentView;
	this.mainActivity = mainActivity;
	this.passView = pass;
	this.isFromGetonInfo = isFromGetonInfo;
	// The callback is replaced with null in setGone, so once the view is hidden, charge changes no
	// longer write into it.
	passView.setOnChargeChangedCallback(new PassengerView.OnPassengerViewChargeChangedInterface() {

	    @Override
	    public void onChargeChanged() {
		PaymentInfoView.this.setViewData();
	    }
	});
	// initView already fills the fields and shows the view, so the callback only has to handle
	// later changes.
	initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
	dateTv = (TextView) paymentView.findViewById(R.id.tv_payment_date);
	getOnTv = (TextView) paymentView
		.findViewById(R.id.tv_payment_geton_possion);
	getoffTv = (TextView) paymentView
		.findViewById(R.id.tv_payment_getoff_possion);
	univalentTv = (TextView) paymentView
		.findViewById(R.id.tv_payment_univalent);
	waitTimeTv = (TextView) paymentView
		.findViewById(R.id.tv_payment_wait);
	mileageTv = (TextView) paymentView
		.findViewById(R.id.tv_payment_mileage);
	cotTimeTv = (TextView) paymentView.findViewById(R.id.tv_payment_time);
	moneyTv = (TextView) paymentView.findViewById(R.id.tv_payment_money);
	savingTv = (TextView) paymentView.findViewById(R.id.tv_payment_saving);
	rateTv = (TextView) paymentView.findViewById(R.id.tv_payment_rate);
	enterTv = (TextView) paymentView
		.findViewById(R.id.tv_payment_enter_btn);
	// Both buttons share this listener; onClick tells them apart by view id.
	enterTv.setOnClickListener(this);
	cancelTv = (TextView) paymentView
		.findViewById(R.id.tv_payment_cancel_btn);
	cancelTv.setOnClickListener(this);
	// The fields are filled before the view is made visible.
	setViewData();
	paymentView.setVisibility(View.VISIBLE);
    }

    /**
     * 给View赋值
     */
    private void setViewData() {
	ChargingInfo charge = passView.getCurrentCharge();
	PoolPassengerModel model = passView.getPassenger();
	// Only the charge is checked for null. When it is null nothing is written, so the fields keep
	// their previous text, which is blank after setGone.
	if (charge != null) {
	    dateTv.setText(Util.timeFormat(model.getGetonTime(),
		    "yyyy-MM-dd HH:mm"));
	    // Each position is shown as its two parts joined by a hyphen.
	    getOnTv.setText(model.getGeton1() + "-" + model.getGeton2());
	    getoffTv.setText(model.getGetoff1() + "-" + model.getGetoff2());
	    univalentTv.setText(Util.round(charge.getPrice(), 2));
	    // Wait time and travel time both go through secondsToMinutes.
	    waitTimeTv.setText(Util.secondsToMinutes(charge.getWaittime()));
	    mileageTv.setText(Util.distanceFormatKM(charge.getMileage()));
	    cotTimeTv.setText(Util.secondsToMinutes(charge.getTimecon()));
	    moneyTv.setText(Util.roundAddZero(charge.getTotal(), 2));
	    savingTv.setText(Util.buildSavingStr(charge.getSaving()));
	    rateTv.setText(Util.buildPrerateStr(charge.getRate()));
	}

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_payment_enter_btn:
	    MyLog.i(TAG, "enter payment");
	    setGone();
	    // setGone runs first, so the callback is removed and the fields are cleared before
	    // MainActivity takes over the passenger.
	    mainActivity.enterPayment(passView);
	    break;
	case R.id.tv_payment_cancel_btn:
	    MyLog.i(TAG, "cancel payment");
	    mainActivity.switchPaymentInfoToMain();
	    // The order matters here: switchPaymentInfoToMain runs first, and only then does the flag
	    // send the driver on to this passenger's boarding info.
	    if (isFromGetonInfo) {
		mainActivity.switchMainToGetonInfo(passView);
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * 判断是否是当前显示的View
     */
    public boolean isCurrentPaymentInfo(String orderId) {
	// orderId must not be null, because equals is called on it. A null order id on the passenger
	// gives false.
	return orderId.equals(passView.getPassenger().getOrderId());
    }

    public void setGone() {
	// Clearing the callback stops a later charge change from refilling the hidden view. All ten
	// text fields are then emptied.
	passView.setOnChargeChangedCallback(null);
	paymentView.setVisibility(View.GONE);
	dateTv.setText("");
	getOnTv.setText("");
	getoffTv.setText("");
	univalentTv.setText("");
	waitTimeTv.setText("");
	mileageTv.setText("");
	cotTimeTv.setText("");
	moneyTv.setText("");
	savingTv.setText("");
	rateTv.setText("");
    }
}

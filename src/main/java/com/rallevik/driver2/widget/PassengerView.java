/*
 * Drives one seat slot of a shared-ride meter screen. It switches the slot between empty,
 * waiting-for-pickup, ready-to-charge and charging layouts, and runs that seat's native meter
 * through the seat-numbered JNIUtil calls. A passenger is either given from outside with
 * setPassenger before the update methods run, or built here as a virtual passenger after a
 * destination dialog and two server requests. While charging, a one-second loop on mHandler reads
 * the native figures, uploads them, refreshes the text and notifies the charge callback; while
 * waiting for pickup, a second one-second loop polls the driver distance. Network callbacks change
 * views only by posting messages to mHandler, and updateViewToNotPass resets the slot and cancels
 * both loops.
 */
package com.rallevik.driver2.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevik.driver.utils.JNIUtil;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.model.ChargingInfo;
import com.rallevik.driver2.model.PoolPassengerModel;
import com.rallevik.driver2.model.TargetLocationModel;
import com.rallevik.driver2.net.AcceptVirtualPasserRequest;
import com.rallevik.driver2.net.GetDriverDistanceRequest;
import com.rallevik.driver2.net.PreVirtualPasserRequest;
import com.rallevik.driver2.net.SetChargingRequest;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Util;

import java.util.Calendar;
import java.util.Date;

public class PassengerView implements View.OnClickListener {
    private static final String TAG = "PassengerView";

    /**
     * Period in milliseconds of both the charge refresh loop and the distance poll.
     */
    private static final int UPDATE_TIME = 1000;

    /**
     * Message codes for mHandler; each timer or network event becomes one of these so its work
     * runs in handleMessage.
     */
    private static final int RESET_PAUSE = 4;
    private static final int UPDATE_CHARGE_WHAT = 5;
    private static final int PRE_VIRTUAL_WHAT = 6;
    private static final int ACCEPT_VIRTUAL_WHAT = 7;
    private static final int STOP_LOADING_WHAT = 8;
    private static final int UPDATE_DISTANCE_WHAT = 9;
    private static final int DRIVER_DISTANCE_RESULT_WHAT = 10;

    /**
     * Root of the inflated slot layout; initView looks up every child view from it.
     */
    private View passView = null;

    private MainActivity mainActivity = null;

    private TextView rateTv, moneyTv;
    private View chargeInfoLay, getonInfoLay, meterInfoLay;
    private ImageView passNumIv,pauseIv, phoneIv;
    private TextView geton1Tv, geton2Tv;
    private TextView distanceTv, passNameTv, startCharge;

    private View passengerInfoLay;

    /**
     * Seat number, expected to be 1 to 3. It selects the native meter call set, the seat read by
     * JNIUtil.getCurrentPassengerCharge and the slot icon; other values make no native start,
     * pause, resume or end calls.
     */
    private int atSeatNum = 0;

    /**
     * True between pauseMeter and resumeMeter; while true the charge loop stops rescheduling and
     * the uploaded state is "1".
     */
    private boolean isPause = false;
    /**
     * Set while a charge upload is in flight so the one-second loop does not start another.
     */
    private boolean isSetChargeRequest = false;

    /**
     * True once the slot holds a passenger, booked or virtual; isCurrentByOderId answers false
     * while it is false.
     */
    private boolean isUsed = false;
    /**
     * True while this seat's native meter runs; the meter area and the start button use it to
     * choose between their two actions.
     */
    private boolean isStartJNIMeter = false;
    /**
     * Guard for the distance poll so only one request runs at a time.
     */
    private boolean isDistanceRequest = false;

    private LoadingProgressDialog loadingDialog = null;

    /**
     * Last non-null figures read by updateChargeInfo, returned by getCurrentCharge and cleared
     * when the slot empties.
     */
    private ChargingInfo currentCharge;

    private DriverApplication application;

    /**
     * Destination picked in the keyboard dialog; acceptVirtualPassenger sends it and
     * createVirtualPass uses its name, so it must be set before either runs.
     */
    private TargetLocationModel virtualPassTargetLocation;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, and every case below runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_PAUSE:
                    pauseIv.setEnabled(true);
                    break;
                case UPDATE_CHARGE_WHAT:
                    updateChargeInfo();
                    break;
                // Second step of the virtual passenger chain, reached only after the pre-check
                // succeeded.
                case PRE_VIRTUAL_WHAT:
                    acceptVirtualPassenger();
                    break;
                case ACCEPT_VIRTUAL_WHAT:
                    PoolPassengerModel model = (PoolPassengerModel) msg.obj;
                    createVirtualPass(model);
                    break;
                case STOP_LOADING_WHAT:
                    stopLoadingDialog();
                    break;
                case UPDATE_DISTANCE_WHAT:
                    sendDistanceRequest();
                    break;
                // obj carries the formatted distance from the poll; it is shown first, then
                // forwarded to the distance callback.
                case DRIVER_DISTANCE_RESULT_WHAT:
                    String distance = (String) msg.obj;
                    distanceTv.setText(distance);
                    if(onDistanceChangedCallback != null){
                        onDistanceChangedCallback.onDistanceChanged(distance);
                    }
                    break;
            }
        }
    };
    private PoolPassengerModel passenger;
    /**
     * Built once with the first charge figures and reused; each upload swaps in the latest figures
     * through setChargeInfo.
     */
    private SetChargingRequest setChargingRequest;
    /**
     * Built with the order id of the passenger current at that time.
     */
    private GetDriverDistanceRequest getDriverDistanceRequest;

    private OnPassengerViewChargeChangedInterface onChargeChangedCallback = null;
    private OnCarpoolViewDistanceChangedInterface onDistanceChangedCallback = null;

    /**
     * passView is the inflated slot layout. atSeatNum picks the drawable and the native meter
     * functions used.
     */
    public PassengerView(View passView, MainActivity mainActivity,
                         int atSeatNum, DriverApplication app) {
        MyLog.i(TAG, "create PassengerView");
        this.passView = passView;
        this.mainActivity = mainActivity;
        this.application = app;
        this.atSeatNum = atSeatNum;
        // initView reads passView and atSeatNum, so both are assigned before it.
        initView();
    }

    private void initView() {
        passNumIv = (ImageView) passView.findViewById(R.id.iv_pass_num);
        // Seats outside 1 to 3 keep the seat-one icon.
        int resid = R.drawable.meter_one;
        if (atSeatNum == 1) {
            resid = R.drawable.meter_one;
        } else if (atSeatNum == 2) {
            resid = R.drawable.meter_two;
        } else if (atSeatNum == 3) {
            resid = R.drawable.meter_three;
        }
        passNumIv.setImageResource(resid);
        passNumIv.setOnClickListener(this);
        passNumIv.setEnabled(false);

        meterInfoLay = passView.findViewById(R.id.lay_pass_meter_info);
        // Tapping the meter area opens the boarding info while the meter runs, otherwise the
        // carpool screen.
        meterInfoLay.setOnClickListener(this);

        getonInfoLay = passView.findViewById(R.id.lay_pass_geton_info);
        geton1Tv = (TextView) passView.findViewById(R.id.tv_pass_geton_1);
        geton2Tv = (TextView) passView.findViewById(R.id.tv_pass_geton_2);

        pauseIv = (ImageView) passView.findViewById(R.id.iv_pass_pause);
        pauseIv.setOnClickListener(this);

        chargeInfoLay = passView.findViewById(R.id.lay_pass_charge_info);
        rateTv = (TextView) passView.findViewById(R.id.tv_pass_rate);
        moneyTv = (TextView) passView.findViewById(R.id.tv_pass_money);

        phoneIv = (ImageView) passView.findViewById(R.id.iv_pass_phone);
        phoneIv.setOnClickListener(this);

        passengerInfoLay = passView.findViewById(R.id.lay_pass_passenger_info);
        passNameTv = (TextView) passView
                .findViewById(R.id.tv_pass_name);

        distanceTv = (TextView) passView
                .findViewById(R.id.tv_pass_distance);
        startCharge = (TextView) passView
                .findViewById(R.id.tv_pass_start_charge);
        startCharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pass_num:
                MyLog.i(TAG, "create VirtualPass");
                // Virtual passenger chain: dialog result, then the pre-check request, then
                // PRE_VIRTUAL_WHAT runs the accept request and ACCEPT_VIRTUAL_WHAT runs
                // createVirtualPass. A cancelled dialog shows no loading dialog; otherwise it
                // stays up until STOP_LOADING_WHAT.
                mainActivity.showKeyboardInputDialog(new SearchPoiResultDialog.SearchPoiResultInterface() {
                    @Override
                    public void onResult(boolean issucc, TargetLocationModel output) {
                        if (issucc) {
                            virtualPassTargetLocation = output;
                            startLoadingDialog();
                            new PreVirtualPasserRequest(new PreVirtualPasserRequest.PreVirtualPasserRequestInterface() {
                                @Override
                                public void onPreVirtualPasserResult(boolean isSuccess) {
                                    if (isSuccess) {
                                        mHandler.sendEmptyMessage(PRE_VIRTUAL_WHAT);
                                    }else{
                                        // A failed pre-check only closes the loading dialog and
                                        // the slot stays empty.
                                        mHandler.sendEmptyMessage(STOP_LOADING_WHAT);
                                    }
                                }
                            }, application.getDriverUserId(), "0").start();
                        }
                    }
                });
                break;
            case R.id.lay_pass_meter_info:
                if (isStartJNIMeter) {
                    mainActivity.switchMainToGetonInfo(this);
                } else {
                    MyLog.i(TAG, "go carpool info");
                    mainActivity.switchMainToCarpool();
                }
                break;
            case R.id.iv_pass_pause:
                MyLog.i(TAG, "pause charging");
                // The button is disabled for 3000 ms and RESET_PAUSE enables it again, so taps
                // inside that window do nothing.
                pauseIv.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(RESET_PAUSE, 3000);
                if (isPause) {
                    resumeMeter();
                } else {
                    pauseMeter();
                }
                break;
            case R.id.iv_pass_phone:
                MyLog.i(TAG, "call pass phone");
                Util.callPhone(mainActivity, passenger.getTelno());
                break;
            case R.id.tv_pass_start_charge:
                if (isStartJNIMeter) {
                    // 计费中点击，去结算
                    MyLog.i(TAG, "click payment");
                    mainActivity.goPayment(this, false);
                } else {
                    MyLog.i(TAG, "start charge");
                    // Before the meter runs, the same button hands the passenger to the activity
                    // to begin charging.
                    mainActivity.startCharging(passenger);
                }
                break;
        }
    }

    /**
     * 转换View为无乘客，空车等待状态。
     */
    public void updateViewToNotPass() {
        MyLog.i(TAG, "updateViewToNotPass");
        isUsed = false;
        virtualPassTargetLocation = null;
        isPause = false;
        passNumIv.setVisibility(View.VISIBLE);
        meterInfoLay.setVisibility(View.GONE);
        // The native meter is ended only if it was started; stopJNIMeter also cancels the charge
        // loop.
        if (isStartJNIMeter) {
            stopJNIMeter();
        }
        // After this, getPassenger and getCurrentCharge return null until the next passenger is
        // set.
        this.passenger = null;
        this.currentCharge = null;
        // Ends distance polling and drops the request, so the next passenger gets one built with
        // its own order id.
        stopRequest();
    }

    private void stopJNIMeter() {
        isStartJNIMeter = false;
        // The native meter calls take the device's local hour, minute and second rather than a
        // timestamp.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // Seats 1 to 3 end their native meter. Every seat cancels the pending charge refresh.
        if (atSeatNum == 1) {
            JNIUtil._CarSharingMeter_End1(JNIUtil.s_handle, hour, min, sec);
        } else if (atSeatNum == 2) {
            JNIUtil._CarSharingMeter_End2(JNIUtil.s_handle, hour, min, sec);
        } else if (atSeatNum == 3) {
            JNIUtil._CarSharingMeter_End3(JNIUtil.s_handle, hour, min, sec);
        }
        mHandler.removeMessages(UPDATE_CHARGE_WHAT);
    }

    /**
     * 转为有人打车等待上车状态
     */
    public void updateViewToWaitPass() {
        MyLog.i(TAG, "updateViewToWaitPass");
        isUsed = true;
        passNumIv.setVisibility(View.GONE);
        meterInfoLay.setVisibility(View.VISIBLE);
        pauseIv.setVisibility(View.GONE);
        chargeInfoLay.setVisibility(View.GONE);
        phoneIv.setVisibility(View.VISIBLE);
        passengerInfoLay.setVisibility(View.VISIBLE);
        // passenger must already be set with setPassenger; its color, name, distance and boarding
        // lines fill the slot.
        passengerInfoLay.setBackgroundResource(passenger.getColor());
        passNameTv.setText(passenger.getPassname());
        distanceTv.setText(Util.distanceFormatKM(passenger.getDistance()));
        startCharge.setVisibility(View.GONE);
        geton1Tv.setText(passenger.getGeton1());
        geton2Tv.setText(passenger.getGeton2());

        // Starts the one-second distance poll, which runs until stopRequest is called or a reply
        // fails.
        sendDistanceRequest();
    }

    /**
     * 转为开始计价按钮可用状态
     */
    public void updateViewToEnableCharg() {
        MyLog.i(TAG, "updateViewToEnableCharg");
        passengerInfoLay.setVisibility(View.GONE);
        startCharge.setVisibility(View.VISIBLE);
        startCharge.setBackgroundResource(R.color.orange);
        startCharge.setText("计费");
        // The passenger is ready to board, so distance polling ends here.
        stopRequest();
    }

    /**
     * 转为计费中状态
     */
    public void updateViewToPayment() {
        MyLog.i(TAG, "updateViewToPayment");
        String to = passenger.getTo();
        // Long destinations are split at eight characters: a 12-character name shows 8 on the
        // first line and 4 on the second; 8 or fewer go wholly on the second line with the first
        // left blank.
        if (to.length() > 8) {
            geton1Tv.setText(to.substring(0, 8));
            geton2Tv.setText(to.substring(8));
        } else {
            geton1Tv.setText("");
            geton2Tv.setText(to);
        }
        pauseIv.setVisibility(View.VISIBLE);
        pauseIv.setImageResource(R.drawable.calculatorstop);
        phoneIv.setVisibility(View.GONE);
        chargeInfoLay.setVisibility(View.VISIBLE);

        startCharge.setText("结账");
        startCharge.setBackgroundResource(R.color.dark_green);

        chargeInfoLay.setVisibility(View.VISIBLE);
        // Shows whatever figures the native meter already reports for this seat before the meter
        // is started below.
        ChargingInfo info = getCurrentChargeInfo();
        if (info != null) {
            updateViewForCharge(info);
        }
        // Starting the meter also starts the one-second charge loop.
        startJNIMeter();
    }

    /**
     * 按座位号启动计价器
     */
    private void startJNIMeter() {
        // Set first so the click handlers switch to their charging actions.
        isStartJNIMeter = true;

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        if (atSeatNum == 1) {
            // The passenger's breach value goes to the native startup as given; createVirtualPass
            // sets it to 0.
            JNIUtil._CarSharingMeter_Startup1(JNIUtil.s_handle, hour, min, sec,
                    passenger.getBreach());
        } else if (atSeatNum == 2) {
            JNIUtil._CarSharingMeter_Startup2(JNIUtil.s_handle, hour, min, sec,
                    passenger.getBreach());
        } else if (atSeatNum == 3) {
            JNIUtil._CarSharingMeter_Startup3(JNIUtil.s_handle, hour, min, sec,
                    passenger.getBreach());
        }

        // Runs the first refresh at once; it then reschedules itself every UPDATE_TIME ms while
        // not paused.
        updateChargeInfo();
        mainActivity.updateMeterViewIncomeInfo(false);
    }

    /**
     * 更新计费显示
     *
     * @param info 计费信息
     */
    private void updateViewForCharge(ChargingInfo info) {
        rateTv.setText(Util.buildPrerateStr(info.getRate()));
        // The total is shown rounded to two decimals.
        moneyTv.setText(Util.round(info.getTotal(), 2));
    }

    /**
     * One step of the charge loop: read the native figures, upload them, show them unless paused,
     * notify the listener, then schedule the next step. A null reading skips all but the
     * rescheduling, so the loop keeps going until the meter is paused or stopped.
     */
    private void updateChargeInfo() {
        ChargingInfo info = getCurrentChargeInfo();
        if (info != null) {
            currentCharge = info;

            // Only one charge upload runs at a time. The flag is cleared by any reply, so a failed
            // upload is followed by the next one.
            if (!isSetChargeRequest) {
                isSetChargeRequest = true;
                if (setChargingRequest == null) {
                    setChargingRequest = new SetChargingRequest(new SetChargingRequest.SetChargingRequestInterface() {
                        @Override
                        public void onSetChargingResult(boolean isSuccess) {
                            isSetChargeRequest = false;
                        }
                    }, info);
                }
                // The request was built with the first figures; this replaces them with the
                // current ones before each start.
                setChargingRequest.setChargeInfo(info);
                setChargingRequest.start();
            }
            // While paused, the text keeps the figures shown by pauseMeter.
            if (!isPause) {
                updateViewForCharge(info);
            }
            if (onChargeChangedCallback != null) {
                onChargeChangedCallback.onChargeChanged();
            }

        }
        // Not rescheduling while paused ends the loop; resumeMeter starts it again.
        if (!isPause) {
            mHandler.sendEmptyMessageDelayed(UPDATE_CHARGE_WHAT, UPDATE_TIME);
        }
    }

    private ChargingInfo getCurrentChargeInfo() {
        // Figures come from the native meter for this seat; null means it has none, and callers
        // keep what they had.
        ChargingInfo info = JNIUtil.getCurrentPassengerCharge(atSeatNum);
        if (info != null) {
            info.setUserid(application.getDriverUserId());
            info.setOrderid(passenger.getOrderId());
            // "1" marks a paused meter and "0" a running one.
            info.setState(isPause ? "1" : "0");
            Date getonTime = passenger.getGetonTime();
            long timecon = 0;
            if (getonTime == null) {
                timecon = 0;
            } else {
                // Whole seconds since boarding, truncated: a gap of 2500 ms gives 2.
                long gap = System.currentTimeMillis() - getonTime.getTime();
                timecon = gap / 1000;
            }
            info.setTimecon(timecon);
            // Speed is mileage over seconds times 3.6, e.g. mileage 1000 over 200 seconds gives 5
            // * 3.6 = 18. Under one second timecon is 0, so speed is 0 and no division by zero
            // happens.
            info.setSpeed((timecon == 0 ? 0 : info.getMileage() / timecon) * 3.6);
        }
        return info;
    }

    /**
     * Turns the accepted server model into a virtual passenger and puts the slot straight into the
     * charging layout, skipping the waiting and ready states. Boarding time is set to now, so
     * getCurrentChargeInfo counts time from here, and virtualPassTargetLocation must still hold
     * the dialog's choice.
     */
    @SuppressLint("ResourceAsColor")
    private void createVirtualPass(PoolPassengerModel model) {
        MyLog.i(TAG, "createVirtualPass");
        mainActivity.playToastSound(R.raw.sjd_ksjfxslxygx);
        isUsed = true;
        mainActivity.setGoneMenu();
        mainActivity.setMeterViewRuningSuffix();
        passenger = model;
        passenger.setVirtualPass(true);
        passenger.setPassname(mainActivity.getVirtualPassName());
        passenger.setBreach(0);
        passenger.setNum(1);
        passenger.setColor(R.color.gender_common);
        passenger.setTo(virtualPassTargetLocation.getName());
        passenger.setGetonTime(new Date(System.currentTimeMillis()));

        passNumIv.setVisibility(View.GONE);
        meterInfoLay.setVisibility(View.VISIBLE);
        // The two text lines show the model's getoff values here, where a booked passenger shows
        // its boarding lines.
        geton1Tv.setText(passenger.getGetoff1());
        geton2Tv.setText(passenger.getGetoff2());
        pauseIv.setVisibility(View.VISIBLE);
        pauseIv.setImageResource(R.drawable.calculatorstop);
        phoneIv.setVisibility(View.GONE);
        chargeInfoLay.setVisibility(View.VISIBLE);
        passengerInfoLay.setVisibility(View.GONE);
        startCharge.setVisibility(View.VISIBLE);
        startCharge.setText("结账");
        startCharge.setBackgroundResource(R.color.dark_green);

        startJNIMeter();
    }

    /**
     * Sends the chosen destination's longitude, latitude and name. On success the result message
     * is queued before STOP_LOADING_WHAT, so the passenger is created before the dialog closes; a
     * failure only closes it.
     */
    private void acceptVirtualPassenger() {
        new AcceptVirtualPasserRequest(new AcceptVirtualPasserRequest.AcceptVirtualPasserRequestInterface() {
            @Override
            public void onAcceptVirtualPasserResult(boolean isSuccess, PoolPassengerModel output) {
                if(isSuccess){
                    Message m = mHandler.obtainMessage(ACCEPT_VIRTUAL_WHAT);
                    m.obj = output;
                    m.sendToTarget();
                }
                mHandler.sendEmptyMessage(STOP_LOADING_WHAT);
            }
        },application.getDriverUserId(),String.valueOf(virtualPassTargetLocation.getLng()),
                String.valueOf(virtualPassTargetLocation.getLat()),virtualPassTargetLocation.getName()).start();
    }

    private void pauseMeter() {
        mainActivity.playToastSound(R.raw.sjd_ztjf);
        // Set before the reading below so the refreshed figures carry state "1".
        isPause = true;

        pauseIv.setImageResource(R.drawable.calculatorrestart);

        pauseJNIMeter();

        // The view keeps its last figures when the meter has none for this seat.
        ChargingInfo info = getCurrentChargeInfo();
        if (info != null) {
            updateViewForCharge(info);
        }
    }

    private void pauseJNIMeter() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        if (atSeatNum == 1) {
            JNIUtil._CarSharingMeter_Pause1(JNIUtil.s_handle, hour, min, sec);
        } else if (atSeatNum == 2) {
            JNIUtil._CarSharingMeter_Pause2(JNIUtil.s_handle, hour, min, sec);
        } else if (atSeatNum == 3) {
            JNIUtil._CarSharingMeter_Pause3(JNIUtil.s_handle, hour, min, sec);
        }
    }

    private void resumeMeter() {
        mainActivity.playToastSound(R.raw.sjd_jxjf);
        isPause = false;

        pauseIv.setImageResource(R.drawable.calculatorstop);

        // The charge loop ended while paused, so it is started again below after one UPDATE_TIME
        // delay.
        resumeJNIMeter();

        mHandler.sendEmptyMessageDelayed(UPDATE_CHARGE_WHAT, UPDATE_TIME);
    }

    private void resumeJNIMeter() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        if (atSeatNum == 1) {
            JNIUtil._CarSharingMeter_Resume1(JNIUtil.s_handle, hour, min, sec);
        } else if (atSeatNum == 2) {
            JNIUtil._CarSharingMeter_Resume2(JNIUtil.s_handle, hour, min, sec);
        } else if (atSeatNum == 3) {
            JNIUtil._CarSharingMeter_Resume3(JNIUtil.s_handle, hour, min, sec);
        }
    }

    /* get & set */
    public void setGone() {
        passView.setVisibility(View.GONE);
    }

    public void setVisible() {
        passView.setVisibility(View.VISIBLE);
    }

    /**
     * Controls the add-virtual-passenger icon, which initView leaves disabled.
     */
    public void setPassNumEnabled(boolean isEnabled) {
        passNumIv.setEnabled(isEnabled);
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public int getAtSeatNum() {
        return atSeatNum;
    }

    /**
     * Changes which native meter and charge seat this slot uses from now on; the icon chosen in
     * initView stays as it was.
     */
    public void setAtSeatNum(int atSeatNum) {
        this.atSeatNum = atSeatNum;
    }

    public PoolPassengerModel getPassenger() {
        return passenger;
    }

    public ChargingInfo getCurrentCharge() {
        return currentCharge;
    }

    /**
     * Must be called before updateViewToWaitPass or updateViewToPayment, which read the
     * passenger's fields.
     */
    public void setPassenger(PoolPassengerModel passenger) {
        this.passenger = passenger;
    }

    /**
     * 判断是否是当前乘客
     *
     * @param orderId 订单号
     * @return 是当前乘客
     */
    public boolean isCurrentByOderId(String orderId) {
        boolean isCurrent = false;
        if (isUsed) {
            // orderId must not be null while the slot is used, because equals is called on it.
            isCurrent = orderId.equals(passenger.getOrderId());
        }
        return isCurrent;
    }

    public void setOnChargeChangedCallback(
            OnPassengerViewChargeChangedInterface onChargeChangedCallback) {
        this.onChargeChangedCallback = onChargeChangedCallback;
    }

    /**
     * The dialog is created once and reused until stopLoadingDialog drops it.
     */
    private void startLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingProgressDialog.createDialog(mainActivity);
            loadingDialog.setMessage("");
        }
        loadingDialog.show();
    }

    private void stopLoadingDialog() {
        // Dismissed only if showing; it is then dropped, so the next start builds a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Called after every charge reading that returned figures, whether paused or not.
     */
    public interface OnPassengerViewChargeChangedInterface {
        void onChargeChanged();
    }

    /**
     * Receives each distance string the poll returns, after it is shown in the slot.
     */
    public static interface OnCarpoolViewDistanceChangedInterface {
        void onDistanceChanged(String distance);
    }

    /**
     * Polls every UPDATE_TIME ms. The flag allows only one request in flight and is cleared on
     * success or by stopRequest. A failed reply removes the pending poll, which ends the polling.
     */
    private void sendDistanceRequest() {
        // While a request is in flight no new one is sent, but the poll below is still
        // rescheduled, so a slow reply only skips sends.
        if(!isDistanceRequest){
            isDistanceRequest = true;
            // The request keeps the order id it was built with until stopRequest drops it.
            if(getDriverDistanceRequest == null){
                getDriverDistanceRequest = new GetDriverDistanceRequest(new GetDriverDistanceRequest.GetDriverDistanceRequestInterface() {
                    @Override
                    public void onGetDriverDistanceRequestResult(boolean isSuccess, String distance) {
                        if(isSuccess){
                            Message msg = mHandler.obtainMessage(DRIVER_DISTANCE_RESULT_WHAT);
                            msg.obj = distance;
                            msg.sendToTarget();
                            isDistanceRequest = false;
                        }else{
                            mHandler.removeMessages(UPDATE_DISTANCE_WHAT);
                        }
                    }
                }, application.getDriverUserId(), passenger.getOrderId());
            }
            getDriverDistanceRequest.start();
        }
        mHandler.sendEmptyMessageDelayed(UPDATE_DISTANCE_WHAT, UPDATE_TIME);
    }

    /**
     * Cancels the pending poll, stops and drops the request, and clears the guard so a later
     * sendDistanceRequest sends at once.
     */
    private void stopRequest(){
        mHandler.removeMessages(UPDATE_DISTANCE_WHAT);
        if(getDriverDistanceRequest != null){
            getDriverDistanceRequest.stop();
            getDriverDistanceRequest = null;
        }
        isDistanceRequest = false;
    }

    public void setOnDistanceChangedCallback(
            OnCarpoolViewDistanceChangedInterface onDistanceChangedCallback ) {
        this.onDistanceChangedCallback = onDistanceChangedCallback;
    }
}

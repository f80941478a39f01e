/*
 * Registers a driver from a plate number, a phone number and an SMS verification code, then loads
 * the data the rest of the app needs. Text watchers enable the get-code button only for a valid
 * phone, and the submit button only when all three fields qualify. Network callbacks do not touch
 * views directly; they post messages to mHandler, which does all UI work. A successful submit
 * stores the returned user id and then starts three requests: service phone, city price rules and
 * driver info. Only the driver-info result ends the loading dialog and opens a non-cancelable
 * dialog, whose cancel finishes this activity.
 */
package com.rallevik.driver2;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.rallevik.driver2.model.CityPriceRulesModel;
import com.rallevik.driver2.model.DriverModel;
import com.rallevik.driver2.model.TaxiMeterModel;
import com.rallevik.driver2.net.GetCityPriceRulesRequest;
import com.rallevik.driver2.net.GetDriverInfoRequest;
import com.rallevik.driver2.net.GetPhoneVerifyCodeRequest;
import com.rallevik.driver2.net.GetServicePhoneRequest;
import com.rallevik.driver2.net.PostDriverInfoRequest;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.utils.Util;
import com.rallevik.driver2.widget.DriverInfoVerifyDialog;

import java.util.ArrayList;
import java.util.HashMap;

// 账户信息界面
public class AccountInfoActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the analytics page name in onResume and onPause.
     */
    private static final String TAG = "AccountInfoActivity";
    private EditText carPlate, telNo, verifyCode;
    private TextView getVerifyCode;
    private Button submitBtn;
    /**
     * Set only by the phone watcher; it is one of the three conditions verifyCheckBtn needs to
     * enable submit.
     */
    private boolean isRegularPhone = false;
    /**
     * Filled from the success message's obj cast to Bitmap and handed to the verify dialog when
     * driver info arrives.
     */
    private Bitmap successBp;
    private Preferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.accont_info_activity);	
	// Turns off automatic activity tracking, so page time is recorded by the onPageStart/onPageEnd
	// pair in onResume and onPause.
	MobclickAgent.openActivityDurationTrack(false);
	// Must exist before initView wires callbacks, because the submit and service-phone callbacks
	// write to it.
	myPreferences = new Preferences(this);
	this.initView();
    }

    // 初始化控件
    private void initView() {
	carPlate = (EditText) findViewById(R.id.et_account_info_lience);
	// Prefilled with the plate prefix from the application, so the plate length check can pass
	// before the user types.
	carPlate.setText(application.getCarplateHead());
	telNo = (EditText) findViewById(R.id.et_account_info_telno);
	verifyCode = (EditText) findViewById(R.id.et_account_info_code);
	getVerifyCode = (TextView) findViewById(R.id.tv_account_info_getcode);
	submitBtn = (Button) findViewById(R.id.bt_account_info_identify);

	carPlate.addTextChangedListener(new TextWatcher() {

	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    // Each watcher re-runs verifyCheckBtn after any edit, so the submit state always reflects
	    // all three fields.
	    public void afterTextChanged(Editable s) {
		verifyCheckBtn();
	    }
	});

	telNo.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		// A valid number enables and greens the get-code button; anything else disables and greys
		// it.
		if (Util.isCellphone(s.toString())) {
		    isRegularPhone = true;
		    getVerifyCode.setEnabled(true);
		    getVerifyCode.setBackgroundResource(R.color.bright_green);
		} else {
		    isRegularPhone = false;
		    getVerifyCode.setEnabled(false);
		    getVerifyCode.setBackgroundResource(R.color.light_gray);
		}
		verifyCheckBtn();
	    }
	});

	verifyCode.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		verifyCheckBtn();
	    }
	});

	submitBtn.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		postDriverInfo();
	    }
	});

	getVerifyCode.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View btn) {
		// The number is read before the countdown starts, because the countdown disables the phone
		// field.
		String phone = telNo.getText().toString();
		// The countdown starts at once, whatever the request's outcome. The result callback is
		// empty, so a failed send still locks the button for the full countdown.
		mHandler.sendEmptyMessage(RESET_COUNTDOWN_WHAT);
		MyLog.v(TAG, "send request to get verify code");
		new GetPhoneVerifyCodeRequest(
			new GetPhoneVerifyCodeRequest.GetPhoneVerifyCodeRequestInterface() {

			    @Override
			    public void onGetPhoneVerifyCodeResult(
				    boolean isSucc) {
			    }
			}, phone).start();
	    }
	});
    }

    /**
     * Shows the loading dialog, which stays up after success until the driver-info callback sends
     * STOP_LOADING_WHAT; on failure, FAIL_VERIFY closes it.
     */
    private void postDriverInfo() {
	startLoadingDialog();

	MyLog.v(TAG, "start to post driver's information");
	new PostDriverInfoRequest(new PostDriverInfoRequest.PostDriverInfoRequestInterface() {
	    @Override
	    public void onPostDriverInfoResult(boolean isSuccess, HashMap<String, Object> params) {
		if (isSuccess) {
		    Message msg = mHandler.obtainMessage(IS_SUCCESS_WHAT);
		    msg.obj = params.get("imageurl");
		    // The user id is stored in preferences and the application before the message is sent.
		    // This is required because the three follow-up requests read
		    // application.getDriverUserId(). The success map must contain "userid", or toString
		    // throws.
		    myPreferences.setUserId(params.get("userid").toString());
		    application.setDriverUserId(params.get("userid").toString());
		    msg.sendToTarget();
		} else {
		    mHandler.sendEmptyMessage(FAIL_VERIFY);
		}
	    }
	}, "-1",
		carPlate.getText().toString(),
		"",
		"",
		"",
		"",
		telNo.getText().toString(), // phone number
		verifyCode.getText().toString(),// verification code
		application.getDpi(),
		Build.MODEL, // terminal model
		"android", // terminal OS
		Build.VERSION.RELEASE).start(); // OS version
    }

    private void verifyCheckBtn() {
	// All three must hold: a valid phone, a non-empty code and a non-empty plate. For example, a
	// valid phone and plate with an empty code keep submit disabled and grey.
	if (isRegularPhone && verifyCode.getText().toString().length() > 0
		&& carPlate.getText().toString().length() > 0) {
	    submitBtn.setEnabled(true);
	    submitBtn.setBackgroundResource(R.color.bright_green);
	} else {
	    submitBtn.setEnabled(false);
	    submitBtn.setBackgroundResource(R.color.light_gray);
	}
    }

    private void showToast(int resId) {
	Toast.makeText(this, resId, Toast.LENGTH_SHORT)
		.show();
    }
    
    /**
     * What codes for mHandler; each case in handleMessage matches one of these.
     */
    private static final int IS_SUCCESS_WHAT = 5;
    private static final int STOP_LOADING_WHAT = 4;
    private static final int FAIL_VERIFY = 6;
    private static final int GET_DRIVER_WHAT = 7;
    private static final int RESET_COUNTDOWN_WHAT = 0;
    /**
     * The countdown runs from 60 down to 0, one tick per 1000 ms. That is 61 displayed values
     * before the reset branch runs at -1.
     */
    private static final int COUNTDOWN_NUM = 60;
    private static final int COUNTDOWN_DELAY = 1000;
    /**
     * Shared between ticks and restored to COUNTDOWN_NUM when the countdown ends, so the next
     * request starts from 60 again.
     */
    private int num = COUNTDOWN_NUM; // 计时器读秒时间
    private String resetGet;
    private Handler mHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {

	    case RESET_COUNTDOWN_WHAT:
		// 当重新获取短信验证码的时候
		if (num > -1) {
		    // 如果重新获取，未超过60秒就再次点获取验证码,在倒计时期间设置为灰色
		    resetGet = getString(R.string.reset_get);
		    // Shows the remaining seconds followed by the reset_get string. The phone field is
		    // disabled during the countdown, so its watcher cannot re-enable this button early.
		    getVerifyCode.setText(String.valueOf(num) + resetGet);
		    getVerifyCode.setEnabled(false);
		    telNo.setEnabled(false);
		    getVerifyCode.setBackgroundResource(R.color.light_gray);
		    // Reschedules itself before decrementing; with num starting at 60, this tick shows 60
		    // and leaves 59 for the next one.
		    mHandler.sendEmptyMessageDelayed(RESET_COUNTDOWN_WHAT,
			    COUNTDOWN_DELAY);
		    num--;
		} else {
		    // Reached when num is -1: unlocks the phone field and the button and resets the
		    // counter.
		    telNo.setEnabled(true);
		    num = COUNTDOWN_NUM;
		    getVerifyCode.setText("获取验证码");
		    getVerifyCode.setBackgroundResource(R.color.bright_green);
		    getVerifyCode.setEnabled(true);
		}
		break;

	    case STOP_LOADING_WHAT:
		stopLoadingDialog();
		break;

	    case IS_SUCCESS_WHAT:
		// The three requests below run independently and may finish in any order; only
		// getDriverInfo's callback affects the loading dialog or the screen.
		successBp = (Bitmap) msg.obj;
		getServicePhone();
		getCityPriceRules();
		getDriverInfo();
		break;

	    case GET_DRIVER_WHAT:
		application.setDriverInfo((DriverModel) msg.obj);
		DriverInfoVerifyDialog dialog = new DriverInfoVerifyDialog(
			AccountInfoActivity.this, R.style.MyDialogStyle,
			successBp, new DriverInfoVerifyDialog.DriverInfoVerifyCallback() {

			    @Override
			    public void onCancel() {
				finish();
			    }
			});
		// Not cancelable, so the dialog's onCancel callback is the only path here that finishes
		// the activity.
		dialog.setCancelable(false);
		dialog.show();
		break;

	    case FAIL_VERIFY:
		// Failure closes the loading dialog and reuses the code field's hint to show the error in
		// green.
		stopLoadingDialog();
		showToast(R.string.verify_fail);
		verifyCode.setHint(R.string.verify_fail);
		verifyCode.setHintTextColor(getResources().getColor(
			R.color.bright_green));
		break;
	    }
	}
    };

    // 获取司机具体信息
    private void getDriverInfo() {
	MyLog.v(TAG, "start to get driver information");
	new GetDriverInfoRequest(new GetDriverInfoRequest.GetDriverInfoRequestInterface() {
	    public void onGetDriverInfoResult(boolean isSuccess,
		    DriverModel driver) {
		// Loading stops whether or not the call succeeded; on failure no dialog opens and the user
		// stays on this screen.
		mHandler.sendEmptyMessage(STOP_LOADING_WHAT);
		if (isSuccess) {
		    Message msg = mHandler.obtainMessage(GET_DRIVER_WHAT);
		    msg.obj = driver;
		    msg.sendToTarget();
		}
	    }
	}, application.getDriverUserId(), application.getDpi()).start();
    }

    private void getCityPriceRules() {
	MyLog.v(TAG, "start to get city price rules");
	new GetCityPriceRulesRequest(
		new GetCityPriceRulesRequest.GetCityPriceRulesRequestInterface() {

		    @Override
		    public void onGetCityPriceRulesResult(boolean isSuccess,
			    ArrayList<CityPriceRulesModel> cityPriceRulesModels) {
			// On failure the application's taximeter list is left unchanged.
			if (isSuccess) {
			    ArrayList<TaxiMeterModel> taximeterModelList = new ArrayList<TaxiMeterModel>();
			    for (int i = 0; i < cityPriceRulesModels.size(); i++) {
				TaxiMeterModel taxiMeterModel = new TaxiMeterModel();
				taxiMeterModel.setName(cityPriceRulesModels.get(i).getCityName());
				// The display price joins the day start price and the first unit price, each
				// rounded to 2 places, with " / ".
				taxiMeterModel.setPrice(
						new StringBuilder(String.valueOf(Util.round(cityPriceRulesModels.get(i).getdDayStartPriceInRMB(), 2)))
						.append(" / ").append(Util.round(cityPriceRulesModels.get(i).getdDayFirstUnitPriceInKiloMeter(), 2)).toString());
				// The default rule from the server becomes the pre-checked entry.
				taxiMeterModel.setChecked(cityPriceRulesModels.get(i).isdefault());
				// 绑定数据实体
				taxiMeterModel.setPriceRule(cityPriceRulesModels.get(i));
				taximeterModelList.add(taxiMeterModel);
			    }
			    application.setTaxiMeterList(taximeterModelList);
			    MyLog.i(TAG,
				    "set taximeter list into application successfully");
			}
		    }
		},application.getDriverUserId()).start();
    }
   
    // 获取司机服务电话
    private void getServicePhone() {
    	new GetServicePhoneRequest(new GetServicePhoneRequest.GetServicePhoneRequestInterface(){

    		@Override
    		public void onGetServicePhoneRequestResult(
    				boolean isSuccess, String phonestring) {
    			if (isSuccess){
    				// The phone is saved only on success, so a failed call keeps any previously
    				// stored value.
    				myPreferences.setServicePhone(phonestring);
    			}
    			
    		}
    		
    	},application.getDriverUserId()).start();
    	
    }


    @Override
    protected void onPause() {
	super.onPause();
	// Ends the manual page record started in onResume.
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

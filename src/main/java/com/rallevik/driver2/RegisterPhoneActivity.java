/*
 * Runs the phone step of driver registration: the driver enters a cellphone number, asks for a
 * verify code, types the 4-character code and presses Next. Next posts the driver info, and on
 * success the returned user id is stored and used to upload the license and qualification bitmaps
 * held by the application. Once the upload succeeds, three requests fetch the service phone, city
 * price rules and driver info with that id. Network callbacks only post messages to mHandler,
 * which runs the code countdown, closes the loading dialog and starts each step after the one
 * before it succeeds.
 */
package com.rallevik.driver2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.rallevik.driver2.model.CityPriceRulesModel;
import com.rallevik.driver2.model.DriverModel;
import com.rallevik.driver2.model.TaxiMeterModel;
import com.rallevik.driver2.net.GetCityPriceRulesRequest;
import com.rallevik.driver2.net.GetCityPriceRulesRequest.GetCityPriceRulesRequestInterface;
import com.rallevik.driver2.net.GetDriverInfoRequest;
import com.rallevik.driver2.net.GetDriverInfoRequest.GetDriverInfoRequestInterface;
import com.rallevik.driver2.net.GetPhoneVerifyCodeRequest;
import com.rallevik.driver2.net.GetPhoneVerifyCodeRequest.GetPhoneVerifyCodeRequestInterface;
import com.rallevik.driver2.net.GetServicePhoneRequest;
import com.rallevik.driver2.net.GetServicePhoneRequest.GetServicePhoneRequestInterface;
import com.rallevik.driver2.net.PostDriverImageRequest;
import com.rallevik.driver2.net.PostDriverImageRequest.PostDriverImageRequestInterface;
import com.rallevik.driver2.net.PostDriverInfoRequest;
import com.rallevik.driver2.net.PostDriverInfoRequest.PostDriverInfoRequestInterface;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.utils.Util;
import com.rallevik.driver2.widget.DriverInfoVerifyDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterPhoneActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Message codes for mHandler; each network callback posts one of these so the next step runs
	 * inside handleMessage.
	 */
	private static final int RESET_GET_CODE_WHAT = 1;
	private static final int POST_SUCCESS_WHAT = 2;
	private static final int POST_FAIL_WHAT = 3;
	private static final int GET_DRIVER_INFO_WHAT = 4;
	private static final int STOP_LOADING_WHAT = 5;
	private static final int POST_DRIVER_IMAGE_WHAT = 6;
	/**
	 * Countdown tick interval in milliseconds.
	 */
	private static final int COUNTDOWN_DELAY = 1000;
	/**
	 * Value num starts at, and is reset to when a countdown ends.
	 */
	private static final int COUNTDOWN_NUM = 60;

	private static final String TAG = "RegisterPhoneActivity";

	private TextView titleText;
	private LinearLayout registerPhoneTitle;
	private ImageView exitImage;
	private ImageView nextImage;
	private EditText phoneNum;
	private EditText verifyCode;
	private ImageView phoneDel;
	private ImageView codeDel;
	private ImageView getVerifyCode;
	/**
	 * Ticks down once per COUNTDOWN_DELAY while the get-code button is locked; the lock ends only
	 * when it passes below zero.
	 */
	private int num = COUNTDOWN_NUM;
	/**
	 * Set on the first get-code press and never cleared, so checkView enables Next only after a
	 * code has been requested at least once.
	 */
	private boolean clicked = false;
	private Preferences mPreferences;
	/**
	 * Both bitmaps and carPlate are copied from the application in onCreate and are sent by the
	 * image upload after the info post succeeds.
	 */
	private Bitmap licenseBitmap;
	private Bitmap qualificationBitmap;
	private String carPlate;

	/**
	 * Built as a field, so it binds to the thread that constructs the activity; callbacks post
	 * here so that view changes and dialogs run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESET_GET_CODE_WHAT:
				// Trace: a press sends the first message at once with num 60, and each tick
				// reposts and decrements, so ticks run for num 60 down to 0 and the 62nd message,
				// about 61 seconds later, sees -1 and unlocks.
				if (num > -1) {
					getVerifyCode
							.setImageResource(R.drawable.add_getword_again_disable);
					getVerifyCode.setEnabled(false);
					phoneDel.setVisibility(View.INVISIBLE);
					phoneNum.setEnabled(false);

					// Reposting here keeps the loop alive; the else branch is the only place it
					// stops.
					mHandler.sendEmptyMessageDelayed(RESET_GET_CODE_WHAT,
							COUNTDOWN_DELAY);
					num--;
				} else {
					// Resetting num lets the next press start a full countdown again.
					phoneNum.setEnabled(true);
					num = COUNTDOWN_NUM;
					getVerifyCode
							.setImageResource(R.drawable.add_getword_again);
					getVerifyCode.setEnabled(true);

				}
				break;

			case GET_DRIVER_INFO_WHAT:
				// Stores the fetched driver before showing the dialog.
				application.setDriverInfo((DriverModel) msg.obj);

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.message_reg_success);
				DriverInfoVerifyDialog.DriverInfoVerifyCallback callback = new DriverInfoVerifyDialog.DriverInfoVerifyCallback() {

					@Override
					public void onCancel() {
						finish();
					}
				};
				DriverInfoVerifyDialog dialog = new DriverInfoVerifyDialog(
						RegisterPhoneActivity.this, R.style.MyDialogStyle,
						bitmap, callback);
				// The dialog cannot be dismissed by back or outside touch; the callback's onCancel
				// is what finishes this activity.
				dialog.setCancelable(false);
				dialog.show();
				break;

			// 停止加载对话框
			case POST_FAIL_WHAT:
			case STOP_LOADING_WHAT:

				stopLoadingDialog();
				break;

			// 上传id图片
			case POST_DRIVER_IMAGE_WHAT:
				PostDriverImageRequestInterface imageRequestInterface = new PostDriverImageRequestInterface() {
					@Override
					public void onPostDriverImageResult(boolean success,
							Bitmap photoBM, Bitmap licensePhotoBM) {
						// Only a successful upload moves on; a failed upload closes the loading dialog.
						if (success) {
							mHandler.sendEmptyMessage(POST_SUCCESS_WHAT);
						} else {
							mHandler.sendEmptyMessage(POST_FAIL_WHAT);
						}
					}

				};

				// Reads the user id that the info-post callback stored just before sending
				// POST_DRIVER_IMAGE_WHAT, which is why the upload must come after that post.
				PostDriverImageRequest request = new PostDriverImageRequest(
						imageRequestInterface, application.getDriverUserId(), application.getDpi(),
						carPlate, licenseBitmap, qualificationBitmap);

				request.start();
				break;

			case POST_SUCCESS_WHAT:
				// The three requests start back to back without waiting on each other; each reads
				// the stored user id, and only getDriverInfo closes the loading dialog.
				getServicePhone();
				getCityPriceRules();
				getDriverInfo();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_activity_phone);

		MyLog.d(TAG, "Now in RegisterPhoneActivity");

		mPreferences = new Preferences(this);
		licenseBitmap = application.getDriverLicense();
		qualificationBitmap = application.getDriverQualification();
		carPlate = application.getCarPlate();
		initView();
	}

	/**
	 * Next and get-code start disabled; the text watchers and checkView enable them once the input
	 * is valid.
	 */
	private void initView() {
		registerPhoneTitle = (LinearLayout) findViewById(R.id.register_activity_phone_title);
		exitImage = (ImageView) registerPhoneTitle
				.findViewById(R.id.common_title_left);
		nextImage = (ImageView) registerPhoneTitle
				.findViewById(R.id.common_title_right);
		titleText = (TextView) registerPhoneTitle
				.findViewById(R.id.common_title_center);

		phoneNum = (EditText) findViewById(R.id.et_register_phone_num);
		verifyCode = (EditText) findViewById(R.id.et_register_phone_code);
		phoneDel = (ImageView) findViewById(R.id.iv_register_phone_del_num);
		codeDel = (ImageView) findViewById(R.id.iv_register_phone_del_code);

		getVerifyCode = (ImageView) findViewById(R.id.iv_register_phone_get_code);
		getVerifyCode.setOnClickListener(this);
		phoneDel.setOnClickListener(this);
		codeDel.setOnClickListener(this);
		nextImage.setOnClickListener(this);
		exitImage.setOnClickListener(this);

		titleText.setText(getResources().getString(
				R.string.register_title_text));
		exitImage.setImageResource(R.drawable.add_forword);
		nextImage.setImageResource(R.drawable.add_finish_disable);

		nextImage.setEnabled(false);
		getVerifyCode.setEnabled(false);

		// Shows the clear icon only while the field has focus and rechecks Next on gaining it.
		phoneNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneDel.setVisibility(View.VISIBLE);
					checkView();
				} else {
					phoneDel.setVisibility(View.INVISIBLE);
				}
			}
		});

		verifyCode.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeDel.setVisibility(View.VISIBLE);
					checkView();
				} else {
					codeDel.setVisibility(View.INVISIBLE);
				}
			}
		});

		phoneNum.addTextChangedListener(new TextWatcher() {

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
				// Get-code unlocks whenever the number passes Util.isCellphone; the countdown
				// disables phoneNum, so this cannot fire mid-countdown through typing.
				if (Util.isCellphone(s.toString())) {
					getVerifyCode.setImageResource(R.drawable.add_getword);
					getVerifyCode.setEnabled(true);
					checkView();
				} else {
					getVerifyCode
							.setImageResource(R.drawable.add_getword_disable);
					getVerifyCode.setEnabled(false);
				}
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
				// Every edit of the code rechecks whether Next may be enabled.
				checkView();
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left:
			Intent intent = new Intent();
			// Opens the car-plate screen without calling finish, so this activity stays on the
			// back stack.
			intent.setClass(this, RegisterCarplateActivity.class);
			startActivity(intent);
			break;

		case R.id.common_title_right:

			// The loading dialog stays up through the info post and the image upload. It is closed
			// by POST_FAIL_WHAT when either fails, else by STOP_LOADING_WHAT from getDriverInfo.
			startLoadingDialog();

			PostDriverInfoRequestInterface postInfoInterface = new PostDriverInfoRequestInterface() {

				@Override
				public void onPostDriverInfoResult(boolean success,
						HashMap<String, Object> result) {
					if (success) {
						// The result must carry "userid"; it goes to both preferences and the
						// application before the upload message, which reads it from the
						// application.
						mPreferences.setUserId(result.get("userid").toString());
						application.setDriverUserId(result.get("userid").toString());

						mHandler.sendEmptyMessage(POST_DRIVER_IMAGE_WHAT);
					} else {
						mHandler.sendEmptyMessage(POST_FAIL_WHAT);
					}
				}
			};

			// Phone and code are read from the fields at the moment Next is pressed.
			PostDriverInfoRequest request = new PostDriverInfoRequest(
					postInfoInterface, "-1", carPlate, "", "", "", "", phoneNum
							.getText().toString(), verifyCode.getText()
							.toString(), application.getDpi(), Build.MODEL,
					"android", Build.VERSION.RELEASE);
			request.start();

			break;

		case R.id.iv_register_phone_del_num:
			phoneNum.setText("");
			break;

		case R.id.iv_register_phone_del_code:
			verifyCode.setText("");
			break;

		case R.id.iv_register_phone_get_code:
			clicked = true;
			String phoneNo = phoneNum.getText().toString();
			// Starts the countdown at once, which locks the phone field and the get-code button.
			mHandler.sendEmptyMessage(RESET_GET_CODE_WHAT);
			MyLog.v(TAG, "send request to get verify code");
			// The callback body is empty, so the countdown and focus change happen whatever the
			// code request returns.
			new GetPhoneVerifyCodeRequest(
					new GetPhoneVerifyCodeRequestInterface() {

						@Override
						public void onGetPhoneVerifyCodeResult(
								boolean flag) {
						}
					}, phoneNo).start();
			// Moving focus to the code field fires its focus listener, which shows the clear icon
			// and rechecks Next.
			verifyCode.setFocusable(true);
			verifyCode.setFocusableInTouchMode(true);
			verifyCode.requestFocus();
			checkView();
			break;
		default:
			break;
		}

	}

	/**
	 * Next is enabled only when all three hold: with a valid number and clicked set, a code "123"
	 * keeps it disabled, "1234" enables it, and "12345" disables it again.
	 */
	private void checkView() {
		if (Util.isCellphone(phoneNum.getText().toString())
				&& verifyCode.getText().toString().length() == 4 && clicked) {
			nextImage.setImageResource(R.drawable.add_finish);
			nextImage.setEnabled(true);
		} else {
			nextImage.setImageResource(R.drawable.add_finish_disable);
			nextImage.setEnabled(false);
		}
	}

	private void getServicePhone() {

		GetServicePhoneRequestInterface servicePhoneRequestInterface = new GetServicePhoneRequestInterface() {

			@Override
			public void onGetServicePhoneRequestResult(boolean isSuccess,
					String telno) {
				// A failed lookup leaves any previously saved service phone in place.
				if (isSuccess) {
					mPreferences.setServicePhone(telno);
				}
			}
		};

		GetServicePhoneRequest request = new GetServicePhoneRequest(
				servicePhoneRequestInterface, application.getDriverUserId());
		request.start();
	}

	private void getCityPriceRules() {
		MyLog.v(TAG, "start to get city price rules");
		GetCityPriceRulesRequestInterface getCityPriceRulesRequestInterface = new GetCityPriceRulesRequestInterface() {

			@Override
			public void onGetCityPriceRulesResult(boolean isSuccess,
					ArrayList<CityPriceRulesModel> result) {
				if (isSuccess) {
					ArrayList<TaxiMeterModel> taxiMeterList = new ArrayList<TaxiMeterModel>();
					// Builds one meter entry per city, with a price label of start price and
					// first-unit per-kilometre price, each rounded to 2 places and joined by " /
					// ".
					for (int i = 0; i < result.size(); i++) {
						TaxiMeterModel model = new TaxiMeterModel();
						model.setName(result.get(i).getCityName());
						model.setPrice(Util.round(result.get(i)
								.getdDayStartPriceInRMB(), 2)
								+ " / "
								+ Util.round(result.get(i)
										.getdDayFirstUnitPriceInKiloMeter(), 2));
						// The city flagged as default by the server is pre-checked.
						model.setChecked(result.get(i).isdefault());
						model.setPriceRule(result.get(i));

						taxiMeterList.add(model);
					}
					// The application's list is replaced only on success; on failure the old list
					// stays.
					application.setTaxiMeterList(taxiMeterList);
					MyLog.i(TAG,
							"set taximeter list into application successfully");
				}
			}
		};

		GetCityPriceRulesRequest request = new GetCityPriceRulesRequest(
				getCityPriceRulesRequestInterface, application.getDriverUserId());
		request.start();
	}

	private void getDriverInfo() {
		MyLog.v(TAG, "start to get driver information");
		GetDriverInfoRequestInterface driverInfoRequestInterface = new GetDriverInfoRequestInterface() {

			@Override
			public void onGetDriverInfoResult(boolean isSuccess, DriverModel model) {

				// Sent before checking isSuccess, so the loading dialog closes whether or not the
				// request succeeded.
				mHandler.sendEmptyMessage(STOP_LOADING_WHAT);

				if (isSuccess) {
					Message msg = mHandler
							.obtainMessage(GET_DRIVER_INFO_WHAT);
					msg.obj = model;
					msg.sendToTarget();
				}

			}
		};

		GetDriverInfoRequest request = new GetDriverInfoRequest(
				driverInfoRequestInterface, application.getDriverUserId(),
				application.getDpi());
		request.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics page and session timing close when the screen
		// leaves the foreground.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);// 统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
}

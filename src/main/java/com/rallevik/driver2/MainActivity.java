/*
 * Runs the driver's main screen: a sliding settings menu, a meter panel and three passenger seat
 * views, plus the whole flow from starting operation to settling a fare. Each network request is
 * started with a callback that only posts a Message to the single handler, so the UI work after a
 * reply happens in handleMessage. Events pushed by the bound MyService arrive as maps under
 * LISTENER_SERVICE_RESULT_WHAT and are dispatched by their state in resolveListenerResult. A
 * native meter handle kept in JNIUtil.s_handle is built by initMeter from defaultPriceRule, fed
 * GPS fixes, asked for a passenger's rate on pickup and released in stopRun; isStartedMeter
 * records whether it is live.
 */
package com.rallevik.driver2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechSynthesizer;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.rallevik.driver.utils.JNIUtil;
import com.rallevik.driver2.model.ChargingInfo;
import com.rallevik.driver2.model.CityPriceRulesModel;
import com.rallevik.driver2.model.PoolPassengerModel;
import com.rallevik.driver2.model.SettlementModel;
import com.rallevik.driver2.model.TargetLocationModel;
import com.rallevik.driver2.model.TaxiMeterModel;
import com.rallevik.driver2.net.AcceptCarPoolRequest;
import com.rallevik.driver2.net.AcceptCarPoolRequest.AcceptCarPoolRequestInterface;
import com.rallevik.driver2.net.BeginBillRequest;
import com.rallevik.driver2.net.BeginBillRequest.BeginBillRequestInterface;
import com.rallevik.driver2.net.GetCarPoolPassengerRequest;
import com.rallevik.driver2.net.GetCarPoolPassengerRequest.GetCarPoolPassengerInterface;
import com.rallevik.driver2.net.GetDriverHomeRequest;
import com.rallevik.driver2.net.GetDriverHomeRequest.GetDriverHomeRequestInterface;
import com.rallevik.driver2.net.HomeOperationRequest;
import com.rallevik.driver2.net.HomeOperationRequest.HomeOperationRequestInterface;
import com.rallevik.driver2.net.ListenerServiceRequest;
import com.rallevik.driver2.net.PostDriverHomeRequest;
import com.rallevik.driver2.net.PostDriverHomeRequest.PostDriverHomeRequestInterface;
import com.rallevik.driver2.net.RefuseCarPoolRequest;
import com.rallevik.driver2.net.RefuseCarPoolRequest.RefuseCarPoolRequestInterface;
import com.rallevik.driver2.net.SettlementsRequest;
import com.rallevik.driver2.net.SettlementsRequest.SettlementRequestInterface;
import com.rallevik.driver2.net.StartOperationRequest;
import com.rallevik.driver2.net.StartOperationRequest.StartOperationRequestInterface;
import com.rallevik.driver2.net.StopOperationRequest;
import com.rallevik.driver2.net.StopOperationRequest.StopOperationRequestInterface;
import com.rallevik.driver2.speech.VoiceDialog;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.utils.TtsSpeechUtil;
import com.rallevik.driver2.utils.Util;
import com.rallevik.driver2.utils.gps.IMAndroidGpsMode;
import com.rallevik.driver2.utils.gps.IMAndroidGpsModeObserver;
import com.rallevik.driver2.widget.CarpoolInfoView;
import com.rallevik.driver2.widget.ComplaintDialog;
import com.rallevik.driver2.widget.ComplatintInfoView;
import com.rallevik.driver2.widget.GetonInfoView;
import com.rallevik.driver2.widget.InviteCodeDialog;
import com.rallevik.driver2.widget.KeyboardInputDialog;
import com.rallevik.driver2.widget.MeterView;
import com.rallevik.driver2.widget.PassengerView;
import com.rallevik.driver2.widget.PaymentInfoView;
import com.rallevik.driver2.widget.PaymentToastDialog;
import com.rallevik.driver2.widget.PickupToastView;
import com.rallevik.driver2.widget.SearchPoiResultDialog.SearchPoiResultInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "MainActivity";

	// 当退出点击两次时， 多久后失效的延迟时间
	private static final int EXIT_DELAY_TIME = 5000;

	/**
	 * Message codes for the handler; each must be distinct because handleMessage switches on them.
	 * This one is public because the handler is handed to the service binder, and messages with
	 * this code carry the listener map read by resolveListenerResult.
	 */
	public static final int LISTENER_SERVICE_RESULT_WHAT = 10;
	private static final int START_OPERATION_WHAT = 11;
	private static final int STOP_OPERATION_WHAT = 12;
	private static final int ACCEPT_CARPOOL_WHAT = 15;
	private static final int GET_CARPOOL_RESULT_WHAT = 14;
	private static final int SETTLEMENT_RESULT_WHAT = 17;
	private static final int START_HOME_OPERATION_WHAT = 18;
	private static final int POST_HOME_ADDR_RESULT_WHAT = 20;
	private static final int STOP_LOADING_WHAT = 22;
	private static final int GET_DRIVER_HOME_RESULT_WHAT = 21;
	private static final int START_CHARG_RESULT = 26;
	private static final int UPDATE_METER_GPS_WHAT = 23;
	private static final int UPDATE_INCOME_WHAT = 19;

	private static final int EXIT_WHAT = 25;

	/**
	 * Period in milliseconds of both self-rescheduling loops, the GPS housekeeping tick and the
	 * income refresh.
	 */
	private static final int UPDATE_TIME = 1000;

	/**
	 * Seat numbers given to each PassengerView; pickupPassenger passes the chosen seat's number to
	 * the native meter to get that passenger's rate.
	 */
	public static final int SEAT_ONE = 1;
	public static final int SEAT_TWO = 2;
	public static final int SEAT_THREE = 3;

	/**
	 * The three seats; selectSeat fills them in the order one, two, three, and byOderIdFindSeat
	 * searches them in the same order.
	 */
	private PassengerView passOne;
	private PassengerView passTwo;
	private PassengerView passThree;

	private MeterView meterView;

	private TextView evaluateTv;

	private PickupToastView pickupToast;
	private GetonInfoView getonInfo;
	private CarpoolInfoView carpoolInfo;
	private ComplatintInfoView complatintInfo;
	private PaymentInfoView paymentInfo;

	private ImageView settingImage;
	private LinearLayout layoutUser;
	private LinearLayout layoutAccount;
	private LinearLayout layoutBill;

	private LinearLayout layoutTaxiMeter;
	private LinearLayout layoutServiceProcol;
	private LinearLayout layoutUseHelp;
	private LinearLayout layoutRecommend;

	private TextView customerPhoneTv;
	private ImageView homeSpeakIv;
	private ImageView homeGoIv;
	private ImageView homeActiveIv;

	private View homeState;
	private View homeModiy;
	private TextView homeGoAddrTv;
	private TextView homeStateAddrTv;

	/**
	 * Null until the server returns a saved home or the driver posts one; it decides whether the
	 * home button stops operation or asks for an address, and whether a posted address starts the
	 * home run at once.
	 */
	private TargetLocationModel homeLocation;

	/**
	 * Counts back presses while the meter is idle; an EXIT_WHAT message sent EXIT_DELAY_TIME after
	 * each press resets it to zero.
	 */
	private int backCount = 0;

	private int breachCount;

	/**
	 * At most one prompt sound plays at a time: playToastSound releases the previous player before
	 * creating a new one.
	 */
	private MediaPlayer mPlayer = null;

	/**
	 * Set by getCityDefaultPriceRules or by the meter-changed broadcast; initMeter and
	 * pickupPassenger dereference it, so it must be set before operation starts.
	 */
	private CityPriceRulesModel defaultPriceRule;

	/**
	 * Kept so that a second cancel event while this dialog is still showing does not stack another
	 * one on top.
	 */
	private Dialog passCancelCarpoolDialog = null;
	private IMAndroidGpsMode gpsMode = null;
	private SlidingMenu menu;
	private MyService.MyBinder mBinder = null;
	/**
	 * True from initMeter until stopRun, meaning a native handle exists that must be released
	 * before it is rebuilt.
	 */
	private boolean isStartedMeter = false;
	/**
	 * Guards the income refresh loop so that non-loop calls start it only once; see
	 * updateMeterViewIncomeInfo.
	 */
	private boolean isFirstUpdateIncome = true;

	private Preferences myPreferences;

	/**
	 * Settings store that TtsSpeechUtil reads its speech parameters from.
	 */
	private SharedPreferences mSharedPreferences;
	private SpeechSynthesizer mTts;
	private TtsSpeechUtil speechUtil;

	/**
	 * Mirrors onPause and onResume; a carpool request that arrives while paused is also broadcast.
	 */
	private boolean isPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		MobclickAgent.openActivityDurationTrack(false);

		// Keeps the screen on while this window is shown, since the driver watches the meter.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		myPreferences = new Preferences(this);

		// Paired with unregisterReceiver in onDestroy; the receiver rebuilds the meter when the
		// price rule changes.
		registerReceiver(taxiMeterChangedReceive, new IntentFilter(
				"com.rallevik.driver.taximeterchanged"));

		// Must run before initView: the settings views it looks up exist only once the menu layout
		// is set.
		initMenu();

		initView();

		initGPS();

		// Must follow initView because it writes the rule into meterView.
		getCityDefaultPriceRules();

		// Asynchronous; the reply is handled under GET_DRIVER_HOME_RESULT_WHAT.
		getDriverHomeAddr();

		mSharedPreferences = getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);

		mTts = new SpeechSynthesizer(this, TtsSpeechUtil.mTtsInitListener);
	}

	private void initGPS() {
		gpsMode = new IMAndroidGpsMode(this, new IMAndroidGpsModeObserver() {
			@Override
			public void handleGetGpsMode(double dAccuracy, double dLongitude,
					double dLatitude, double dSpeed, int iCurTimeHour,
					int iCurTimeMinute, int iCurTimeSecond) {
				// Each fix goes to the native meter with its time of day. GPS is only started by
				// startLocation, which startRun and startHomeRun call after initMeter, so s_handle
				// is already set when fixes arrive.
				JNIUtil._CarSharingMeter_InputGPSLatLongDataWithGPSChanged(
						JNIUtil.s_handle, iCurTimeHour, iCurTimeMinute,
						iCurTimeSecond, dLongitude, dLatitude, dSpeed);
			}
		});
	}

	private void initView() {

		// Each wrapper view binds to an included layout and receives this activity so it can call
		// back into it.
		meterView = new MeterView(findViewById(R.id.meter), this, application);

		settingImage = (ImageView) this.findViewById(R.id.iv_main_set);

		passOne = new PassengerView(findViewById(R.id.passenger_one), this,
				SEAT_ONE, application);
		passTwo = new PassengerView(findViewById(R.id.passenger_two), this,
				SEAT_TWO, application);
		passThree = new PassengerView(findViewById(R.id.passenger_three), this,
				SEAT_THREE, application);

		settingImage.setOnClickListener(this);
	}

	private void initMenu() {
		// Builds the left sliding settings menu and wires every clickable settings item to
		// onClick.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// Attaching with SLIDING_CONTENT places the menu in the activity's own view tree, which is
		// why the activity's findViewById below can reach views of R.layout.settings once setMenu
		// has inflated it.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setBehindScrollScale(0);
		menu.setBackgroundColor(getResources().getColor(R.color.setting_bak));

		menu.setMenu(R.layout.settings);

		layoutUser = (LinearLayout) this
				.findViewById(R.id.layout_setting_user);
		layoutUser.setOnClickListener(this);

		layoutAccount = (LinearLayout) this
				.findViewById(R.id.layout_setting_account);
		layoutAccount.setOnClickListener(this);

		layoutBill = (LinearLayout) this.findViewById(R.id.layout_setting_bill);
		layoutBill.setOnClickListener(this);

		layoutTaxiMeter = (LinearLayout) this
				.findViewById(R.id.layout_setting_taximeter);
		layoutTaxiMeter.setOnClickListener(this);

		layoutServiceProcol = (LinearLayout) this
				.findViewById(R.id.layout_setting_service_procol);
		layoutServiceProcol.setOnClickListener(this);

		layoutUseHelp = (LinearLayout) this
				.findViewById(R.id.layout_setting_usehelp);
		layoutUseHelp.setOnClickListener(this);

		layoutRecommend = (LinearLayout) this
				.findViewById(R.id.layout_setting_recommend);
		layoutRecommend.setOnClickListener(this);

		customerPhoneTv = (TextView) this
				.findViewById(R.id.tv_setting_customer_service);
		customerPhoneTv.setOnClickListener(this);

		evaluateTv = (TextView) this.findViewById(R.id.tv_setting_evaluate);
		evaluateTv.setOnClickListener(this);

		homeModiy = findViewById(R.id.lay_setting_home_modify);
		homeState = findViewById(R.id.lay_setting_home_state);

		homeGoAddrTv = (TextView) findViewById(R.id.tv_setting_home_go_addr);
		homeStateAddrTv = (TextView) findViewById(R.id.tv_setting_home_addr);

		homeSpeakIv = (ImageView) this.findViewById(R.id.iv_setting_home_speak);
		homeGoIv = (ImageView) this.findViewById(R.id.iv_setting_home_go);
		homeActiveIv = (ImageView) this
				.findViewById(R.id.iv_setting_home_active);

		homeGoIv.setOnClickListener(this);
		homeSpeakIv.setOnClickListener(this);
		homeActiveIv.setOnClickListener(this);
	}

	/**
	 * Hides the settings button and disables swiping, so the menu cannot be opened while a pickup
	 * prompt is on screen.
	 */
	public void setGoneMenu() {
		settingImage.setVisibility(View.GONE);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Undoes setGoneMenu; callers only do this once no seat holds a passenger.
	 */
	public void setVisibMenu() {
		settingImage.setVisibility(View.VISIBLE);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void setMeterViewRuningSuffix() {
		meterView.setRuningSuffix();
	}

	// handler的实例化，处理相关的服务返回的数据
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {

			// The map comes from the service and is dispatched by its state value.
			case LISTENER_SERVICE_RESULT_WHAT:
				resolveListenerResult((HashMap<String, Object>) msg.obj);
				break;
			case START_OPERATION_WHAT:
				// msg.obj is the invite flag from the start reply: when true the invite code
				// dialog is shown instead of starting operation, and false is passed to mark a
				// normal start rather than a home run.
				if ((Boolean) msg.obj) {

					new InviteCodeDialog(application, MainActivity.this,
							R.style.MyDialogStyle, false).show();
				} else
					startRun();

				break;
			case UPDATE_INCOME_WHAT:
				updateMeterViewIncomeInfo(true);
				break;
			case STOP_OPERATION_WHAT:

				stopRun();

				break;

			case GET_CARPOOL_RESULT_WHAT:
				// The prompt is always shown; when the activity is paused the event is also
				// broadcast so other screens can react.
				showPickupToastView((PoolPassengerModel) msg.obj);
				if (isPause) {
					sendBroadcast(new Intent(
							"com.rallevik.drver.RECEIVE_CARPOOL"));
				}
				break;

			case ACCEPT_CARPOOL_WHAT:

				// arg1 is 1 only when the accept request succeeded; on failure the seat view is
				// left as it is.
				if (msg.arg1 > 0) {
					setMeterViewRuningSuffix();
					PassengerView pv = (PassengerView) msg.obj;

					pv.updateViewToWaitPass();

					PoolPassengerModel model = pv.getPassenger();

					// Any announcement still playing is cut off before the pickup location is read
					// out.
					if (mTts != null)
						mTts.stopSpeaking(TtsSpeechUtil.mTtsListener);

					StringBuffer buffer = new StringBuffer();
					buffer.append("乘客在" + model.getGeton1()
							+ model.getGetonover() + model.getGeton2());
					buffer.append("靠近" + model.getGetonPoi());
					String speakerStr = buffer.toString();
					// A fresh TtsSpeechUtil applies the saved speech parameters to mTts before
					// each announcement.
					speechUtil = new TtsSpeechUtil(mTts, mSharedPreferences);
					speechUtil.setParam();

					mTts.startSpeaking(speakerStr, TtsSpeechUtil.mTtsListener);
					carpoolInfo = new CarpoolInfoView(application,
							MainActivity.this, findViewById(R.id.carpool_info),
							pv);
				}

				// Runs after success or failure: the menu comes back only when no seat is
				// occupied.
				if (!isHavePassenger())
					setVisibMenu();

				break;

			case SETTLEMENT_RESULT_WHAT:
				playToastSound(R.raw.sjd_sfxklqsqxj);

				new PaymentToastDialog(MainActivity.this, R.style.MyDialogStyle,
						(SettlementModel) msg.obj).show();
				break;

			case START_HOME_OPERATION_WHAT:

				// Same invite check as START_OPERATION_WHAT, but the dialog is flagged as a home
				// run.
				if ((Boolean) msg.obj) {
					new InviteCodeDialog(application, MainActivity.this,
							R.style.MyDialogStyle, true).show();
				} else
					startHomeRun();

				break;

			case POST_HOME_ADDR_RESULT_WHAT:
				// A null homeLocation here means this is the first home address ever set, so the
				// home run starts right away; later changes only update the labels.
				if (homeLocation == null)
					requestStartHomeRun();
				homeLocation = (TargetLocationModel) msg.obj;
				homeStateAddrTv.setText(homeLocation.getName());
				homeGoAddrTv.setText(homeLocation.getName());
				break;

			case GET_DRIVER_HOME_RESULT_WHAT:

				// arg1 is 1 when the server returned a saved home; otherwise the panel shows the
				// state view with the enter icon so tapping it asks for an address.
				if (msg.arg1 == 1) {
					homeLocation = (TargetLocationModel) msg.obj;
					homeStateAddrTv.setText(homeLocation.getName());
					homeGoAddrTv.setText(homeLocation.getName());
				} else {

					homeModiy.setVisibility(View.GONE);
					homeState.setVisibility(View.VISIBLE);
					homeActiveIv.setImageResource(R.drawable.home_enter);
				}
				break;
			case STOP_LOADING_WHAT:
				stopLoadingDialog();
				break;

			case UPDATE_METER_GPS_WHAT:

				// Housekeeping for the GPS helper every tick; the message reschedules itself every
				// UPDATE_TIME until stopLocation removes it.
				if (gpsMode != null)
					gpsMode.TakeOutTheTrash();

				handler.sendEmptyMessageDelayed(UPDATE_METER_GPS_WHAT,
						UPDATE_TIME);
				break;

			case EXIT_WHAT:
				// Fires EXIT_DELAY_TIME after a back press, so a second press after 5000 ms counts
				// as a first press again.
				backCount = 0;
				break;

			case START_CHARG_RESULT:
				startChargingResult((PoolPassengerModel) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	// 服务的链接
	ServiceConnection conn = new ServiceConnection() {
		// Clearing mBinder makes the next startOberservService bind again.
		public void onServiceDisconnected(ComponentName name) {
			MyLog.d(TAG, "MyService disconnected!");
			mBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MyLog.d(TAG, "MyService connected!");
			// The cast only works because the service returns its MyBinder in the same process.
			mBinder = (MyService.MyBinder) service;
			// The handler must be set before observing starts so every result reaches
			// handleMessage.
			mBinder.setHandler(handler);
			mBinder.startOberservService();
		}
	};

	/**
	 * The first call binds and the observer is started in onServiceConnected; later calls reuse
	 * the existing binder directly.
	 */
	private void startOberservService() {
		MyLog.d(TAG, "Oberserv Service started!");
		if (mBinder == null) {
			Intent servIntent = new Intent(this, MyService.class);
			bindService(servIntent, conn, Context.BIND_AUTO_CREATE);
		} else
			mBinder.startOberservService();
	}

	/**
	 * Stops observing but keeps the binding; onDestroy unbinds.
	 */
	private void stopOberservService() {
		MyLog.d(TAG, "Oberserv Service stop!");
		if (mBinder != null) {
			mBinder.stopOberservService();
		}
	}

	private void startLocation() {

		// Starts GPS and schedules the first housekeeping tick.
		gpsMode.Start();
		handler.sendEmptyMessageDelayed(UPDATE_METER_GPS_WHAT, UPDATE_TIME);
	}

	private void stopLocation() {
		// Pending ticks are removed before GPS ends so no tick runs on a stopped helper.
		handler.removeMessages(UPDATE_METER_GPS_WHAT);
		gpsMode.End();
	}

	/**
	 * 自动生成乘客名称
	 */
	public String getVirtualPassName() {

		// The stored order number is padded to two digits and appended to the passenger label: 7
		// gives label plus "07", 12 gives label plus "12".
		int id = myPreferences.getOrder();

		String passenger = getString(R.string.passenger);

		return new StringBuilder(passenger).append(
				id < 10 ? "0" + id : id).toString();
	}

	/**
	 * 录音端的监听结果，按state分发处理
	 * 
	 * @param map
	 *            收到的信息
	 */

	private void resolveListenerResult(HashMap<String, Object> map) {

		// The state arrives as a String; a missing or non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		switch (Integer.valueOf((String) map.get("state"))) {

		case ListenerServiceRequest.UPDATE_VIOLATE_COUNT_STATE:
			// For this state the "userid" entry carries the count, not a user id.
			breachCount = Integer.valueOf((String) map.get("userid"));
			break;

		case ListenerServiceRequest.RECEIVE_CARPOOL_STATE:
			// States that need the driver's attention first bring this activity back to the front
			// when the application is paused.
			if (application.isPause()) {
				popBackstageActivity();
			}
			receiveCarpool((String) map.get("userid"));
			break;

		case ListenerServiceRequest.PASS_ARRIVE_STATE:
			passArrive();
			break;

		case ListenerServiceRequest.DRIVER_ENABLE_CHARGING_STATE:
			if (application.isPause()) {
				popBackstageActivity();
			}
			driverEnableCharging((String) map.get("userid"));
			break;

		case ListenerServiceRequest.DRIVER_ARRIVE_STATE:
			if (application.isPause()) {
				popBackstageActivity();
			}
			driverArrvie();
			break;

		case ListenerServiceRequest.DRIVER_ENABLE_COMPLAINT_STATE:
			driverEnableComplaint();
			break;

		case ListenerServiceRequest.PASS_COMPLAINT_STATE:
			if (application.isPause()) {
				popBackstageActivity();
			}
			passComplaint((String) map.get("userid"),
					(Bitmap) map.get("msgimage"));
			break;

		case ListenerServiceRequest.PASS_ENTER_METER_STATE:
			passEnterMeter((String) map.get("userid"));
			break;

		case ListenerServiceRequest.RECEIVE_PASS_FAVORABLE_STATE:
			receivePassFavorable();
			break;

		case ListenerServiceRequest.PASS_CANCEL_CARPOOL_STATE:
			if (application.isPause()) {
				popBackstageActivity();
			}
			passCancelCarpool((String) map.get("userid"));
			break;

		default:
			break;
		}
	}

	private void popBackstageActivity() {
		// FLAG_ACTIVITY_NEW_TASK is needed because the start is made from the application context
		// rather than an activity.
		Intent dialogIntent = new Intent(getBaseContext(), MainActivity.class);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		application.startActivity(dialogIntent);
	}

	private void passCancelCarpool(String orderId) {

		if (mTts != null)
			mTts.stopSpeaking(TtsSpeechUtil.mTtsListener);

		playToastSound(R.raw.sjd_ckqxjc);// 播放乘客取消拼车提示音效

		// A new dialog is only built when none exists or the last one was dismissed.
		if (passCancelCarpoolDialog == null
				|| !passCancelCarpoolDialog.isShowing()) {
			passCancelCarpoolDialog = new ComplaintDialog(this,
					R.style.MyDialogStyle, BitmapFactory.decodeResource(
							getResources(), R.drawable.message_guest_quit));
			passCancelCarpoolDialog.show();
		}
		// The pending pickup prompt and the carpool detail panel are dropped, since they may
		// belong to the cancelled order.
		if (pickupToast != null) {

			pickupToast.setPause();

			pickupToast = null;
		}
		if (carpoolInfo != null) {
			carpoolInfo.setPause();
			carpoolInfo = null;
		}

		PassengerView seat = byOderIdFindSeat(orderId);
		if (seat != null) {
			seat.updateViewToNotPass();
		}

		// With every seat now free the menu returns and the meter goes back to its plain running
		// state.
		if (!isHavePassenger()) {
			setVisibMenu();
			meterView.setRuning();
		}

		// Restores the meter and seat views that a detail panel may have hidden.
		setVisible();
	}

	/**
	 * Fetches the request's details with the driver's current position; on failure nothing is
	 * shown.
	 */
	private void receiveCarpool(final String passId) {
		new GetCarPoolPassengerRequest(
				new GetCarPoolPassengerInterface() {

					@Override
					public void onGetCarPoolPassengerResult(
							boolean isSuccess, PoolPassengerModel model) {
						if (isSuccess) {
							Message msg = handler
									.obtainMessage(GET_CARPOOL_RESULT_WHAT);

							// The listener's id is stored on the model so accept or refuse can
							// send it back later.
							model.setPassId(passId);

							msg.obj = model;
							msg.sendToTarget();
						}
					}
				}, application.getDriverUserId(), passId, String.valueOf(application
						.getCurrentLocation().getLongitude()),
				String.valueOf(application.getCurrentLocation().getLatitude()),
				application.getDpi()).start();
	}

	private void showPickupToastView(PoolPassengerModel model) {

		StringBuffer buffer = new StringBuffer();
		buffer.append(getResources().getString(R.string.speak_destination));
		// The boarding part is spoken only when at least one of its two pieces is non-empty;
		// otherwise the sentence goes straight to the destination.
		buffer.append((model.getGeton1().equals("")) && model.getGeton2().equals("") ? ""
				: "从" + model.getGeton1() + model.getGeton2() + ",");
		buffer.append("到" + model.getTo() + ",");
		// The distance is divided by 1000 and rounded to two places before it is read out as
		// kilometres.
		buffer.append("距离" + Util.round(model.getDistance() / 1000, 2)
				+ "公里");
		String speakerStr = buffer.toString();
		speechUtil = new TtsSpeechUtil(mTts, mSharedPreferences);
		speechUtil.setParam();

		mTts.startSpeaking(speakerStr, TtsSpeechUtil.mTtsListener);
		// Any open boarding or payment panel is closed first so the prompt appears over the main
		// view.
		if (getonInfo != null)
			switchGetonInfoToMain();
		if (paymentInfo != null)
			switchPaymentInfoToMain();

		// Menu and main views are hidden until the driver accepts or refuses through the prompt.
		setGoneMenu();
		setGone();

		pickupToast = new PickupToastView(findViewById(R.id.pickup_toast),
				model, this, application);
	}

	/**
	 * Takes the first free seat and assigns the passenger to it at once; returns null when all
	 * three are used.
	 */
	private PassengerView selectSeat(PoolPassengerModel passenger) {
		PassengerView seat = null;
		if (!passOne.isUsed()) {
			passOne.setPassenger(passenger);
			seat = passOne;
		} else if (!passTwo.isUsed()) {
			passTwo.setPassenger(passenger);
			seat = passTwo;
		} else if (!passThree.isUsed()) {
			passThree.setPassenger(passenger);
			seat = passThree;
		}
		return seat;
	}

	/**
	 * Returns the first seat whose current order matches, or null when none does.
	 */
	private PassengerView byOderIdFindSeat(String orderId) {
		PassengerView seat = null;
		if (passOne.isCurrentByOderId(orderId)) {
			seat = passOne;
		} else if (passTwo.isCurrentByOderId(orderId)) {
			seat = passTwo;
		} else if (passThree.isCurrentByOderId(orderId)) {
			seat = passThree;
		}
		return seat;
	}

	private void passArrive() {
		playToastSound(R.raw.sjd_ckyddscd);// 播放乘客到达提示音效
	}

	private void driverArrvie() {
		playToastSound(R.raw.sjd_ydd);// 播放到达上车点操作提示音效
	}

	private void driverEnableCharging(String orderId) {
		playToastSound(R.raw.sjd_ckjzfj);// 播放接到开启计费器提示音效

		// Lets the carpool panel offer the start-charging step and moves the matching seat to the
		// same state.
		if (carpoolInfo != null) {
			carpoolInfo.showStartCharging();
		}
		PassengerView seat = byOderIdFindSeat(orderId);
		if (seat != null)
			seat.updateViewToEnableCharg();
	}

	private void driverEnableComplaint() {

		// Only acts while a carpool panel is open.
		if (carpoolInfo != null)
			carpoolInfo.showBouncing();
	}

	private void passComplaint(String orderId, Bitmap bm) {

		playToastSound(R.raw.sjd_nbtsl);// 播放乘客投诉提示音效

		new ComplaintDialog(this, R.style.MyDialogStyle,
				bm).show();
		// Every panel tied to this order is closed and its seat freed; panels for other orders
		// stay open.
		if (carpoolInfo != null && carpoolInfo.isCurrentCarpool(orderId)) {
			carpoolInfo.setPause();
			carpoolInfo = null;
			setVisible();
		}

		if (getonInfo != null && getonInfo.isCurrentGetonInfo(orderId)) {
			switchGetonInfoToMain();
		}

		if (paymentInfo != null && paymentInfo.isCurrentPaymentInfo(orderId)) {
			switchPaymentInfoToMain();
		}

		PassengerView seat = byOderIdFindSeat(orderId);
		if (seat != null)
			seat.updateViewToNotPass();

		// The meter returns to its plain running state only with no passengers and no pickup
		// prompt pending.
		if (!isHavePassenger() && pickupToast == null) {
			meterView.setRuning();
		}
	}

	private void passEnterMeter(String orderId) {

	}

	private void receivePassFavorable() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering before the other cleanup matches the registration in onCreate.
		unregisterReceiver(taxiMeterChangedReceive);
		stopOberservService();// 关闭订单后台监听
		application.onDestroy();
		releaseMediaPlayer(); // 停止播放提示音频资源

		// Unbinds only if the service connected, since mBinder is null otherwise.
		if (mBinder != null)
			unbindService(conn);// 解除后台监听的链接

		if (mTts != null) {
			mTts.destory();
			mTts = null;
		}
		gpsMode.End();
		// Ends the process after cleanup, so nothing of the application keeps running after this
		// screen closes.
		System.exit(0);
	}

	private void getCityDefaultPriceRules() {

		// Picks the first meter whose price rule is flagged default; with a null or empty list, or
		// no default rule, defaultPriceRule stays unchanged.
		ArrayList<TaxiMeterModel> taxiMeterList = application
				.getTaxiMeterList();

		if (taxiMeterList == null || taxiMeterList.size() <= 0) {
			return;
		}

		for (int i = 0; i < taxiMeterList.size(); i++) {
			CityPriceRulesModel model = taxiMeterList.get(i).getPriceRule();
			if (model.isdefault()) {
				defaultPriceRule = model;
				meterView.setMeterRuleInfo(model);
				return;
			}
		}
	}

	public void requestStartRun() {
		// STOP_LOADING_WHAT is sent whether or not the request succeeds, so the loading dialog
		// always closes; START_OPERATION_WHAT only follows success.
		startLoadingDialog();
		new StartOperationRequest(
				new StartOperationRequestInterface() {

					@Override
					public void onStartOperationResult(boolean isSuccess,
							boolean isInvite) {
						if (isSuccess) {
							Message msg = handler
									.obtainMessage(START_OPERATION_WHAT);
							msg.obj = isInvite;
							msg.sendToTarget();
						}
						handler.sendEmptyMessage(STOP_LOADING_WHAT);
					}
				}, application.getDriverUserId(),
				String.valueOf(application.getCurrentLocation().getLongitude()),
				String.valueOf(application.getCurrentLocation().getLatitude()))
				.start();
	}

	public void startRun() {

		playToastSound(R.raw.sjd_ksyy);// 播放开始营运操作提示音效

		// initMeter runs before startLocation so the native handle exists when the first GPS fix
		// is forwarded.
		startOberservService();

		initMeter();

		startLocation();

		meterView.setRuning();

		// Seats accept passenger counts only while operating; stopRun turns this off again.
		passOne.setPassNumEnabled(true);
		passTwo.setPassNumEnabled(true);
		passThree.setPassNumEnabled(true);
	}

	/**
	 * Sets JNIUtil.s_handle, which the GPS observer, pickupPassenger and stopRun all pass to the
	 * native meter. It reads defaultPriceRule, so a default rule must have been found before
	 * operation starts.
	 */
	private void initMeter() {
		isStartedMeter = true;
		// Per-kilometre prices are divided by 1000.0 before being passed, so 2.4 becomes 0.0024,
		// while start prices, time windows, wait settings and rates go through unchanged.
		JNIUtil.s_handle = JNIUtil
				._CarSharingMeter_Init(
						defaultPriceRule.getdCentralMeridian(),
						defaultPriceRule
								.getdDayFirstUnitPriceInMeterRange(),
						defaultPriceRule
								.getdDaySecondUnitPriceInMeterRange(),
						defaultPriceRule.getdDayStartPriceInRMB(),
						defaultPriceRule
								.getdDayFirstUnitPriceInKiloMeter() / 1000.0,
						defaultPriceRule
								.getdDaySecondUnitPriceInKiloMeter() / 1000.0,
						defaultPriceRule
								.getdDayThirdlyUnitPriceInKiloMeter() / 1000.0,
						defaultPriceRule.getdNightStartPriceInRMB(),
						defaultPriceRule.getdNightFirstUnitPriceInKiloMeter() / 1000.0,
						defaultPriceRule.getdNightSecondUnitPriceInKiloMeter() / 1000.0,
						defaultPriceRule
								.getdNightThirdlyUnitPriceInKiloMeter() / 1000.0,
						defaultPriceRule.getiStartHourForNight(), defaultPriceRule
								.getiStartMinuteForNight(), defaultPriceRule
								.getiEndHourForNight(), defaultPriceRule
								.getiEndMinuteForNight(), defaultPriceRule
								.getdMinSpeedEexpressStopInKmPreHour(),
						defaultPriceRule
								.getdHowWaitTimeIsOneKilometerInSecondWithPeak(),
						defaultPriceRule
								.getdHowWaitTimeIsOneKilometerInSecondWithOutPeak(),
						defaultPriceRule.getdUnitOneKilometerForWaitTimeInMeter(),
						defaultPriceRule.getiStartHourForPeakOfMorning(),
						defaultPriceRule.getiStartMinuteForPeakOfMorning(),
						defaultPriceRule.getiEndHourForPeakOfMorning(),
						defaultPriceRule.getiEndMinuteForPeakOfMorning(),
						defaultPriceRule.getiStartHourForPeakOfNight(),
						defaultPriceRule.getiStartMinuteForPeakOfNight(),
						defaultPriceRule.getiEndHourForPeakOfNight(),
						defaultPriceRule.getiEndMinuteForPeakOfNight(),
						defaultPriceRule.getdBaseRateForPeak1_1(),
						defaultPriceRule.getdBaseRateForPeak2_1(),
						defaultPriceRule.getdBaseRateForPeak2_2(),
						defaultPriceRule.getdBaseRateForPeak3_1(),
						defaultPriceRule.getdBaseRateForPeak3_2(),
						defaultPriceRule.getdBaseRateForPeak3_3(),
						defaultPriceRule.getdBaseRateForNotPeak1_1(),
						defaultPriceRule.getdBaseRateForNotPeak2_1(),
						defaultPriceRule.getdBaseRateForNotPeak2_2(),
						defaultPriceRule.getdBaseRateForNotPeak3_1(),
						defaultPriceRule.getdBaseRateForNotPeak3_2(),
						defaultPriceRule.getdBaseRateForNotPeak3_3(),
						defaultPriceRule.getdFuelSurchargeInYuan(),
						defaultPriceRule.getiTheDriverNumberOfDefault());
	}

	public void requestStopRun() {
		startLoadingDialog();
		// The stop prompt plays at once, before the server replies.
		playToastSound(R.raw.sjd_tzyy);// 播放停止营运操作提示音效
		new StopOperationRequest(
				new StopOperationRequestInterface() {

					@Override
					public void onStopOPerationResult(boolean isSuccess) {
						if (isSuccess)
							handler.sendEmptyMessage(STOP_OPERATION_WHAT);
						handler.sendEmptyMessage(STOP_LOADING_WHAT);
					}
				}, application.getDriverUserId()).start();
	}

	public void stopRun() {

		isStartedMeter = false;

		stopOberservService(); // 停止订单后台监听服务
		stopLocation();// 停止gps定位

		// The handle is released only when non-zero and then reset to 0, so a repeated stopRun
		// does not release it twice.
		if (JNIUtil.s_handle != 0) {
			JNIUtil._CarSharingMeter_Uninit(JNIUtil.s_handle);
			JNIUtil.s_handle = 0;
		}

		meterView.updateViewToStop();

		passOne.setPassNumEnabled(false);
		passTwo.setPassNumEnabled(false);
		passThree.setPassNumEnabled(false);

		// Restores the home panel to the state that fits whether a home address is saved.
		gohomeClosed();
	}

	public void requestStartHomeRun() {
		startLoadingDialog();
		new HomeOperationRequest(
				new HomeOperationRequestInterface() {

					@Override
					public void onHomeOperationResult(boolean isSuccess,
							boolean isInvite) {
						if (isSuccess) {
							Message msg = handler
									.obtainMessage(START_HOME_OPERATION_WHAT);

							msg.obj = isInvite;
							msg.sendToTarget();
						}

						handler.sendEmptyMessage(STOP_LOADING_WHAT);
					}
				}, application.getDriverUserId(),
				String.valueOf(application.getCurrentLocation().getLongitude()),
				String.valueOf(application.getCurrentLocation().getLatitude()))
				.start();
	}

	public void startHomeRun() {

		// If the meter is already running, only the native handle is rebuilt with the current
		// rule, because location and the listener service are already active. Otherwise everything
		// starts as in startRun.
		if (isStartedMeter) {
			// The old native handle is released before initMeter overwrites s_handle with a new
			// one.
			JNIUtil._CarSharingMeter_Uninit(JNIUtil.s_handle);
			initMeter();
		} else {
			initMeter();
			startLocation();
			startOberservService();
		}

		// Shows the active home icon; that icon's click then stops operation through
		// requestStopRun.
		gohomeRunning();
		meterView.startHomeRun();

		passOne.setPassNumEnabled(true);
		passTwo.setPassNumEnabled(true);
		passThree.setPassNumEnabled(true);

		playToastSound(R.raw.sjd_ksyy);
	}

	public void gohomeClosed() {

		// With a saved home, the modify view is shown so the driver can start or change the home
		// run; without one, the state view shows the enter icon.
		if (homeLocation != null) {

			homeModiy.setVisibility(View.VISIBLE);
			homeState.setVisibility(View.GONE);
		} else {
			homeModiy.setVisibility(View.GONE);
			homeState.setVisibility(View.VISIBLE);
			homeActiveIv.setImageResource(R.drawable.home_enter);
		}
	}

	public void gohomeRunning() {
		homeModiy.setVisibility(View.GONE);
		homeState.setVisibility(View.VISIBLE);
		homeActiveIv.setImageResource(R.drawable.home_active);
	}

	public void refusePassenger() {
		// Called after the driver turns a request down; the meter returns to plain running only
		// when no seat is occupied.
		pickupToast = null;
		setVisible();
		if (!isHavePassenger())
			meterView.setRuning();
	}

	public void pickupPassenger(final PoolPassengerModel passenger) {
		setVisible();
		pickupToast = null;
		final PassengerView seat = selectSeat(passenger);
		// With all seats taken the server is told the request is refused, and the result of that
		// request is not used.
		if (seat == null) {
			Toast.makeText(this, R.string.not_have_seat, Toast.LENGTH_SHORT)
					.show();

			new RefuseCarPoolRequest(new RefuseCarPoolRequestInterface() {

				@Override
				public void onRefuseCarPoolResult(boolean isSuccess) {

				}
			}, application.getDriverUserId(), passenger.getPassId()).start();

		} else {
			Calendar calendar = Calendar.getInstance();
			// The native meter first picks the peak step for the current hour, minute and second,
			// then gives the rate for that step and this seat's number; the rate is sent with the
			// accept request.
			double prerate = JNIUtil._CarSharingMeter_GetRateOfPassenger(
					JNIUtil.s_handle, JNIUtil
							._CarSharingMeter_IsPeakTimeStepSelection(
									JNIUtil.s_handle,
									calendar.get(Calendar.HOUR_OF_DAY),
									calendar.get(Calendar.MINUTE),
									calendar.get(Calendar.SECOND)),
					seat.getAtSeatNum());
			startLoadingDialog();
			new AcceptCarPoolRequest(
					new AcceptCarPoolRequestInterface() {

						@Override
						public void onAcceptCarPoolResult(boolean isSuccess,
								String orderId) {
							Message msg = handler
									.obtainMessage(ACCEPT_CARPOOL_WHAT);

							if (isSuccess) {
								// The server's order id is stored on the seat's passenger only on
								// success; byOderIdFindSeat later relies on it.
								seat.getPassenger().setOrderId(orderId);
							}

							msg.obj = seat;
							msg.arg1 = isSuccess ? 1 : 0;
							msg.sendToTarget();
							handler.sendEmptyMessage(STOP_LOADING_WHAT);
						}
					}, application.getDriverUserId(),
					passenger.getPassId(),
					String.valueOf(application.getCurrentLocation()
							.getLongitude()),
					String.valueOf(application.getCurrentLocation()
							.getLatitude()), String.valueOf(prerate),
					String.valueOf(defaultPriceRule.getdDayStartPriceInRMB()),
					String.valueOf(defaultPriceRule
							.getdDayFirstUnitPriceInKiloMeter())).start();
		}
	}

	public void switchCarpoolToMain() {
		// The carpool panel is only paused, not cleared, so switchMainToCarpool can bring it back.
		if (carpoolInfo != null)
			carpoolInfo.setPause();
		setVisible();
	}

	public void switchMainToCarpool() {
		setGone();
		if (carpoolInfo != null)
			carpoolInfo.setResume();
	}

	public void switchGetonInfoToMain() {
		// Unlike the carpool panel, the boarding panel is dropped entirely when leaving it.
		if (getonInfo != null) {
			getonInfo.setGone();
			getonInfo = null;
		}
		setVisible();
	}

	public void switchPaymentInfoToMain() {
		if (paymentInfo != null) {
			paymentInfo.setGone();
			paymentInfo = null;
		}
		setVisible();
	}

	public void switchMainToGetonInfo(PassengerView pass) {
		setGone();
		getonInfo = new GetonInfoView(findViewById(R.id.geton_info), this, pass);
	}

	public void startCharging(final PoolPassengerModel model) {
		// The boarding time is stamped locally and sent to the server as epoch milliseconds.
		model.setGetonTime(new Date(System.currentTimeMillis()));
		startLoadingDialog();
		new BeginBillRequest(new BeginBillRequestInterface() {

			@Override
			public void onBeginBillResult(boolean isSuccess) {
				if (isSuccess) {
					Message msg = handler.obtainMessage(START_CHARG_RESULT);
					msg.obj = model;
					msg.sendToTarget();
				}

				handler.sendEmptyMessage(STOP_LOADING_WHAT);
			}
		}, application.getDriverUserId(), model.getOrderId(),
				String.valueOf(model.getGetonTime().getTime())).start();
	}

	public void startChargingResult(PoolPassengerModel model) {
		playToastSound(R.raw.sjd_ksjfxslxygx);

		if (carpoolInfo != null) {

			carpoolInfo.setPause();
			carpoolInfo = null;
		}

		// The passenger may have cancelled while the begin-bill request was on its way; then no
		// seat holds the order any more.
		PassengerView pv = byOderIdFindSeat(model.getOrderId());
		if (pv != null) {
			switchMainToGetonInfo(pv);
			pv.updateViewToPayment();
		}
	}

	public void goPayment(PassengerView pass, boolean isFromGetonInfo) {
		// The payment panel covers the main views until enterPayment or another switch restores
		// them.
		playToastSound(R.raw.sjd_jz);
		paymentInfo = new PaymentInfoView(findViewById(R.id.payment_info),
				this, pass, isFromGetonInfo);
		setGone();
	}

	public void enterPayment(final PassengerView pass) {
		// The settlement dialog arrives later through SETTLEMENT_RESULT_WHAT.
		setVisible();
		startLoadingDialog();
		new SettlementsRequest(new SettlementRequestInterface() {

			@Override
			public void onSettlementReslut(boolean isSuccess,
					SettlementModel model) {
				if (isSuccess) {
					Message msg = handler
							.obtainMessage(SETTLEMENT_RESULT_WHAT);
					msg.obj = model;
					msg.sendToTarget();
				}
				handler.sendEmptyMessage(STOP_LOADING_WHAT);
			}
		}, pass.getCurrentCharge(), application.getDpi()).start();

		// The seat is freed and the income refreshed right away, without waiting for the
		// settlement reply.
		paymentInfo = null;
		pass.updateViewToNotPass();
		updateMeterViewIncomeInfo(false);
		if (!isHavePassenger())
			meterView.setRuning();
	}

	public void updateMeterViewIncomeInfo(boolean isLoopUpdate) {
		// Sums the current charge totals of the three seats, counting an empty seat as 0.0.
		double total = 0.0;
		ChargingInfo charge1 = passOne.getCurrentCharge();
		ChargingInfo charge2 = passTwo.getCurrentCharge();
		ChargingInfo charge3 = passThree.getCurrentCharge();
		total += charge1 != null ? charge1.getTotal() : 0.0;
		total += charge2 != null ? charge2.getTotal() : 0.0;
		total += charge3 != null ? charge3.getTotal() : 0.0;
		meterView.setIncomeInfo(total);

		// Loop calls from the handler always reschedule; the first non-loop call starts the loop
		// and clears the flag, so later non-loop calls only refresh and never start a second chain
		// of messages.
		if (isLoopUpdate || isFirstUpdateIncome) {
			handler.sendEmptyMessageDelayed(UPDATE_INCOME_WHAT, UPDATE_TIME);
		}
		if (!isLoopUpdate && isFirstUpdateIncome) {
			isFirstUpdateIncome = false;
		}
	}

	public void stopUpdateMeterViewIncomeInfo() {
		// Resetting the flag lets the next non-loop call start the loop again.
		isFirstUpdateIncome = true;
		handler.removeMessages(UPDATE_INCOME_WHAT);
	}

	public void complatintPassenger(PoolPassengerModel model) {
		// Opens the complaint panel for this passenger; cancel or confirm comes back through the
		// next two methods.
		complatintInfo = new ComplatintInfoView(findViewById(R.id.complatint_info),
				this, application, model);
	}

	public void cancelComplatintPassenger() {
		// Returns to the carpool panel only if one was open when the complaint began.
		complatintInfo = null;
		if (carpoolInfo != null)
			switchMainToCarpool();
	}

	public void enterComplatintPassenger(PoolPassengerModel model) {
		// Confirming frees the passenger's seat and closes the carpool panel before showing the
		// main views.
		complatintInfo = null;
		if (carpoolInfo != null) {
			carpoolInfo.setPause();
			carpoolInfo = null;
		}
		PassengerView pv = byOderIdFindSeat(model.getOrderId());
		if (pv != null) {
			pv.updateViewToNotPass();
		}
		if (!isHavePassenger())
			meterView.setRuning();

		setVisible();

	}

	public boolean isHavePassenger() {
		// True while any of the three seats is occupied; many paths use it to decide whether to
		// restore the menu or the meter's running state.
		return passOne.isUsed() || passTwo.isUsed() || passThree.isUsed();
	}

	public void setGone() {
		// Hides the meter and all seats so a full-screen panel can take their place.
		meterView.setGone();
		passOne.setGone();
		passTwo.setGone();
		passThree.setGone();
	}

	public void setVisible() {
		meterView.setVisible();
		passOne.setVisible();
		passTwo.setVisible();
		passThree.setVisible();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_set:
			menu.toggle();
			break;

		case R.id.layout_setting_user:
			MyLog.d(TAG, "carplate");
			Intent intent = new Intent(this, SettingDetailActivity.class);
			intent.putExtra(SettingDetailActivity.CURRENT_PAGE_KEY,
					SettingDetailActivity.CURRENT_PAGE_SET_CARPLATE);
			startActivity(intent);
			menu.toggle();
			break;
		case R.id.layout_setting_account:
			MyLog.d(TAG, "account");
			Intent accountIntent = new Intent(this, SettingDetailActivity.class);
			accountIntent.putExtra(SettingDetailActivity.CURRENT_PAGE_KEY,
					SettingDetailActivity.CURRENT_PAGE_SET_ACCOUNT);
			startActivity(accountIntent);
			menu.toggle();
			break;
		case R.id.layout_setting_bill:
			MyLog.d(TAG, "bill");
			Intent billIntent = new Intent(this, SettingDetailActivity.class);
			billIntent.putExtra(SettingDetailActivity.CURRENT_PAGE_KEY,
					SettingDetailActivity.CURRENT_PAGE_SET_BILL);
			startActivity(billIntent);
			menu.toggle();
			break;
		case R.id.layout_setting_taximeter:
			MyLog.d(TAG, "taximeter");
			Intent taxiMeterIntent = new Intent(this, SettingDetailActivity.class);
			taxiMeterIntent.putExtra(SettingDetailActivity.CURRENT_PAGE_KEY,
					SettingDetailActivity.CURRENT_PAGE_SET_TAXTMETER);
			startActivity(taxiMeterIntent);
			menu.toggle();
			break;
		case R.id.layout_setting_service_procol:
			MyLog.d(TAG, "procol");
			Intent protocolIntent = new Intent(this, SettingDetailActivity.class);
			protocolIntent.putExtra(SettingDetailActivity.CURRENT_PAGE_KEY,
					SettingDetailActivity.CURRENT_PAGE_SET_PROCOL);
			startActivity(protocolIntent);
			menu.toggle();
			break;
		case R.id.layout_setting_usehelp:
			MyLog.d(TAG, "usehelp");
			Intent helpIntent = new Intent(this, SettingDetailActivity.class);
			helpIntent.putExtra(SettingDetailActivity.CURRENT_PAGE_KEY,
					SettingDetailActivity.CURRENT_PAGE_SET_USEHELP);
			startActivity(helpIntent);
			menu.toggle();
			break;
		case R.id.layout_setting_recommend:
			MyLog.d(TAG, "recommend");
			Toast.makeText(this, "推荐暂未开通", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_setting_customer_service:
			MyLog.d(TAG, "customer");
			// A null service number means none is stored, so a toast is shown instead of dialling.
			String phoneNum = myPreferences.getServicePhone();
			if (phoneNum != null) {
				Util.callPhone(this, phoneNum);
			} else {
				Toast.makeText(this, "客服暂未开通", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_setting_evaluate:
			MyLog.d(TAG, "evaluate");
			boolean isNotFindMarket = false;
			// Opens this package's store page; when no store app can handle it, the toast is shown
			// and the menu stays open.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.market_toast, Toast.LENGTH_SHORT)
						.show();
				isNotFindMarket = true;
			}
			if (!isNotFindMarket)
				menu.toggle();
			break;

		case R.id.iv_setting_home_speak:
			setDriverHomeAddr();
			break;

		case R.id.iv_setting_home_go:
			requestStartHomeRun();
			break;

		case R.id.iv_setting_home_active:
			// With a saved home this icon stops operation; without one it asks for an address
			// first.
			if (homeLocation != null)
				requestStopRun();
			else
				setDriverHomeAddr();
			break;

		default:
			break;
		}
	}

	private void setDriverHomeAddr() {

		// The chosen place is posted to the server, and on success POST_HOME_ADDR_RESULT_WHAT
		// updates the labels and may start the home run.
		showKeyboardInputDialog(new SearchPoiResultInterface() {
			@Override
			public void onResult(boolean isSuccess,
					final TargetLocationModel result) {
				startLoadingDialog();

				new PostDriverHomeRequest(
						new PostDriverHomeRequestInterface() {

							@Override
							public void onPostDriverHomeResult(
									boolean isSuccess) {

								if (isSuccess) {
									Message msg = handler
											.obtainMessage(POST_HOME_ADDR_RESULT_WHAT);
									msg.obj = result;
									msg.sendToTarget();
								}
								handler.sendEmptyMessage(STOP_LOADING_WHAT);
							}
						}, application.getDriverUserId(), result.getName(),
						String.valueOf(result.getLng()),
						String.valueOf(result.getLat())).start();
			}
		});
	}

	private void getDriverHomeAddr() {
		new GetDriverHomeRequest(
				new GetDriverHomeRequestInterface() {

					@Override
					public void onGetDriverHomeResult(boolean isSuccess,
							TargetLocationModel model) {
						if (isSuccess) {
							Message msg = handler
									.obtainMessage(GET_DRIVER_HOME_RESULT_WHAT);
							msg.obj = model;
							// arg1 tells the handler whether the server actually had a saved home.
							msg.arg1 = (model != null) ? 1 : 0;
							msg.sendToTarget();
						}
						handler.sendEmptyMessage(STOP_LOADING_WHAT);
					}
				}, application.getDriverUserId()).start();
	}

	public void showVoiceDialog(SearchPoiResultInterface resultCallback) {
		// Any prompt sound is stopped before the voice dialog opens.
		releaseMediaPlayer();
		new VoiceDialog(application, this, settingImage, resultCallback);
	}

	public void showKeyboardInputDialog(SearchPoiResultInterface resultCallback) {
		// Any prompt sound is stopped before the input dialog opens.
		releaseMediaPlayer();
		KeyboardInputDialog keyboardDialog = new KeyboardInputDialog(
				application, this, R.style.MyDialogStyle, resultCallback);
		keyboardDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Exit is blocked while the meter is running. Otherwise the first press shows a toast
			// and the second within 5000 ms finishes; a press at 0 ms and at 3000 ms exits, while
			// presses at 0 ms and 6000 ms each count as first.
			if (meterView.isRun()) {
				Toast.makeText(this, "请停止运营后再退出", Toast.LENGTH_SHORT).show();
			} else {

				handler.sendEmptyMessageDelayed(EXIT_WHAT, EXIT_DELAY_TIME);

				backCount++;
				if (backCount > 1) {
					finish();
				} else {
					Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Consuming the back key keeps the system from closing the activity on its own.
		return true;
	}

	public void playToastSound(int soundRes) {
		final AssetFileDescriptor fd = getResources()
				.openRawResourceFd(soundRes);

		// Any sound still playing is stopped and released before the new player takes its place.
		releaseMediaPlayer();
		mPlayer = new MediaPlayer();
		try {

			// The raw resource is read from its descriptor using its offset and length; the
			// descriptor is closed once the player is prepared.
			mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
					fd.getLength());
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself when playback ends, so mPlayer is null between
					// prompts.
					releaseMediaPlayer();
				}
			});

			fd.close();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void releaseMediaPlayer() {

		// Safe to call repeatedly: it does nothing when no player exists and clears the field
		// after releasing.
		if (mPlayer != null) {

			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isPause feeds the carpool broadcast in handleMessage.
		isPause = true;
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
	}

	private BroadcastReceiver taxiMeterChangedReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes the newly selected rule and, if the meter is live, swaps the native handle for
			// one built from it; an idle meter picks up the rule at the next initMeter.
			defaultPriceRule = application.getModel().getPriceRule();
			meterView.setMeterRuleInfo(defaultPriceRule);
			if (isStartedMeter) {
				JNIUtil._CarSharingMeter_Uninit(JNIUtil.s_handle);
				initMeter();
			}
		}
	};
}

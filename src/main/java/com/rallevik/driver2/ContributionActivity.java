package com.rallevik.driver2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.rallevik.driver2.model.CityModel;
import com.rallevik.driver2.model.CityPriceRulesModel;
import com.rallevik.driver2.model.ContributionModel;
import com.rallevik.driver2.model.DriverModel;
import com.rallevik.driver2.model.TaxiMeterModel;
import com.rallevik.driver2.model.UpdateModel;
import com.rallevik.driver2.net.GetCityPriceRulesRequest;
import com.rallevik.driver2.net.GetContributionRequest;
import com.rallevik.driver2.net.GetDriverInfoRequest;
import com.rallevik.driver2.net.GetLocationCityRequest;
import com.rallevik.driver2.net.GetServicePhoneRequest;
import com.rallevik.driver2.net.IsUpdateRequest;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.utils.ScreenShot;
import com.rallevik.driver2.utils.Util;
import com.rallevik.driver2.widget.AlertGPSDialog;
import com.rallevik.driver2.widget.UpdateDialog;
import com.rallevik.driver2.widget.WelcomeDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Launch screen that chains the start-up steps: update check, then GPS check, then location, then
 * city lookup, then stored user id, then driver info, and finally MainActivity. Each step is
 * started only from the previous step's success, so a failed request leaves the welcome dialog
 * showing and the chain stops there.
 */
public class ContributionActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "ContributionActivity";
	private static final int CHECK_GPS_SETTING = 4;
	private static final int STOP_PRG_WHAT = 1;
	private static final int GET_DRIVER_WHAT = 5;
	private static final int CITY_LOCATION_RESULT_WHAT = 2;
	private DriverApplication application;
	private static final int REQUEST_RESULT_WHAT = 0;
	private static final String MUST_UPDATE = "1";
	private static final int UPDATE_VERSION_WHAT = 3;
	private Preferences myPreferences;
	private Dialog gpsDialog;
	
	private TextView rate,totalRides,totalExhaust,totalCo,totalPM25,totalCar;
	private ImageView totalRateImage;
	private LinearLayout contributionLayout;
	private WelcomeDialog welcomeDialog;
	private String userId;
	private String dpi;
	private Button btShare;
	private BDLocation mLocation;
	/**
	 * Created with the activity on the main thread. Request callbacks post their results here, so
	 * the view and application updates below run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_RESULT_WHAT:
				updateViewData((ContributionModel)msg.obj);
				break;
			case STOP_PRG_WHAT:
				stopWelcomeDialog();
				break;
			case CITY_LOCATION_RESULT_WHAT:
				// A city must be set on the application before loadingUserId runs, because the
				// driver and price requests that follow depend on the application's state.
				CityModel cityModel = (CityModel) msg.obj;
				// 设置车牌头
				application.setCarplateHead(cityModel.getCarplateHead());
				application.setCityModel(cityModel);
				loadingUserId();
				break;
			case UPDATE_VERSION_WHAT:
				String uriStr = (String) msg.obj;
				doUpdateVersion(uriStr);
				break;
			case CHECK_GPS_SETTING:
				toastOpenGps();
				break;
			case GET_DRIVER_WHAT:
				application.setDriverInfo((DriverModel) msg.obj);
				// The welcome dialog is dismissed before finish so it is not left attached to a
				// finishing activity.
				Intent intent = new Intent(ContributionActivity.this, MainActivity.class);
				startActivity(intent);
				stopWelcomeDialog();
				finish();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribution_activity);
		MobclickAgent.openActivityDurationTrack(false);
		application = (DriverApplication)getApplication();
		application.setCurrentActivity(this);
		// 启动欢迎对话框
		startWelcomeDialog();
		// With no network, init is deferred until the NetworkDialog retry finds a connection.
		if(Util.isConnect(this))
		{
			init();
		}else
		{
			Dialog networkDialog = new NetworkDialog(this, R.style.MyDialogStyle);
			networkDialog.show();
			networkDialog.setCancelable(false);
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// Must be created first: resetVirtualPassenger and the later loadingUserId read from
		// myPreferences.
		myPreferences = new Preferences(this);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC,
				mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				0);
		// 255 is the top of the 0–255 system brightness range.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		// 检查升级
		checkIsUpdateVersion();
		// 重置今天的乘车次数
		resetVirtualPassenger();
		// 如果当前手机没有开启GPS, 尝试打开
		if (!isGpsEnabled()) {
			toggleGPS();
		}
		
		initView();
	}

	private void initView()
	{
		contributionLayout = (LinearLayout) findViewById(R.id.layout_contribution);
		btShare = (Button)findViewById(R.id.bt_contribution_share);
		totalRateImage = (ImageView)findViewById(R.id.iv_contribution_rate_image);
		rate = (TextView) findViewById(R.id.tv_contribution_rate);
		totalRides = (TextView) findViewById(R.id.tv_contribution_total_rides);
		totalExhaust = (TextView) findViewById(R.id.tv_contribution_exhaust);
		totalCo = (TextView) findViewById(R.id.tv_contribution_co);
		totalPM25 = (TextView) findViewById(R.id.tv_contribution_pm);
		totalCar = (TextView) findViewById(R.id.tv_contribution_car);
		
		btShare.setOnClickListener(this);
		contributionLayout.setOnClickListener(this);
	}
	
	private void loadContribution()
	{
		GetContributionRequest getContributionRequest = new GetContributionRequest(
				new GetContributionRequest.GetContributionInterface() {
					
					@Override
					public void onGetContributionResult(boolean isSuccess,
							ContributionModel contributionModel) {
						if(isSuccess)
						{
							Message message = mHandler.obtainMessage(REQUEST_RESULT_WHAT);
							message.obj = contributionModel;
							message.sendToTarget();
						}
					}
				},application.getDriverUserId());
		getContributionRequest.start();
		
	}

	/**
	 * 显示贡献数据
	 */
	private void updateViewData(ContributionModel model)
	{
		if (model != null) {
			rate.setText(Util.prerateFormat(model.getRate()));
			totalRides.setText("累计：" + model.getTotalrides() + "，合乘："
					+ model.getTotalmileage());
			totalExhaust.setText("减少废气排放：" + model.getTotalexhaust() + "m³");
			totalCo.setText("碳排放：" + model.getTotalco());
			totalPM25.setText("PM2.5：" + model.getTotalpm25());
			totalCar.setText("减少道路车辆：" + model.getTotalcar());
			totalRateImage.setImageResource(getRateDrawable(model.getRate()));
		}
	}

	/**
	 * 按贡献率每10%选取对应图片, 超出范围时返回0
	 */
	private int getRateDrawable(double rate)
	{
		int drawable = 0;
		MyLog.i("iii", String.valueOf((int) (rate * 10.0)));
		// Truncates toward zero. For example, a rate of 0.37 gives 3 and gx30to40, 0.99 gives 9,
		// and exactly 1.0 gives 10, which also takes gx90to100.
		switch ((int) (rate * 10.0)) {
		case 0:
			drawable = R.drawable.gx0to10;
			break;
		case 1:
			drawable = R.drawable.gx10to20;
			break;
		case 2:
			drawable = R.drawable.gx20to30;
			break;
		case 3:
			drawable = R.drawable.gx30to40;
			break;
		case 4:
			drawable = R.drawable.gx40to50;
			break;
		case 5:
			drawable = R.drawable.gx50to60;
			break;
		case 6:
			drawable = R.drawable.gx60to70;
			break;
		case 7:
			drawable = R.drawable.gx70to80;
			break;
		case 8:
			drawable = R.drawable.gx80to90;
			break;
		case 9:
		case 10:
			drawable = R.drawable.gx90to100;
			break;
		default:
			break;
		}
		return drawable;
	}

	/**
	 * 启动欢迎对话框
	 */
	private void startWelcomeDialog() {
		// stopWelcomeDialog nulls the field, so a later call here builds a fresh dialog.
		if (welcomeDialog == null) {
			welcomeDialog = new WelcomeDialog(this, R.style.MyDialogStyle);
		}
		welcomeDialog.show();
	}

	/**
	 * 停止欢迎对话框
	 */
	private void stopWelcomeDialog() {
		if (welcomeDialog != null && welcomeDialog.isShowing()) {
			welcomeDialog.dismiss();
			welcomeDialog = null;
		}
	}
	
	/**
	 * 加载唯一标识
	 */
	@SuppressLint("NewApi")
	private void loadingUserId() {
		// 从本地获取
		userId = myPreferences.getUserId();
		dpi = myPreferences.getDpi();
		// Worked out only once. Afterwards the saved value from Preferences is reused.
		if (dpi == null) {// 没有设置屏幕分辨率的情况下
			int version = Build.VERSION.SDK_INT;
			Display display = this.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();// 宽度
			int height = display.getHeight();// 高度
			// From API 17, getRealSize includes the system bars in the height. Only the height is
			// replaced; the width still comes from getWidth.
			if (version > 16) {
				Point outSize = new Point();
				display.getRealSize(outSize);
				height = outSize.y;
			}

			// 字符串拼接
			dpi = new StringBuilder(String.valueOf(width)).append("x").append(height)
					.toString();
			// 不支持的分辨率统一使用 480x800
			if (!"720x1280 800x1280 1080x1920 480x800 480x854".contains(dpi)) {
				dpi = "480x800";
			}
			myPreferences.setDpi(dpi);
		}
		application.setDpi(dpi);
		// With no stored id the driver-info step never runs, so GET_DRIVER_WHAT is never posted
		// from here.
		if (userId == null) {// 没有用户标识时进入 ProtocolActivity
			mHandler.sendEmptyMessage(STOP_PRG_WHAT);
			Intent intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
			finish();
		} else {// 去获取司机基本信息
			application.setDriverUserId(userId);
			// These requests run independently. Only getDriverInfo continues the chain to
			// MainActivity.
			loadContribution();
			getServicePhone();
			getCityPriceRules();
			getDriverInfo();
		}
	}

	/**
	 * 获取位置
	 */

	private void waitLocation() {
		mLocation = application.getCurrentLocation();
		if (null == mLocation) {// No location yet, register location change
								// call back to get the city and its car plate
								// head
			application.registLocationChangeCallBack(callBack);
		} else {
			loadingCityData();
		}
	}

	/**
	 * Unregisters after the first fix, so loadingCityData runs once per registration.
	 */
	private DriverApplication.LocationChangeCallBackInterface callBack = new DriverApplication.LocationChangeCallBackInterface() {

		@Override
		public void onLocationChange(BDLocation location) {
			mLocation = location;
			loadingCityData();
			application.unRegistLocationChangeCallBack();
		}
	};

	// 获取所在城市
	private void loadingCityData() {
		// mLocation must be non-null here. Longitude is passed before latitude.
		GetLocationCityRequest request = new GetLocationCityRequest(
				new GetLocationCityRequest.GetLocationCityRequestInterface() {

					@Override
					public void onGetLocationCityResult(boolean isSuccess,
							CityModel model) {
						// On failure no message is posted and loadingUserId is not reached.
						if (isSuccess) {
							Message msg = mHandler
									.obtainMessage(CITY_LOCATION_RESULT_WHAT);
							msg.obj = model;
							msg.sendToTarget();
						}
					}
				}, "-1", String.valueOf(mLocation.getLongitude()),
				String.valueOf(mLocation.getLatitude()));
		request.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	/**
	 * 提示打开GPS
	 */
	private void toastOpenGps() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 是否运行GPS 没有GPS模块的手机会认为是没开启GPS的
		// 检查GPS是否开启
		if (!isGpsEnabled()) {
			gpsDialog = new AlertGPSDialog(this, R.style.MyDialogStyle);
			gpsDialog.show();
			gpsDialog.setCancelable(false);
			locationManager.addGpsStatusListener(listener);
		} else {
			if (gpsDialog != null) {
				gpsDialog.dismiss();
				gpsDialog = null;
			}
			if (listener != null) {
				locationManager.removeGpsStatusListener(listener);
				listener = null;
			}
			waitLocation();
		}
	}
	
	/**
	 * Only GPS_EVENT_STARTED is acted on. It dismisses the prompt and continues with waitLocation.
	 */
	private GpsStatus.Listener listener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				// 等待定位
				if (gpsDialog != null) {
					gpsDialog.dismiss();
					gpsDialog = null;
				}
				if (listener != null) {
					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					locationManager.removeGpsStatusListener(listener);
				}
				waitLocation();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Finished before the first fix or with GPS still off: no callback or listener is left behind.
		application.unRegistLocationChangeCallBack();
		if (listener != null) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeGpsStatusListener(listener);
		}
	}
	
	/**
	 * 当前版本是否可升级，如果升级是否强制升级
	 */
	private void checkIsUpdateVersion() {
		String version = "1.1.0";// 默认版本号 不能为空
		try {
			PackageManager pm = getPackageManager();
			// If the package lookup throws, the default version string above is sent instead.
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 16384);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		IsUpdateRequest updateRequest = new IsUpdateRequest(new IsUpdateRequest.IsUpdateRequestInterface(){

			@Override
			public void onIsUpdateRusult(boolean isSuccess, UpdateModel model) {
				if(isSuccess)
				{
					// Only the exact string "1" forces an update. Any other value, including null,
					// goes on to the GPS check. Because equals is called on the constant, a null
					// value from the model is handled.
					if (MUST_UPDATE.equals(model.getIsupdate())) {
						Message message = mHandler.obtainMessage(UPDATE_VERSION_WHAT);
						// The forced-update dialog cannot be cancelled and the GPS check is not
						// posted, so start-up does not go past this point.
						message.obj = model.getAndroidurl();
						message.sendToTarget();
					}
					else {// 不强制升级 检查GPS
						mHandler.sendEmptyMessage(CHECK_GPS_SETTING);
					}
				}
			}
		}, "-1", version);
		updateRequest.start();
	}
	
	/**
	 * 
	 * @param uriStr
	 *            下载最新版本APK地址
	 */
	private void doUpdateVersion(String uriStr) {
		Dialog dialog = new UpdateDialog(this, R.style.MyDialogStyle, uriStr);
		dialog.show();
		dialog.setCancelable(false);
	}
	private void sharePaymentInfo() {
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// 设置分享平台
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE);
		// These platforms are hidden from the share panel; the order set above applies to the
		// remaining ones.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.QQ, SHARE_MEDIA.DOUBAN);
		String appId = "YOUR_WECHAT_APP_ID";
		String shareLinkUrl = "http://www.share.example/";
		
		// 支持微信和微信朋友圈
		mController.getConfig().supportWXPlatform(this, appId, shareLinkUrl);
		mController.getConfig().supportWXCirclePlatform(this,appId, shareLinkUrl);
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this);
		mController.getConfig().setSsoHandler(qZoneSsoHandler);

		String shareContent = getResources().getString(R.string.share_content);
		mController.setShareContent(shareContent);
		// The screenshot is taken at click time, so the shared image shows the contribution screen
		// as currently displayed.
		UMImage image = new UMImage(this, ScreenShot.takeScreenShot(this));
		mController.setShareMedia(image);
		mController.openShare(this, false); 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_contribution_share:
			sharePaymentInfo();
			break;
		// Tapping the layout opens MainActivity directly, without waiting for the driver info
		// request.
		case R.id.layout_contribution:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Full-screen prompt shown when there is no connection at start-up.
	 */
	class NetworkDialog extends Dialog implements View.OnClickListener{
		private Context context = null;
		private TextView tryAgain,quit;
		public NetworkDialog(Context context) {
			super(context);
			this.context = context;
		}
		
		public NetworkDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
			setContentView(R.layout.network_dialog);//设置布局文件

			Window window = this.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(wl);
			
			tryAgain = (TextView)findViewById(R.id.tv_network_dialog_try);
			quit = (TextView)findViewById(R.id.tv_network_dialog_quit);
			
			tryAgain.setOnClickListener(this);
			quit.setOnClickListener(this);
			
			
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_network_dialog_try:
				// While still offline the dialog stays open, and init is not run.
				if(Util.isConnect(context))
				{
					dismiss();
					init();
				}
				break;

			case R.id.tv_network_dialog_quit:
				// Ends the whole process, not just this activity.
				System.exit(0);
				break;	
			default:
				break;
			}
		}
		
		@Override
		public void setCancelable(boolean flag) {
			super.setCancelable(flag);
		}
	}
	
	/**
	 * 是否打开了GPS
	 * 
	 * @return
	 */
	private boolean isGpsEnabled() {
		// The setting is a comma-separated list of enabled providers. A null value is treated as
		// GPS off.
		String providers = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		boolean isOpen = false;
		if (null != providers) {
			MyLog.i(TAG, "Settings");
			// Devices without a GPS module never list "gps", so they always report false here.
			isOpen = providers.contains("gps");
		}
		return isOpen;
	}

	/**
	 * 打开GPS
	 */
	private void toggleGPS() {
		MyLog.v(TAG, "open gps");
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(this, 0, gpsIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <p>
	 * Description: 调用GetDriverInfor接口,本地存储司机基本信息
	 * </p>
	 */
	private void getDriverInfo() {
		MyLog.i(TAG, "start to get driver information");
		GetDriverInfoRequest request = new GetDriverInfoRequest(
				new GetDriverInfoRequest.GetDriverInfoRequestInterface() {

					@Override
					public void onGetDriverInfoResult(boolean isSuccess,
							DriverModel driverModel) {
						if (isSuccess) {
							Message message = mHandler
									.obtainMessage(GET_DRIVER_WHAT);
							message.obj = driverModel;
							message.sendToTarget();
						}
					}
				}, application.getDriverUserId(), application.getDpi());
		request.start();
	}
	/**
	 * 
	 * <p>
	 * Description: 调用GetCityPriceRules接口,本地存储计价规则信息
	 * </p>
	 */

	private void getCityPriceRules() {
		MyLog.i(TAG, "start to get city price rules");
		GetCityPriceRulesRequest request = new GetCityPriceRulesRequest(
				new GetCityPriceRulesRequest.GetCityPriceRulesRequestInterface() {

					@Override
					public void onGetCityPriceRulesResult(boolean isSuccess,
							ArrayList<CityPriceRulesModel> list) {
						if (isSuccess) {
							// One meter entry per city rule, in list order. The price label is
							// start price / first-unit price, each rounded to 2 places; for
							// example, 10 and 2.3 give "10.0 / 2.3" if Util.round returns a
							// double.
							ArrayList<TaxiMeterModel> taxiMeterList = new ArrayList<TaxiMeterModel>();
							for (int i = 0; i < list.size(); i++) {
								TaxiMeterModel model = new TaxiMeterModel();
								model.setName(list.get(i).getCityName());
								model.setPrice(Util.round(
										list.get(i).getdDayStartPriceInRMB(), 2)
										+ " / "
										+ Util.round(
												list.get(i)
														.getdDayFirstUnitPriceInKiloMeter(),
												2));
								model.setChecked(list.get(i).isdefault());
								model.setPriceRule(list.get(i));
								taxiMeterList.add(model);
							}
							// Replaces the application's list only when the request succeeds. On
							// failure the earlier list stays as it was.
							application.setTaxiMeterList(taxiMeterList);
							MyLog.i(TAG,
									"set taximeter list into application successfully");
						}
					}
				},application.getDriverUserId());
		request.start();
	}
	/**
	 * 
	 * <p>
	 * Description: 获取客服电话
	 * </p>
	 */

	private void getServicePhone() {
		GetServicePhoneRequest request = new GetServicePhoneRequest(
				new GetServicePhoneRequest.GetServicePhoneRequestInterface() {
					@Override
					public void onGetServicePhoneRequestResult(
							boolean isSuccess, String telno) {
						if (isSuccess) {
							// Stored only on success, so the previously saved number is kept when
							// the request fails.
							myPreferences.setServicePhone(telno);
						}
					}
				},application.getDriverUserId());
		request.start();
	}
	/**
	 * 
	 * <p>
	 * Description: 重置虚拟乘客次数
	 * </p>
	 */

	private void resetVirtualPassenger() {

		int savedYear = myPreferences.getYear();
		int savedMonth = myPreferences.getMonth();
		int savedDay = myPreferences.getDay();
		// 当天
		Calendar cd = Calendar.getInstance();
		int year = cd.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to store months as 1–12.
		int month = cd.get(Calendar.MONTH) + 1;
		int day = cd.get(Calendar.DATE);
		// The stored ride count is cleared once per calendar day. A change in any one of year,
		// month or day is enough, and the stored date is then moved to today.
		if (savedYear != year || savedMonth != month || savedDay != day) { // 如果当天和已赋值的时间年月日不相等，则清除值
			myPreferences.setOrder(0); // 清除存储的虚拟乘客乘车次数
			myPreferences.setYear(year); // 记录下当前年
			myPreferences.setMonth(month); // 记录下当前月
			myPreferences.setDay(day); // 记录下当前天
		}
	}
	
}

/*
 * Holds app-wide driver session state and runs two background feeds for the whole process:
 * orientation sensor events and Baidu location updates. onCreate hands this instance and a
 * main-thread handler to BaseRequest's static fields, then starts location and registers the
 * sensor listener. Each orientation event is kept as the latest reading. Each location fix is
 * stamped with that reading's azimuth, stored, and passed to the single registered
 * LocationChangeCallBackInterface. Handler messages for request failures and server errors open a
 * ServerExceptionDialog on the activity stored through setCurrentActivity, while activities share
 * driver, car, city and meter values through the plain accessors.
 */
package com.rallevik.driver2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.rallevik.driver2.model.CityModel;
import com.rallevik.driver2.model.DriverModel;
import com.rallevik.driver2.model.TaxiMeterModel;
import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.net.service.NetWorkRequestService;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.widget.ServerExceptionDialog;

import java.util.ArrayList;
import java.util.List;

public class DriverApplication extends Application
{
	/**
	 * Message codes carried in msg.what. Only REQUEST_FIAL_WHAT and SERVICE_EXCEPTION_WHAT are
	 * acted on by the handler below, and NOT_RESPONSE_CODE is the type value that makes
	 * alertNetworkFail omit the numeric prefix.
	 */
	public static final int NOT_NETWORK_WHAT = 0;
	public static final int NETWORK_EXCEPTION_WHAT = 1;
	public static final int REQUEST_FIAL_WHAT = 2;
	public static final int SERVICE_EXCEPTION_WHAT = 3;
	public static final int NOT_RESPONSE_CODE = -1;
	
	private static final String TAG = "DriverApplication";
	
	/**
	 * Context for every dialog this class shows, so it must be set through setCurrentActivity
	 * before any failure is reported.
	 */
	private Activity currentActivity;
	private boolean isPause;
	
	private String dpi;
	private String userId;
	private String carPlate;
	private String carplateHead;
	
	private TaxiMeterModel model;
	private DriverModel driverInfo;
	private CityModel cityModel;
	private ArrayList<TaxiMeterModel> taxiMeterList;
	private Bitmap driverLicense, driverQualification;
	
	/**
	 * Requests waiting for a retry; the Retry button restarts each one in list order and then
	 * empties the list.
	 */
	private List<BaseRequest> netWorkFailRequest = new ArrayList<BaseRequest>();
	/**
	 * Latest orientation reading, overwritten on every event and read by the location listener.
	 * Until the first event arrives it is null, and fixes are stored without a direction being
	 * set.
	 */
	private SensorEvent sensorEvent;
	private SensorEventListener mySensorEventListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			if (event != null)
			{
				sensorEvent = event;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};
	private SensorManager sensorManager;

	private LocationClient mLocationClient = null;
	private BDLocation myLocation = null;
	private BDLocationListener myLocationListener = new BDLocationListener()
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location != null)
			{
				if (sensorEvent != null)
				{
					// values[0] of an orientation event is the azimuth in degrees, so each stored
					// fix carries the heading from the most recent sensor event.
					location.setDerect(sensorEvent.values[0]);
				}
				myLocation = location;

				if (null != locationChangeCallBack)
					locationChangeCallBack.onLocationChange(location);
			}

		}

		@Override
		public void onReceivePoi(BDLocation poilocation)
		{
		}
	};
	/**
	 * Only one callback is held, so registering another replaces it. After
	 * unRegistLocationChangeCallBack, myLocation still updates but nothing is notified.
	 */
	private LocationChangeCallBackInterface locationChangeCallBack = null;
	
	public void registLocationChangeCallBack(LocationChangeCallBackInterface lccb){
		locationChangeCallBack = lccb;
	}
	
	public void unRegistLocationChangeCallBack(){
		locationChangeCallBack = null;
	}
	
	public interface LocationChangeCallBackInterface{
		void onLocationChange(BDLocation location);
	}

	/**
	 * Created during application construction on the main thread, so its messages run there and
	 * can show dialogs; codes other than the two failure codes are ignored.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REQUEST_FIAL_WHAT:
				case SERVICE_EXCEPTION_WHAT:
					// msg.obj must hold the BaseRequest the message is about; it is passed on to
					// the dialog.
					BaseRequest fialRequest = (BaseRequest) msg.obj;
					alertServerException(fialRequest);
					break;
			}
		};
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before location and sensor start, so BaseRequest code can reach this instance and
		// its handler.
		BaseRequest.application = this;
		BaseRequest.mHandler = handler;
		startLocation();
		registerSensorListener();
	}

	/**
	 * Tears down in reverse of onCreate: sensor listener, then location client, then the network
	 * request service. Application has no framework onDestroy callback, so this runs only when
	 * called directly.
	 */
	public void onDestroy()
	{
		unRegisterSensorListener();
		stopLocation();
		NetWorkRequestService.destroy();
	}

	public void registerSensorListener()
	{
		// Kept in a field because unRegisterSensorListener uses it; calling that method before
		// this one would hit a null field.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(mySensorEventListener, sensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	public void unRegisterSensorListener()
	{
		sensorManager.unregisterListener(mySensorEventListener);
	}

	public void startLocation()
	{
		// Each call builds a new client, and stopLocation stops only the most recently created
		// one.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes use bd09ll latitude/longitude, are requested every 5000 ms with GPS on, and cached
		// positions are disabled.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		MyLog.d(TAG, "LocationClient started!");
	}

	public void stopLocation()
	{
		// The null check lets stopLocation run even if startLocation never did, as the Exit button
		// may call it at any time.
		if (mLocationClient != null)
		{
			MyLog.d(TAG, "LocationClient stop!");
			mLocationClient.unRegisterLocationListener(myLocationListener);
			mLocationClient.stop();
		}
	}

	private void alertNetworkFail(int type)
	{
		// A dialog appears only while the list holds zero or one request. When several requests
		// fail together, a single dialog covers them and Retry restarts every queued one.
		if (netWorkFailRequest.size() <= 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					currentActivity);
			builder.setTitle(R.string.network_exception_title);
			// A type of -1 (NOT_RESPONSE_CODE) shows only the message text. Any other type is put
			// on its own line first, so type 500 gives "500" and then the message.
			builder.setMessage(type == NOT_RESPONSE_CODE ? getString(R.string.network_exception_msg)
							: type + "\n" + getString(R.string.network_exception_msg));
			builder.setPositiveButton(R.string.network_retry,  new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							int len = netWorkFailRequest.size();
							for (int i = 0; i < len; i++)
							{
								netWorkFailRequest.get(i).start();
							}
							netWorkFailRequest.clear();
						}
					});
			builder.setNegativeButton(R.string.network_exit,  new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Location updates are stopped before System.exit(0) ends the whole
							// process.
							stopLocation();
							System.exit(0);
						}
					});
			// Not cancelable, so the back key cannot dismiss it and the user must choose Retry or
			// Exit.
			builder.setCancelable(false);
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	private void alertServerException(BaseRequest request)
	{
		// Unlike the network dialog, a new dialog opens for every failure message, with no check
		// for one already showing.
		Dialog dialog = new ServerExceptionDialog(currentActivity, request);
		dialog.show();
	}

	public String getDpi()
	{
		return dpi;
	}

	public void setDpi(String dpi)
	{
		this.dpi = dpi;
	}

	public String getDriverUserId()
	{
		return userId;
	}

	public void setDriverUserId(String userId)
	{
		this.userId = userId;
	}

	public Activity getCurrentActivity()
	{
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity)
	{
		this.currentActivity = currentActivity;
	}

	/**
	 * Last fix from the location listener, including its heading; null until the first fix
	 * arrives.
	 */
	public BDLocation getCurrentLocation()
	{
		return myLocation;
	}

	public String getCarplateHead()
	{
		return carplateHead;
	}

	public void setCarplateHead(String carplateHead)
	{
		this.carplateHead = carplateHead;
	}

	public TaxiMeterModel getModel()
	{
		return model;
	}

	public void setModel(TaxiMeterModel model)
	{
		this.model = model;
	}

	public DriverModel getDriverInfo()
	{
		return driverInfo;
	}

	public void setDriverInfo(DriverModel driverInfo)
	{
		this.driverInfo = driverInfo;
	}

	public ArrayList<TaxiMeterModel> getTaxiMeterList()
	{
		return taxiMeterList;
	}

	public void setTaxiMeterList(ArrayList<TaxiMeterModel> taxiMeterList)
	{
		this.taxiMeterList = taxiMeterList;
	}

	public String getCarPlate()
	{
		return carPlate;
	}

	public void setCarPlate(String carPlate)
	{
		this.carPlate = carPlate;
	}

	public Bitmap getDriverLicense()
	{
		return driverLicense;
	}

	public void setDriverLicense(Bitmap driverLicense)
	{
		this.driverLicense = driverLicense;
	}

	public Bitmap getDriverQualification()
	{
		return driverQualification;
	}

	public void setDriverQualification(Bitmap driverQualification)
	{
		this.driverQualification = driverQualification;
	}

	public boolean isPause()
	{
		return isPause;
	}

	public void setPause(boolean isPause)
	{
		this.isPause = isPause;
	}

	/**
	 * 在车主端登陆的接单城市
	 */
	public CityModel getCityModel()
	{
		return cityModel;
	}

	/**
	 * 在车主端登陆的接单城市
	 */
	public void setCityModel(CityModel cityModel)
	{
		this.cityModel = cityModel;
	}

}

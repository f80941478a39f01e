package com.rallevik.driver2;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.rallevik.driver2.net.ListenerServiceRequest;

import java.util.HashMap;

/**
 * Bound service that repeats a ListenerServiceRequest about once a second while the observe thread
 * runs.
 */
public class MyService extends Service{

	private MyBinder binder = new MyBinder();
	private static final int SLEEP_TIME = 1000;
	private Handler mHandler;
	private volatile boolean isRequestBack = false;
	private DriverApplication application;

	private OberservServiceThread oberservServiceThread;
	private ListenerServiceRequest listenerServiceRequest;
	public class MyBinder extends Binder{
		public void startOberservService(){
			oberservServiceThread = new OberservServiceThread();
			oberservServiceThread.start();
		}
		
		public void stopOberservService(){
			stopOberserv();
		}
		
		public void setHandler(Handler handler){
			mHandler = handler;
		}
	}
	
	/**
	 * The thread ends after its current sleep, once it sees isRun is false. The lock keeps the
	 * thread from using or creating a request while it is stopped and released.
	 */
	private synchronized void stopOberserv() {
		if(oberservServiceThread != null){
			oberservServiceThread.setRun(false);
			oberservServiceThread = null;
		}
		if(listenerServiceRequest != null){
			listenerServiceRequest.stop();
			listenerServiceRequest = null;
		}
	}

	private class OberservServiceThread extends Thread{
		private volatile boolean isRun = true;
		
		public void setRun(boolean run) {
			isRun = run;
		}

		@Override
		public void run() {
			super.run();
			// At most one request is in flight: a new one starts only after the previous reply
			// sets isRequestBack, which is cleared before the next request can answer.
			while(isRun){
				synchronized (MyService.this) {
					if(!isRun){
						break;
					}
					if(listenerServiceRequest == null){
						createListenerService();
					}else{
						if(isRequestBack){
							isRequestBack = false;
							listenerService();
						}
					}
				}
				
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void createListenerService() {
		BDLocation location = application.getCurrentLocation();
		// Without a location, no request is created and the loop tries again on the next pass.
		if(location != null){
			listenerServiceRequest = new ListenerServiceRequest(new ListenerServiceRequest.ListenerServiceRequestInterface() {
				
				@Override
				public void onListenerServiceResult(boolean result,
						HashMap<String, Object> resultMap) {
					isRequestBack = true;
					if(result){
						// "state" must be a numeric string, or Integer.valueOf throws.
						int state = Integer.valueOf((String) resultMap.get("state"));
						// any state but NOT_EVENT_STATE is passed on to the bound handler
						if(state != ListenerServiceRequest.NOT_EVENT_STATE){
							// setHandler must have been called before such a reply arrives.
							Message msg = mHandler.obtainMessage(MainActivity.LISTENER_SERVICE_RESULT_WHAT);
							msg.obj = resultMap;
							msg.sendToTarget();
						}
					}
				}
			}, application.getDriverUserId(), 
			String.valueOf(location.getLongitude()), 
			String.valueOf(location.getLatitude()), 
			String.valueOf(location.getDerect()), 
			application.getDpi());
			listenerServiceRequest.start();
		}
	}

	private void listenerService() {
		BDLocation location = application.getCurrentLocation();
		listenerServiceRequest.setMyLocation(location);
		listenerServiceRequest.start();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		application = (DriverApplication) getApplication();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

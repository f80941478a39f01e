/*
 * Searches points of interest in the current city by keyword and returns them as
 * TargetLocationModel objects. execute posts the user id, the keyword and the city code taken from
 * the application's city model. callBack parses the reply only when isSuccess is true. The reply
 * holds one place per '\n' line, with its fields separated by '\r'.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.TargetLocationModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：查询当前城市POI
 **/

public class GetPoiRequest extends BaseRequest {
	
	public static interface GetPoiInterface {
		public void onGetPoiResult(boolean isSuccess,List<TargetLocationModel> mLocationList);
	}
	
	public GetPoiInterface mCallback;
	
	private String mUserId = null;
	private String mKey = null;
	
	private static final String POI_NAME_KEY = "poiname";
	private static final String LAT_KEY = "lat";
	private static final String LNG_KEY = "lng";
	

	public GetPoiRequest(GetPoiInterface callback,String userid, String key) {
		this.mCallback = callback;
		this.mUserId = userid;
		this.mKey = key;
	}
	
	/**
	 * Lets the same request object be reused with a new keyword; the change only takes effect on
	 * the next execute call.
	 */
	public void setKeyword(String key){
		this.mKey = key;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("keyword", mKey);
		params.put("citycode",application.getCityModel().getCityCode());
		this.sendRequest(cityHost, cityPort, cityApi + "/commoncity/getpoi",
				params);
	}

	private List<TargetLocationModel> resolveResultToObject() {
		List<TargetLocationModel> locationList = new ArrayList<TargetLocationModel>();

		try {
			// A null reply returns an empty list and leaves isSuccess untouched. An empty reply
			// splits into one empty line, fails the integrity check and yields null.
			if(resultMessage!=null){
				
				String[] locationArr = resultMessage.split("\n");
				for (String locationStr : locationArr) {
					// One incomplete line fails the whole search, so no partial list is returned.
					if (!checkDataIntegrity(locationStr)) {
						throw new Exception("接口返回数据不完整");
					}
					
					TargetLocationModel locationModel = new TargetLocationModel();
					// For example, "poiname=Station\rlat=31.2\rlng=121.4" gives name Station, lat
					// 31.2 and lng 121.4. A non-numeric lat or lng throws and likewise fails
					// everything.
					String[] keyValArr = locationStr.split("\r");

					for (String str : keyValArr) {
						String[] temp = str.split("=");
						if (POI_NAME_KEY.equals(temp[0])) {
							locationModel.setName(temp[1]);
						} else if (LAT_KEY.equals(temp[0])) {
							locationModel.setLat(Double.valueOf(temp[1]));
						} else if (LNG_KEY.equals(temp[0])) {
							locationModel.setLng(Double.valueOf(temp[1]));
						}
					}

					locationList.add(locationModel);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			msg.obj = this;
			msg.sendToTarget();
			isSuccess = false;
			locationList = null;
		}

		return locationList;
	}

	private boolean checkDataIntegrity(String str) {
		return str.contains(POI_NAME_KEY + "=")
				&& str.contains(LAT_KEY + "=") && str.contains(LNG_KEY + "=");
	}

	@Override
	protected void callBack() {
		if(!isStop){
			List<TargetLocationModel> list = null;
			if (isSuccess) {
				list = resolveResultToObject();
			} 
			mCallback.onGetPoiResult(isSuccess, list);
		}
	}
	
}

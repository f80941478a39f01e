/*
 * Fetches the list of help images for a screen dpi. execute posts dpi to the driverdata path.
 * callBack parses resultMessage, downloads each listed image in turn and gives mCallback a list of
 * maps, or null on failure, unless isStop is set.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 帮助图片集
 */
public class GetHelpRequest extends BaseRequest {

	public interface GetHelpRequestInterface {
		public abstract void onGetHelpResult(boolean result,
				ArrayList<HashMap<String, Object>> helpList);
	}

	private static final String HELP_KEY = "help";

	public GetHelpRequestInterface mCallback;

	private String mDpi;

	public GetHelpRequest(GetHelpRequestInterface callBack, String dpi) {
		mCallback = callBack;
		mDpi = dpi;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dpi", mDpi);

		String path = cityApi + "/driverdata/gethelp";
		sendRequest(cityHost, cityPort, path, params);
	}

	private ArrayList<HashMap<String, Object>> resolveResultToObject() {
		try {
			if (checkDataIntegrity()) {
				ArrayList<HashMap<String, Object>> helpList = new ArrayList<HashMap<String, Object>>();
				String[] arrays = resultMessage.split("\n");
				for (String s : arrays) {
					String[] values = s.split("=", 2);
					if (HELP_KEY.equals(values[0])) {
						// One map is added per help line, in body order, with duplicates kept.
						// "help_image" holds the downloaded Bitmap and "help_url" the address.
						HashMap<String, Object> seatMap = new HashMap<String, Object>();
						Bitmap icon = new DirectLoader().download(values[1]);
						seatMap.put("help_image", icon);
						seatMap.put("help_url", values[1]);
						helpList.add(seatMap);
					}
				}
				return helpList;
			} else {
				throw new Exception("接口返回数据不完整");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			m.obj = this;
			m.sendToTarget();
			isSuccess = false;
			return null;
		}
	}

	private boolean checkDataIntegrity() {
		return resultMessage.contains(HELP_KEY + "=");
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			ArrayList<HashMap<String, Object>> helpList = null;
			if (isSuccess) {
				helpList = resolveResultToObject();
			}
			// isSuccess is read after parsing, so a failure reaches the callback as false.
			mCallback.onGetHelpResult(isSuccess, helpList);
		}
	}
}

/*
 * Requests a driver's contribution totals and hands a ContributionModel to a listener. execute
 * sends only the user id. When isSuccess is set and isStop is not, callBack parses resultMessage
 * as "key=value" lines, after first requiring every expected "key=" to occur in it. Most values
 * are kept as text and totalexhaust and rate become doubles; any failure reports
 * SERVICE_EXCEPTION_WHAT to mHandler and gives the listener (false, null).
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.ContributionModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class GetContributionRequest extends BaseRequest {

	public GetContributionRequest(GetContributionInterface callback,
			String userId) {

		mCallback = callback;
		mUserId = userId;
	}

	@Override
	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);

		sendRequest(cityHost, cityPort, cityApi
				+ "/driverperson/getcontribution", params);
	}

	public interface GetContributionInterface {
		public void onGetContributionResult(boolean isSuccess,
				ContributionModel model);
	}

	private String mUserId;

	/**
	 * Unknown keys are skipped, and a repeated key keeps its last value.
	 */
	private ContributionModel resolveResultToObject() {

		ContributionModel model = null;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			}
			model = new ContributionModel();

			String[] keyValues = resultMessage.split("\n");
			for (int i = 0, len = keyValues.length; i < len; i++) {
				// This split has no limit, so "rate=1=2" keeps "1" as the value, and "totalcar="
				// gives a one-element array whose index 1 read throws, failing the whole reply.
				String[] keyValue = keyValues[i].split("=");

				if (TOTAL_MILE_AGE_KEY.equals(keyValue[0])) {
					model.setTotalmileage(keyValue[1]);
				} else if (TOTAL_CAR_KEY.equals(keyValue[0])) {
					model.setTotalcar(keyValue[1]);
				} else if (TOTAL_PM_KEY.equals(keyValue[0])) {
					model.setTotalpm25(keyValue[1]);
				} else if (TOTAL_CO_KEY.equals(keyValue[0])) {
					model.setTotalco(keyValue[1]);
				}else if (TOTAL_RIDES_KEY.equals(keyValue[0])) {
					model.setTotalrides(keyValue[1]);
				}else if (TOTAL_XHAUST_KEY.equals(keyValue[0])) {
					// Double.valueOf turns "rate=0.8" into 0.8; a non-numeric value throws into
					// the catch.
					model.setTotalexhaust(Double.valueOf(keyValue[1]));					
				} else if (RATE_KEY.equals(keyValue[0])) {
					model.setRate(Double.valueOf(keyValue[1]));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			// SERVICE_EXCEPTION_WHAT carries this request to mHandler, and isSuccess becomes false, so callBack
			// passes (false, null).
			Message m = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			m.obj = this;
			m.sendToTarget();
			isSuccess = false;
			model = null;
		}

		return model;
	}

	/**
	 * 数据完整性的验证
	 */
	private boolean checkDataIntegrity() {
		// A substring test over the whole reply: it proves each "key=" occurs somewhere, not that
		// its value is present or numeric.
		return resultMessage.contains(TOTAL_MILE_AGE_KEY+"=")
				&& resultMessage.contains(TOTAL_CAR_KEY+"=")
				&& resultMessage.contains(TOTAL_PM_KEY+"=")
				&& resultMessage.contains(TOTAL_CO_KEY+"=")
				&& resultMessage.contains(TOTAL_RIDES_KEY+"=")
				&& resultMessage.contains(TOTAL_XHAUST_KEY+"=")
				&& resultMessage.contains(RATE_KEY+"=");

	}

	@Override
	protected void callBack() {
		// With isStop set the listener is never called; otherwise it sees isSuccess after any
		// parse failure has cleared it.
		if (!isStop) {
			ContributionModel model = null;
			if (isSuccess) {
				model = resolveResultToObject();
			}
			mCallback.onGetContributionResult(isSuccess, model);
		}

	}


	private static final String TOTAL_MILE_AGE_KEY = "totalmileage";
	private static final String TOTAL_CAR_KEY = "totalcar";
	private static final String TOTAL_PM_KEY = "totalpm25";
	private static final String TOTAL_CO_KEY = "totalco";
	private static final String TOTAL_RIDES_KEY = "totalrides";
	private static final String TOTAL_XHAUST_KEY = "totalexhaust";
	private static final String RATE_KEY = "rate";


	public GetContributionInterface mCallback;
}

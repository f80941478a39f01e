/*
 * Settles an order by posting the fare fields and screen density to settlements and reading back
 * an amount and a message image. The constructor turns ChargingInfo into strings once, and execute
 * sends them. callBack parses the reply only if the request succeeded, filling a SettlementModel
 * from the amount and msg lines. Any parse failure gives the caller false with a null model.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.ChargingInfo;
import com.rallevik.driver2.model.SettlementModel;
import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.utils.Util;

import java.util.HashMap;

public class SettlementsRequest extends BaseRequest {

	// key
	public static final String AMOUNT_KEY = "amount";
	public static final String MSG_KEY = "msg";

	// callback variable
	public SettlementRequestInterface callback;

	// local variable
	private String userId;
	private String orderId;// 订单id
	private String price;// 价格
	private String waittime;// 等待时长
	private String total;
	private String mileage;// 里程数
	private String speed;// 速度
	private String state;
	private String timecon;
	private String rate;
	private String saving;// 节省金额
	private String mDpi;//屏幕dpi

	public SettlementsRequest(SettlementRequestInterface callback,
			ChargingInfo charge,String dpi) {
		mDpi = dpi;
		this.userId = charge.getUserid();
		this.orderId = charge.getOrderid();
		this.price = String.valueOf(charge.getPrice());
		this.waittime = String.valueOf(charge.getWaittime());
		// total goes through Util.round with 0 and saving with 2. The other numbers only pass
		// through String.valueOf, as they do in SetChargingRequest.
		this.total = String.valueOf(Util.round(charge.getTotal(), 0));
		this.mileage = String.valueOf(charge.getMileage());
		this.speed = String.valueOf(charge.getSpeed());
		this.state = charge.getState();
		this.timecon = String.valueOf(charge.getTimecon());
		this.rate = String.valueOf(charge.getRate());
		this.saving = String.valueOf(Util.round(charge.getSaving(), 2));
		this.callback = callback;
	}

	// callback interface
	public interface SettlementRequestInterface {
		public void onSettlementReslut(boolean isSuccess, SettlementModel model);
	}

	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", userId);
		keyValues.put("orderid", orderId);
		keyValues.put("dpi", mDpi);
		keyValues.put("price", price);
		keyValues.put("waittime", waittime);
		keyValues.put("total", total);
		keyValues.put("mileage", mileage);
		keyValues.put("speed", speed);
		keyValues.put("state", state);
		keyValues.put("timecon", timecon);
		keyValues.put("rate", rate);
		keyValues.put("saving", saving);
		sendRequest(cityHost, cityPort, cityApi+"/driveroperation/settlements", keyValues);
	}

	private SettlementModel resolveResultToObject() {
		SettlementModel settlement = null;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			} else {
				settlement = new SettlementModel();
				String[] keyValues = resultMessage.split("\n");
				for (String item : keyValues) {
					// Java's split drops trailing empty parts, so "amount=" yields one element and
					// reading keyValue[1] throws. "amount=abc" makes Double.valueOf throw instead.
					// Both cases land in the catch below. "amount=12.5" sets the amount to 12.5.
					String[] keyValue = item.split("=");
					if (AMOUNT_KEY.equals(keyValue[0])) {
						settlement.setAmount(Double.valueOf(keyValue[1]));
					} else if (MSG_KEY.equals(keyValue[0])) {
						DirectLoader loader = new DirectLoader();
						// The address is everything after the first "=", so "msg=a?b=c" downloads
						// "a?b=c".
						Bitmap bitmap = loader.download(item.substring(item.indexOf("=") + 1));
						settlement.setMsg(bitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error reports SERVICE_EXCEPTION_WHAT to the handler, sets serverExceptionMsg, and
			// clears isSuccess before the callback reads it.
			Message message = mHandler
					.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			message.obj = this;
			message.sendToTarget();
			isSuccess = false;
			settlement = null;
		}
		return settlement;
	}

	private boolean checkDataIntegrity() {
		// The test looks for substrings anywhere in the reply, not for line keys, so it only
		// confirms that both names appear somewhere.
		if (resultMessage.contains("amount=")
				&& resultMessage.contains("msg=")) {
			return true;
		}
		return false;
	}

	@Override
	protected void callBack() {
		if(!isStop){
			// This stays null unless the request succeeded and parsing finished without an error.
			SettlementModel result = null;
			if (isSuccess) {
				result = resolveResultToObject();
			}
			this.callback.onSettlementReslut(isSuccess, result);
		}
	}

}

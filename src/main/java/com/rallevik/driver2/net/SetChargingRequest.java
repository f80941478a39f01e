/*
 * Posts a fare snapshot for an order to setcharging and reports only success. Each ChargingInfo
 * value is turned into text when the constructor or setChargeInfo runs. execute sends those stored
 * strings, so the same object can be refilled with newer values before execute is called.
 */
package com.rallevik.driver2.net;

import com.rallevik.driver2.model.ChargingInfo;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class SetChargingRequest extends BaseRequest{

	// callback variable
	public SetChargingRequestInterface callback;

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
	
	/**
	 * Numeric getters go through String.valueOf, while state, userid and orderid are taken as they
	 * are. A null among those three goes into the map as null.
	 */
	public SetChargingRequest(SetChargingRequestInterface callback,
			ChargingInfo charge) {
		this.userId = charge.getUserid();
		this.orderId = charge.getOrderid();
		this.price = String.valueOf(charge.getPrice());
		this.waittime = String.valueOf(charge.getWaittime());
		this.total = String.valueOf(charge.getTotal());
		this.mileage = String.valueOf(charge.getMileage());
		this.speed = String.valueOf(charge.getSpeed());
		this.state = charge.getState();
		this.timecon = String.valueOf(charge.getTimecon());
		this.rate = String.valueOf(charge.getRate());
		this.saving = String.valueOf(charge.getSaving());
		this.callback = callback;
	}
	
	/**
	 * Repeats the constructor's conversions but leaves the callback unchanged, so any field added
	 * to the request must be set in both places.
	 */
	public void setChargeInfo(ChargingInfo charge){
		this.userId = charge.getUserid();
		this.orderId = charge.getOrderid();
		this.price = String.valueOf(charge.getPrice());
		this.waittime = String.valueOf(charge.getWaittime());
		this.total = String.valueOf(charge.getTotal());
		this.mileage = String.valueOf(charge.getMileage());
		this.speed = String.valueOf(charge.getSpeed());
		this.state = charge.getState();
		this.timecon = String.valueOf(charge.getTimecon());
		this.rate = String.valueOf(charge.getRate());
		this.saving = String.valueOf(charge.getSaving());
	}

	// callback interface
	public interface SetChargingRequestInterface {
		public void onSetChargingResult(boolean isSuccess);
	}

	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", userId);
		keyValues.put("orderid", orderId);
		keyValues.put("price", price);
		keyValues.put("waittime", waittime);
		keyValues.put("total", total);
		keyValues.put("mileage", mileage);
		keyValues.put("speed", speed);
		keyValues.put("state", state);
		keyValues.put("timecon", timecon);
		keyValues.put("rate", rate);
		keyValues.put("saving", saving);
		sendRequest(cityHost, cityPort, cityApi+"/driveroperation/setcharging", keyValues);
	}

	@Override
	protected void callBack() {
		if(!isStop){
			// No reply body is parsed here; only the inherited flag reaches the caller.
			callback.onSetChargingResult(isSuccess);
		}
	}
}

/*
 * Fetches a driver's income broken down by day for one half of a given month and turns each day
 * into an AccountTreeElement. execute posts the user id, year, month and half. callBack parses the
 * reply only when isSuccess is true and passes the list, or null, to the callback. Each '\n' line
 * is one day, with its fields separated by '\r'.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.AccountTreeElement;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：分日查询收入
 **/

public class GetReceiptDayRequest extends BaseRequest{
	
	public GetReceiptDayRequestInterface callback;
	
	private String userId;
	private String year;
	private String month;
	private String half;
	
	private static final String DAY_KEY = "day";
	private static final String CARD_KEY = "card";
	private static final String CASH_KEY = "cash";
	
	public static interface GetReceiptDayRequestInterface {
		public void onGetReceiptDayResult(boolean isSuccess,ArrayList<AccountTreeElement> mDayTreeList);
	}

	public GetReceiptDayRequest(GetReceiptDayRequestInterface callback, String userId,String year, String month, String half) {
		this.userId = userId;
		this.year = year;
		this.month = month;
		this.half = half;
		this.callback = callback;
	}

	@Override
	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("year", year);
		params.put("month", month);
		params.put("half", half);
		this.sendRequest(cityHost, cityPort, cityApi + "/driverincome/getreceiptday", params);
	}

	private ArrayList<AccountTreeElement> resolveResultToObject() {
		ArrayList<AccountTreeElement> accountTreeList = null;
		try {
			// A null reply leaves the list null with isSuccess still true. An empty reply splits
			// into one empty line and fails the integrity check.
			if(resultMessage!=null){
				accountTreeList = new ArrayList<AccountTreeElement>();
				String[] receiptDayArr = resultMessage.split("\n");
				
				int length = receiptDayArr.length;
				if(length>0){
					for (int i = 0; i < length; i++) {
						// A single line lacking day, card or cash aborts the whole parse, so the
						// caller gets null rather than the days that did parse.
						if (!checkDataIntegrity(receiptDayArr[i])) {
							throw new Exception("接口返回数据不完整");
						}
						
						// Each element takes its row index as its first argument, so the first day
						// line gives "0". It also carries the request's year, month and half; day,
						// card and cash are filled in below.
						AccountTreeElement elem = new AccountTreeElement(String.valueOf(i),1, false, year, month, half,0.0,null,null,null,0.0,0.0,null);
						String[] keyValArr = receiptDayArr[i].split("\r");
						
						for (String str : keyValArr) {
							String[] temp = str.split("=");
							if (DAY_KEY.equals(temp[0])) {
								elem.setDay(temp[1]);
							} else if (CARD_KEY.equals(temp[0])) {
								// card and cash must be decimal text such as "12.50"; anything
								// else throws and fails the request.
								elem.setCard(Double.valueOf(temp[1]));
							}else if(CASH_KEY.equals(temp[0])){
								elem.setCash(Double.valueOf(temp[1]));
							}
						}
						
						accountTreeList.add(elem);
					}
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			msg.obj = this;
			msg.sendToTarget();
			isSuccess = false;
			accountTreeList = null;
		}
		return accountTreeList;
	}
	
	private boolean checkDataIntegrity(String str) {
		return str.contains(DAY_KEY + "=") 
				&& str.contains(CARD_KEY + "=") 
				&& str.contains(CASH_KEY + "=");
	}

	@Override
	protected void callBack() {
		if(!isStop) {
			ArrayList<AccountTreeElement> mDayTreeList = null;
			if(isSuccess) {
				mDayTreeList = resolveResultToObject();
			} 
			callback.onGetReceiptDayResult(isSuccess, mDayTreeList);
		}
	}
}

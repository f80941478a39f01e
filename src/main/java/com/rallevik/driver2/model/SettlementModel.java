/*
 * Holds a settlement amount and a bitmap together, exposed through plain getters and setters with
 * no validation.
 */
package com.rallevik.driver2.model;

import android.graphics.Bitmap;

public class SettlementModel {
	
	private double amount;
	private Bitmap msg;
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public Bitmap getMsg() {
		return msg;
	}
	public void setMsg(Bitmap msg) {
		this.msg = msg;
	}

}

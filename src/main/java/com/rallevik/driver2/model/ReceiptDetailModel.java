/*
 * Mutable record of one finished receipt: route ends, pricing, meter figures, bill time, payment
 * text and memo, set field by field without validation. Waiting and elapsed time are ints here,
 * narrower than the longs ChargingInfo uses, so copying from a meter reading needs a cast.
 */
package com.rallevik.driver2.model;

import java.util.Date;

/**
 * One receipt in full, as the bill screen shows it.
 */
public class ReceiptDetailModel {

	private String geton;
	private String getoff;
	private double price;
	private int waittime;
	private double mileage;
	private double speed;
	private int timeconsuming;
	/**
	 * The setter keeps the caller's Date object itself, so changing that Date afterwards also
	 * changes this receipt's time.
	 */
	private Date billtime;
	private double amount;
	private String msg;
	private String payment;
	private String memo;
	/**
	 * The sharing rate is stored apart from amount; nothing here multiplies one by the other.
	 */
	private double rate;

	public String getGeton() {
		return geton;
	}

	public void setGeton(String geton) {
		this.geton = geton;
	}

	public String getGetoff() {
		return getoff;
	}

	public void setGetoff(String getoff) {
		this.getoff = getoff;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getWaittime() {
		return waittime;
	}

	public void setWaittime(int waittime) {
		this.waittime = waittime;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getTimeconsuming() {
		return timeconsuming;
	}

	public void setTimeconsuming(int timeconsuming) {
		this.timeconsuming = timeconsuming;
	}

	public Date getBilltime() {
		return billtime;
	}

	public void setBilltime(Date billtime) {
		this.billtime = billtime;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

}

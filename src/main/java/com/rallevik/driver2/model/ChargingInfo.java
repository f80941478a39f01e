/*
 * Plain holder for one seat's meter reading, with only getters and setters and no checks. Every
 * number is set from outside, so nothing here keeps fullPrice, total and saving consistent with
 * each other.
 */
package com.rallevik.driver2.model;

/**
 * The meter's reading for one seat (mileage in metres, price per km, rate as a fraction, wait and
 * elapsed time in seconds, speed in km/h) with the order it belongs to.
 */
public class ChargingInfo {

	private String userid;
	private String orderid;
	private String state;
	private double mileage;
	private double price;
	private double rate;
	/**
	 * The fare as if the rider rode alone: start price, distance by stage, waiting and surcharge,
	 * with no sharing rate. For example, 10 + 2 + 3 = 15 yuan at 2000 m with day prices.
	 */
	private double fullPrice;
	/**
	 * The fare after sharing. Each stretch is multiplied by the rate in force while it was driven,
	 * so 12 yuan at 0.9 followed by 3 yuan at 0.8 gives 10.8 + 2.4 = 13.2.
	 */
	private double total;
	/**
	 * Seconds counted as waiting, for example 300 after five minutes standing still.
	 */
	private long waittime;
	private double driverRate;
	private double saving;
	private long timecon;
	private double speed;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public double getFullPrice() {
		return fullPrice;
	}

	public void setFullPrice(double fullPrice) {
		this.fullPrice = fullPrice;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public long getWaittime() {
		return waittime;
	}

	public void setWaittime(long waittime) {
		this.waittime = waittime;
	}

	public void setDriverRate(double driverRate) {
		this.driverRate = driverRate;
	}

	public double getSaving() {
		return saving;
	}

	public void setSaving(double saving) {
		this.saving = saving;
	}

	public long getTimecon() {
		return timecon;
	}

	public void setTimecon(long timecon) {
		this.timecon = timecon;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

}

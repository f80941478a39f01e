/*
 * Holds one passenger's record as plain fields with getters and setters, and `setSex` derives
 * `isMan` and `color` from the sex text. Later calls to `setMan` or `setColor` overwrite those
 * derived values without touching `sex`, so the last call wins.
 */
package com.rallevik.driver2.model;

import android.graphics.Bitmap;

import com.rallevik.driver2.R;

import java.util.Date;

public class PoolPassengerModel {
	private String passId;
	private String orderId;
	private boolean isMan;// 乘客性别
	private String passname;// 乘客名
	private String from;// 出发地
	private String to;// 目的地
	private int num;// 乘客数
	private double distance;// 乘客距离目的地
	private String telno;// 电话号码
	private String sex;// 性别
	private int breach;
	private Bitmap image;
	private Date getonTime;
	private String geton1, geton2, getoff1, getoff2;
	private String getonover, getoffover;
	/**
	 * Holds a color resource id, either `R.color.blue` or `R.color.pink` when set through
	 * `setSex`.
	 */
	private int color;
	/**
	 * Starts false, so a passenger counts as real until `setVirtualPass(true)` is called.
	 */
	private boolean isVirtualPass = false;
	private String getonPoi;

	public boolean isVirtualPass() {
		return isVirtualPass;
	}

	public void setVirtualPass(boolean isVirtualPass) {
		this.isVirtualPass = isVirtualPass;
	}

	public String getPassId() {
		return passId;
	}

	public void setPassId(String passId) {
		this.passId = passId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public boolean isMan() {
		return isMan;
	}

	/**
	 * Changes only `isMan`, so `sex` and `color` can disagree with it afterwards.
	 */
	public void setMan(boolean isMan) {
		this.isMan = isMan;
	}

	public String getPassname() {
		return passname;
	}

	public void setPassname(String passname) {
		this.passname = passname;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getTelno() {
		return telno;
	}

	public void setTelno(String telno) {
		this.telno = telno;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Passing null throws a NullPointerException at the `equals` call, after `sex` has already
	 * been stored.
	 */
	public void setSex(String sex) {
		this.sex = sex;
		// Only the exact string "男" counts as male; any other value, including an empty or padded
		// one, gives false.
		this.isMan = this.sex.equals("男");
		// Must follow the `isMan` assignment, because it reads the value just computed; for
		// example, "男" gives `R.color.blue` and anything else gives `R.color.pink`.
		this.color = isMan ? R.color.blue : R.color.pink;
	}

	public int getBreach() {
		return breach;
	}

	public void setBreach(int breach) {
		this.breach = breach;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Date getGetonTime() {
		return getonTime;
	}

	public void setGetonTime(Date getonTime) {
		this.getonTime = getonTime;
	}

	public String getGeton1() {
		return geton1;
	}

	public void setGeton1(String geton1) {
		this.geton1 = geton1;
	}

	public String getGeton2() {
		return geton2;
	}

	public void setGeton2(String geton2) {
		this.geton2 = geton2;
	}

	public String getGetoff1() {
		return getoff1;
	}

	public void setGetoff1(String getoff1) {
		this.getoff1 = getoff1;
	}

	public String getGetoff2() {
		return getoff2;
	}

	public void setGetoff2(String getoff2) {
		this.getoff2 = getoff2;
	}

	public String getGetonover() {
		return getonover;
	}

	public void setGetonover(String getonover) {
		this.getonover = getonover;
	}

	public String getGetoffover() {
		return getoffover;
	}

	public void setGetoffover(String getoffover) {
		this.getoffover = getoffover;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Overrides the color chosen by `setSex`, and a later `setSex` call replaces it again.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public String getGetonPoi() {
		return getonPoi;
	}

	public void setGetonPoi(String getonPoi) {
		this.getonPoi = getonPoi;
	}

}

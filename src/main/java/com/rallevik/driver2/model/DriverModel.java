/*
 * Mutable record of what a driver registers with, filled through setters with no validation. Text
 * fields are kept as given. The licence and qualification pictures are held as decoded Bitmaps,
 * not as files or bytes.
 */
package com.rallevik.driver2.model;

import android.graphics.Bitmap;

/**
 * The driver's registration: car plate, licence and qualification pictures, bank account and phone.
 */
public class DriverModel {

	private String carplate;
	/**
	 * Each Bitmap stays in memory as long as this object is reachable; nothing here scales or
	 * recycles it.
	 */
	private Bitmap licenseImage;
	private Bitmap qualificationImage;
	/**
	 * A plain flag with no link to the other fields; setting it changes nothing else.
	 */
	private boolean auth;
	private String bank;
	private String subBank;
	/**
	 * The card number is kept as text, so its leading zeros and length are preserved.
	 */
	private String cardno;
	private String name;
	private String telno;

	public String getCarplate() {
		return carplate;
	}

	public void setCarplate(String carplate) {
		this.carplate = carplate;
	}

	public Bitmap getLicenseImage() {
		return licenseImage;
	}

	public void setLicenseImage(Bitmap licenseImage) {
		this.licenseImage = licenseImage;
	}

	public Bitmap getQualificationImage() {
		return qualificationImage;
	}

	public void setQualificationImage(Bitmap qualificationImage) {
		this.qualificationImage = qualificationImage;
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setSubBank(String subBank) {
		this.subBank = subBank;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelno() {
		return telno;
	}

	public void setTelno(String telno) {
		this.telno = telno;
	}

}

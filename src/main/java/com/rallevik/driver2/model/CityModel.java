/*
 * Mutable record of one working city, set field by field with no validation. Every field is a
 * String, so the city code is passed and compared as text, not as a number.
 */
package com.rallevik.driver2.model;

/**
 * Where the driver works: city name, the city's api url, its plate prefix and city code.
 */
public class CityModel {

	private String cityName;
	private String cityUrl;
	private String carplateHead;
	private String cityCode;

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityUrl(String cityUrl) {
		this.cityUrl = cityUrl;
	}

	public String getCarplateHead() {
		return carplateHead;
	}

	public void setCarplateHead(String carplateHead) {
		this.carplateHead = carplateHead;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

}

/*
 * Holds one set of contribution totals: five kept as Strings and two as doubles. The string totals
 * are stored exactly as set, with no numeric parsing or formatting here. Every field is null or 0
 * until its setter runs.
 */
package com.rallevik.driver2.model;

public class ContributionModel {

	private String totalmileage;	//总里程
	private String totalcar;		//节约车辆
	private String totalpm25;		//节约PM
	private String totalco;			//节约CO
	private String totalrides;		//车次
	/**
	 * One of only two numeric fields, so arithmetic can use it directly without parsing.
	 */
	private double totalexhaust;	//优质尾气
	/**
	 * Stored as given with no range check, so a fraction like 0.95 and a percentage like 95 are
	 * both accepted.
	 */
	private double rate;			//确认率
	public String getTotalmileage() {
		return totalmileage;
	}
	public void setTotalmileage(String totalmileage) {
		this.totalmileage = totalmileage;
	}
	public String getTotalcar() {
		return totalcar;
	}
	public void setTotalcar(String totalcar) {
		this.totalcar = totalcar;
	}
	public String getTotalpm25() {
		return totalpm25;
	}
	public void setTotalpm25(String totalpm25) {
		this.totalpm25 = totalpm25;
	}
	public String getTotalco() {
		return totalco;
	}
	public void setTotalco(String totalco) {
		this.totalco = totalco;
	}
	public String getTotalrides() {
		return totalrides;
	}
	public void setTotalrides(String totalrides) {
		this.totalrides = totalrides;
	}
	public double getTotalexhaust() {
		return totalexhaust;
	}
	public void setTotalexhaust(double totalexhaust) {
		this.totalexhaust = totalexhaust;
	}
	public double getRate() {
		return rate;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	
	
}

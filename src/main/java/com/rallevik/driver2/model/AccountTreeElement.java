/*
 * Holds one row of a three-level bill tree as a flat value: every row carries all fields, and
 * level decides which of them mean something. level never changes after construction, while
 * expanded can be flipped, so a list showing the tree can open or close a row without rebuilding
 * it. Amounts are plain doubles; nothing here rounds them or applies a unit.
 */
package com.rallevik.driver2.model;

import java.util.Date;

/**
 * One row of the bill tree: level 0 is a half month (year, month, half), level 1 a day (day), level
 * 2 a receipt (receiptid, receiptDate, amount). Card and cash are the row's income by payment kind.
 */
public class AccountTreeElement {

	private String id;
	private int level;
	/**
	 * Whether the row's children are shown; setExpanded is the only way to change it after
	 * construction.
	 */
	private boolean expanded;
	private String year;
	private String month;
	private String half;
	private double amount;
	private String day;
	private String receiptid;
	private Date receiptDate;
	private double card;
	private double cash;
	private String parent;

	/**
	 * Takes every field in one call. Nothing checks that the fields match the level, so a day row
	 * may still carry receipt values.
	 */
	public AccountTreeElement(String id, int level, boolean expanded, String year, String month,
			String half, double amount, String day, String receiptid, Date receiptDate, double card,
			double cash, String parent) {
		this.id = id;
		this.level = level;
		this.expanded = expanded;
		this.year = year;
		this.month = month;
		this.half = half;
		this.amount = amount;
		this.day = day;
		this.receiptid = receiptid;
		this.receiptDate = receiptDate;
		this.card = card;
		this.cash = cash;
		this.parent = parent;
	}

	public int getLevel() {
		return level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getHalf() {
		return half;
	}

	public void setHalf(String half) {
		this.half = half;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getReceiptid() {
		return receiptid;
	}

	public void setReceiptid(String receiptid) {
		this.receiptid = receiptid;
	}

	public Date getReceiptDate() {
		return receiptDate;
	}

	public void setReceiptDate(Date receiptDate) {
		this.receiptDate = receiptDate;
	}

	public double getCard() {
		return card;
	}

	public void setCard(double card) {
		this.card = card;
	}

	public double getCash() {
		return cash;
	}

	public void setCash(double cash) {
		this.cash = cash;
	}

}

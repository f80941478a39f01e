/*
 * Pairs a payment description with a cash flag; the two are set separately and nothing keeps them
 * in agreement.
 */
package com.rallevik.driver2.model;

/**
 * How a passenger paid.
 */
public class PaymentModel {

	private String payment;
	private boolean cash;

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setCash(boolean cash) {
		this.cash = cash;
	}

}

/*
 * Pairs display strings with the CityPriceRulesModel they were built from, so a list can show the
 * label while a pick hands on the rule itself. Nothing here keeps only one entry checked.
 */
package com.rallevik.driver2.model;

/**
 * One price rule of the city as a meter entry: name, price label, whether it is the chosen one.
 */
public class TaxiMeterModel {

	private String name;
	private String price;
	private boolean checked;
	private CityPriceRulesModel priceRule;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public CityPriceRulesModel getPriceRule() {
		return priceRule;
	}

	public void setPriceRule(CityPriceRulesModel priceRule) {
		this.priceRule = priceRule;
	}

}

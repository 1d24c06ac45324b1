/*
 * Holds the product id of the ad-block purchase, as AppLibConfig reads it.
 */
package com.rennenia.applib.logic;

public class BillingConfig {

	private final String adBlockSKU;

	public BillingConfig(String adBlockSKU)
	{
		this.adBlockSKU = adBlockSKU;
	}

	public String getAdBlockSKU()
	{
		return adBlockSKU;
	}
}

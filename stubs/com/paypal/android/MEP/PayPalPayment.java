/*
 * Only stores the values given to its setters; no member here reads them back or checks them.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * STAND-IN for the PayPal library's payment description: it only holds what the app sets.
 */
public class PayPalPayment {
	private String currencyType, recipient, merchantName, description, customID;
	private BigDecimal subtotal;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}
}

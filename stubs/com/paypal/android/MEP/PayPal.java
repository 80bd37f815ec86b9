package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN for the PayPal billing library, which no registry serves. It is no payment service:
 * its checkout screen answers unpaid (RESULT_CANCELED). Only a test's own call to
 * setPaidForTest(true) makes it answer paid.
 */
public class PayPal {
	private static PayPal instance = null;
	private static boolean paidForTest = false;

	private String language;
	private boolean shippingEnabled;

	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appID, int server) {
		instance = new PayPal();
		return instance;
	}

	/** For tests only: what the checkout screen answers next. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	static boolean isPaidForTest() {
		return paidForTest;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setShippingEnabled(boolean shippingEnabled) {
		this.shippingEnabled = shippingEnabled;
	}

	public boolean isLibraryInitialized() {
		// Always true here, unlike the PayPal library, whose initialization completes in the
		// background after initWithAppID.
		return true;
	}

	/** The intent of the checkout screen, to start for a result. */
	public Intent checkout(PayPalPayment payment, Context context) {
		return new Intent(context, PayPalActivity.class);
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}
}

package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN for the PayPal library's checkout screen: it closes at once, answering unpaid
 * (RESULT_CANCELED) unless a test has called PayPal.setPaidForTest(true).
 */
public class PayPalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(PayPal.isPaidForTest() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}

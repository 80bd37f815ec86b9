package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/**
 * STAND-IN for the PayPal library's checkout button: a plain button with a word on it.
 */
public class CheckoutButton extends Button {
	public CheckoutButton(Context context) {
		super(context);
		setText("PayPal");
	}
}

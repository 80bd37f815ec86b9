/*
 * Sells the advanced version through PayPal checkout. onCreate shows a progress dialog and, on a
 * background thread, fetches the price and initializes the PayPal library. Results go through
 * hRefresh on the main thread, which either builds the checkout button or closes the activity. The
 * button starts checkout with request code 1. On RESULT_OK, setSuccess derives a code from the
 * user id, stores it through TheApp and writes it to a file on external storage.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;
import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PaypalActivity extends Activity implements View.OnClickListener {
		
	/**
	 * Passed as the server argument of PayPal.initWithAppID.
	 */
	private static final int server=1;//live environment
	
	private static final String appID="YOUR_PAYPAL_APP_ID";
	private static final String defaultPrice="11.98";//USD
	private static final String receiptMail="merchant@shop.example";
	
	/**
	 * Message codes handled by hRefresh.
	 */
	protected static final int INITIALIZE_SUCCESS = 0;
    protected static final int INITIALIZE_FAILURE = 1;
    protected static final int PAY_COMPLETED = 2;
	TextView demoView;
	TextView priceView;
	TextView resultView;
	TextView successView;
	CheckoutButton launchSimplePayment;
	ProgressDialog pd;
	 
	/**
	 * Created on the main thread, so setupButtons, showFailure and setSuccess run there; the
	 * progress dialog is dismissed after every message.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case INITIALIZE_SUCCESS:
				setupButtons();
				break;
			case INITIALIZE_FAILURE:
				showFailure();
				break;
			case PAY_COMPLETED:
				setSuccess();
				break;
			}
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
	};
	
	/**
	 * Written by the background thread and read later by setupButtons and exampleSimplePayment,
	 * which run only after the handler message arrives.
	 */
	String price=defaultPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An indeterminate, cancelable dialog that stays up until hRefresh dismisses it.
		pd = ProgressDialog.show(this,null, getResources().getString(R.string.paypal_waiting), true, true);
		
		Thread libraryInitializationThread = new Thread() {
			public void run() {
				price=getPrice();
				// A null or empty result falls back to the built-in price.
				if(Helper.IsNullOrEmpty(price)){
					price=defaultPrice;
				}
				initLibrary();
			}
		};
		// The thread starts before the views are found, but its messages are handled on the main
		// thread only after onCreate returns, so setupButtons sees the fields assigned below.
		libraryInitializationThread.start();
		
		setContentView(R.layout.paypal);
		demoView=(TextView)findViewById(R.id.paypal_demo);
		priceView=(TextView)findViewById(R.id.paypal_price);
		resultView=(TextView)findViewById(R.id.paypal_result);
		
		Button button=(Button)findViewById(R.id.paypal_success_button);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();//close myself
			}
		});		
		// Type 0 shows the purchase panel and hides the success panel.
		resetPanel(0);
	}
	private PayPalPayment exampleSimplePayment() {
		PayPalPayment payment = new PayPalPayment();
		payment.setCurrencyType("USD");
		payment.setRecipient(receiptMail);
		// The price must be a plain decimal string such as 11.98; BigDecimal throws
		// NumberFormatException for anything else.
		payment.setSubtotal(new BigDecimal(price));
		payment.setMerchantName("AddinTimer");
		// The same user id goes into both the description and the custom id, and setSuccess uses
		// it again to derive the code.
		String id=Helper.generalUserId(this);
		payment.setDescription("ID-"+id);
		payment.setCustomID(id);
		return payment;
	}
	public void buy(){
		Intent paypalIntent = PayPal.getInstance().checkout(exampleSimplePayment(), this);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(paypalIntent, 1);
	}
	/**
	 * Any type other than 0 shows the success panel, view2.
	 */
	private void resetPanel(int type){
		View v1=findViewById(R.id.paypal_view1);
		View v2=findViewById(R.id.paypal_view2);
		if(type==0){
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
		}else{
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
		}		
	}	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){//request code used by buy()
			switch (resultCode) {
			case Activity.RESULT_OK:
				//payment succeeded
				hRefresh.sendEmptyMessage(PAY_COMPLETED);
				break;
			case Activity.RESULT_CANCELED:
				//payment was canceled
				setupButtons();//redraw payment panel
				break;
			// Result code 2 is treated as an error: a toast is shown and the activity closes.
			case 2:
				//error
				Helper.toastMessage(this,R.string.paypal_result_error);
				finish();//close myself
				break;
			}
		}
	}	
	public void setSuccess(){
		resetPanel(1);
		String userId=Helper.generalUserId(this);
		// The code is derived from Helper.getAdvSeed and the same user id used in the payment.
		String coder=Helper.getRPN32(Helper.getAdvSeed(), userId);
		TheApp.getApp().setAdvancedVersion(coder);
		TextView codeView=(TextView)findViewById(R.id.paypal_success_code);
		codeView.setText(String.format(getResources().getString(R.string.paypal_result_success2), coder));
	
		// The code is saved under .addintimer on external storage; the path is shown only if
		// Helper.saveFile reports success.
		String toPath=String.format("%s/.addintimer/reginfo.txt", Environment.getExternalStorageDirectory().toString());
		if (Helper.saveFile(toPath, coder)){
			TextView tranid=(TextView)findViewById(R.id.paypal_success_tranid);
			tranid.setText(toPath);
		}
	}


	public void setupButtons(){
	    demoView.setText(R.string.paypal_demo);
	    priceView.setText(String.format(getResources().getString(R.string.paypal_price), price));

	    // The panel is emptied before adding the new button, so calling this again after a cancel
	    // replaces the button instead of stacking a second one.
	    launchSimplePayment = PayPal.getInstance().getCheckoutButton(this, 2, 0);
	    launchSimplePayment.setOnClickListener(this);
	          
	    LinearLayout layout=(LinearLayout)findViewById(R.id.paypal_panel);
	    layout.removeAllViews();
	    layout.addView(launchSimplePayment);
	}

	public void showFailure(){
		Helper.toastMessage(this,R.string.paypal_init_error);
		finish();//close myself
	}
	
	
	/**
	 * Returns the text of the first line that contains [[[ ... ]]], such as "x[[[9.99]]]y", which
	 * gives "9.99". With status 200 but no marker it returns "", which onCreate replaces with the
	 * default; a non-200 status or an exception returns defaultPrice.
	 */
	private String getPrice(){
		String uriAPI = "http://forum.example/thread-2015-1-1.html";
    	HttpGet httpRequest=new HttpGet(uriAPI);
    	
    	try{
    		Logger.f("start to verify ...");
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    		HttpResponse httpResponse = httpClient.execute(httpRequest);
    		if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResponse.getEntity();
                InputStream is = entity.getContent();
                BufferedReader in = new BufferedReader(new InputStreamReader(is)) ;
                String line = null ;
                String priceStr = "";
    			while (( line = in.readLine()) != null) {
    				int n1 = line.indexOf("[[[");
    				int n2 = line.indexOf("]]]");
    				// n1+3<n2 requires at least one character between the markers, so "[[[]]]" is
    				// skipped.
    				if (n1 >= 0 && n2 >= 0 && (n1+3)<n2){
    					priceStr = line.substring(n1+3,n2);
    					break;
    				}
    			}
    			Logger.e("price: " + (priceStr==null? "not found!": priceStr));
    			return priceStr;
                
    		} else {
    			Logger.f("Error Response: " + httpResponse.getStatusLine().toString());
    			httpClient.getConnectionManager().shutdown();
    		}
    	} catch (Exception e) {
    		Logger.e(e);
    	}
    	return defaultPrice;
	}

	private void initLibrary() {
		PayPal pp = PayPal.getInstance();
		// Only the first initialization sets the app id, language and shipping; later visits reuse
		// the existing instance.
		if (pp == null) {
			pp = PayPal.initWithAppID(this, appID, server);
			pp.setLanguage(getLanguageForPaypal());
			pp.setShippingEnabled(false);
		}		
		
        // The outcome is posted to hRefresh because this runs on the background thread and can't
        // touch the UI.
        if (PayPal.getInstance().isLibraryInitialized()){
        	hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
        }else{
        	hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
        }
    }
	
	public String getLanguageForPaypal() {
    	// Maps the device language to a PayPal locale; any unlisted language gets en_US, and zh
    	// always maps to zh_HK.
    	String language=getResources().getConfiguration().locale.getLanguage();
    	String result="en_US";
    	if(language.equals("zh")){
    		result="zh_HK";
    	}else if(language.equals("ja")){
    		result="ja_JP";
    	}else if(language.equals("de")){
    		result="de_DE";
    	}else if(language.equals("es")){
    		result="es_ES";
    	}else if(language.equals("fr")){
    		result="fr_FR";
    	}else if(language.equals("it")){
    		result="it_IT";
    	}else if(language.equals("pl")){
    		result="pl_PL";//Polish
    	}
		return result;
	}

	@Override
	public void  onClick(View v){
	    // Only the checkout button built in setupButtons starts a purchase.
	    if (v==launchSimplePayment) {
	    	buy();
	    }
	}
	
    /**
     * The payment outcome is acted on in onActivityResult; these callbacks perform no work.
     */
    public class ResultDelegate implements PayPalResultDelegate, Serializable {

		private static final long serialVersionUID = 10001;

		@Override
		public void onPaymentSucceeded(String payKey, String paymentStatus) {
			
		}

		@Override
		public void onPaymentFailed(String paymentStatus, String correlationID,
				String payKey, String errorID, String errorMessage) {
			
		}

		@Override
		public void onPaymentCanceled(String paymentStatus) {
			
		}
    	

    }	
}

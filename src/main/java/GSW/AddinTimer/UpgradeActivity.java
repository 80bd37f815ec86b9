/*
 * Screen for entering an upgrade code tied to the device's user id. The typed code is first
 * compared locally with getRPN32 of either of two seeds combined with the user id. A match calls
 * startVerify, which runs getOfficeCodeState on a worker thread and hands its int result to
 * handler on the main thread. On result 1 the code is applied through setAdvancedVersion and saved
 * to reginfo.txt on external storage, the same file onCreate uses to pre-fill the code field. The
 * PayPal button opens another activity, and this screen closes when that activity returns.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

public class UpgradeActivity extends Activity {
	/**
	 * Code that passed the local check. It is kept from the click until the handler's success
	 * case, and cleared when the check fails.
	 */
	String registeringCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);

		EditText userid = (EditText)findViewById(R.id.upgrade_userid);
		userid.setText(Helper.generalUserId(this));

		EditText coder = (EditText)findViewById(R.id.upgrade_code);
		String fileName = String.format("%s/.addintimer/reginfo.txt", Environment.getExternalStorageDirectory().toString());
		// Pre-fills the code from the file that the success path writes, so a stored code only
		// needs to be confirmed.
		coder.setText(Helper.readFile(fileName));
		
		findViewById(R.id.upgrade_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText userid = (EditText)findViewById(R.id.upgrade_userid);
				EditText code = (EditText)findViewById(R.id.upgrade_code);
				if( code.getText().toString().length() == 0 )
		            Helper.toastMessage(UpgradeActivity.this, R.string.upgrade_codenull);
				else {
					registeringCode = code.getText().toString();
					// The code from either seed is accepted for this user id; only a local match
					// goes on to the background verification.
					if( registeringCode.equals(Helper.getRPN32(Helper.getPlusSeed(), userid.getText().toString())) ||
						registeringCode.equals(Helper.getRPN32(Helper.getAdvSeed(), userid.getText().toString())) )
						startVerify();
					else {
						registeringCode = "";
			            Helper.toastMessage(UpgradeActivity.this, R.string.upgrade_error);
					}
				}
			}
		});
		findViewById(R.id.upgrade_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.upgrade_paypalnow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(UpgradeActivity.this, PaypalActivity.class), 1);
			}
		});
	}
	
	@Override
	public void onActivityResult(final int requestCode,
            final int resultCode, final Intent intent) {
		// Request 1 is the PayPal screen; this activity closes whenever that screen returns,
		// whatever resultCode it sets.
		switch( requestCode ) {
		case 1:
			finish();
			break;
		}
	}
	
	public void startVerify() {
		// Indeterminate, cancelable progress dialog, kept in pd so the handler can dismiss it.
		pd = ProgressDialog.show(this, null, getResources().getString(R.string.upgrade_verifying), true, true);
        
        new Thread(new Runnable(){ 
			@Override
			public void run() {
				// Runs off the main thread; the result travels as msg.what, where the handler
				// treats -1 as a network error, 0 as rejected and 1 as accepted.
				int ret = TheApp.getApp().getOfficeCodeState();
				handler.sendEmptyMessage(ret);
			}
        }).start();
	}

    ProgressDialog pd = null;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views and dialogs. Values other than -1, 0 and 1 only dismiss the progress
	 * dialog.
	 */
	private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
    			try {
	                if( pd != null ){
	                    pd.dismiss();
	                    pd = null;
	                }
	    			
	                switch( msg.what ) {
	                case -1: Helper.showMessage(UpgradeActivity.this, R.string.upgrade_network_error); break;
	                case 0: Helper.showMessage(UpgradeActivity.this, R.string.app_codeverifyerror); break;
	                case 1: {
						Helper.generalUserId(UpgradeActivity.this);
						TheApp.getApp().setAdvancedVersion(registeringCode);
	        			String toPath = String.format("%s/.addintimer/reginfo.txt", Environment.getExternalStorageDirectory().toString());
						// If saving succeeds, a dialog shows the file path and the break skips the
						// finish() below, so the screen closes only when OK is tapped. If saving
						// fails, the screen closes at once.
						if( Helper.saveFile(toPath, registeringCode) ) {
	        				String tips = getResources().getString(R.string.paypal_result_success3) + "\n" + toPath;
	        				AlertDialog dlg = new AlertDialog.Builder(UpgradeActivity.this)
								.setTitle(R.string.paypal_result_success1)
								.setMessage(tips)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialoginterface, int i) {
								        finish();
								    }
				                }).create();
							dlg.show();
							break;
						}
						finish();
	                    } break;
	                }
    			} catch(Exception e) {
    				Logger.e(e);
    			}
                super.handleMessage(msg);
            }
        };
}

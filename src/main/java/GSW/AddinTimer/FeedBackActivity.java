/*
 * Feedback screen whose text box starts with the platform SDK level and app version tag. A tap on
 * either button sends the text by email through a chooser or as a multipart SMS. Empty text, or
 * text still equal to the prefilled tag, shows a toast instead.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

public class FeedBackActivity extends Activity implements
View.OnClickListener{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        
        et = (EditText)findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send_sms).setOnClickListener(this);
        findViewById(R.id.feedback_send_mail).setOnClickListener(this);
        
        try {
			PackageInfo pi = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
			// If the package lookup fails verStr stays empty, and the empty-text check still
			// blocks sending.
			verStr = String.format("[%s/A%s]", Build.VERSION.SDK, pi.versionName);
			et.setText(verStr);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e);
		}
    }

	private EditText et;
	private String verStr = "";
	@Override
	public void onClick(View v) {
		String str = et.getText().toString();
		if(Helper.IsNullOrEmpty(str) || str.equals(verStr)){
			Helper.toastMessage(this, R.string.feedback_send_null);
		}else {
			String body = et.getText().toString();
			if(v.getId() == R.id.feedback_send_mail){
		        Intent returnIt=new Intent(Intent.ACTION_SEND);
		        String[] tos={"feedback@mail.example"};
		        returnIt.putExtra(Intent.EXTRA_EMAIL, tos);
		        returnIt.putExtra(Intent.EXTRA_TEXT, body);
		        returnIt.putExtra(Intent.EXTRA_SUBJECT, "Feedback of Android's AddinTimer");
		        returnIt.setType("message/rfc822");
		        startActivity(Intent.createChooser(returnIt, "Choose Email Client"));				
			}
			if(v.getId() == R.id.feedback_send_sms){
			    SmsManager sms = SmsManager.getDefault();
			    // Splits the body into parts that fit one SMS each, sent as one multipart message.
			    ArrayList<String> msgs = sms.divideMessage(body);
			    sms.sendMultipartTextMessage("+15550100000", null, msgs, null, null);
			    Helper.toastMessage(this, R.string.feedback_sending);	
			}
		}			
	}
}

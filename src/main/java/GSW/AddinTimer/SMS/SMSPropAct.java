/*
 * Edits an SMS timer's recipient list, message body and save-to-system flag, filling the fields
 * from the timer and writing them back when OK is pressed. The contact button opens
 * ContactListActivity with request code 100, and its "selected" string replaces the recipient
 * text. A text watcher on the body shows how many parts SmsManager would divide it into, plus its
 * length. On OK, empty input or more than five recipients without the advanced level keeps the
 * screen open with a toast.
 */
package GSW.AddinTimer.SMS;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.R;
import GSW.AddinTimer.TheApp;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class SMSPropAct extends BasePropAct {
    private SMSTimer timer;
    private EditText receipt;
    private TextView trace;
    private EditText content;
    private CheckBox isSave;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCustPanelView(R.layout.prop_sms);
        
        timer = (SMSTimer)baseTimer;

        trace = (TextView)findViewById(R.id.prop_sms_content_trace);
        receipt = (EditText)findViewById(R.id.prop_sms_receipt);
        receipt.setText(timer.receipt);
        content = (EditText)findViewById(R.id.prop_sms_content);
        // The watcher is added before setText so the part counter is filled from the stored
        // content right away.
        content.addTextChangedListener(watcher);
        content.setText(timer.content);
        content.clearFocus();
        Button fromContact = (Button)findViewById(R.id.prop_sms_fromcontact);
        fromContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SMSPropAct.this, ContactListActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        isSave = (CheckBox)findViewById(R.id.prop_sms_issave);
        isSave.setChecked(timer.isSaveToSystem == 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty "selected" string replaces the recipients; a cancelled pick or one with
        // no extras leaves the field unchanged.
        if (requestCode == 100 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String str = bundle.getString("selected");
                if (str != null && str.length() != 0) {
                    receipt.setText(str);
                }
            }
        }
    }

    @Override
    protected void OnOKClick(Intent intent) { 
        
        this.timer.receipt = receipt.getText().toString();
        this.timer.content = content.getText().toString();
        this.timer.isSaveToSystem = isSave.isChecked() ? 1 : 0;
        
        // Saving goes ahead only when both isValidString calls return true; otherwise the
        // null-error toast is shown.
        if (this.isValidString(timer.content, false) 
            && this.isValidString(timer.receipt, false)) {
            
            // Recipients are split on ASCII or full-width semicolons and commas; for example
            // "a;b,c，d；e;f" gives six parts, which is over the limit of five unless
            // checkAdvancedVersion returns ADV.
            String[] strs = timer.receipt.split("\\;|\\,|，|；");
            if (strs != null && strs.length > 5
                && TheApp.VerLevel.ADV != TheApp.getApp().checkAdvancedVersion()) {
                Helper.toastMessage(this, R.string.app_adv_limit_smsreceiptcount);
                this.canExit = false;
            } else {
                super.OnOKClick(intent);
            }
        } else {
            Helper.toastMessage(this, R.string.prop_sms_nullerror);
            this.canExit = false;
        }
    }

    private SmsManager smsManager = null;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
            // The SmsManager is fetched on the first edit and kept for later ones.
            if (smsManager == null) {
                smsManager = SmsManager.getDefault();
            }
            
            List<String> strs = smsManager.divideMessage(s.toString());
            if (s.length() == 0) {
                trace.setText("");
            } else {
                // Shows parts(characters); for example, a 200-character body that divideMessage
                // splits into two parts shows "2(200)".
                trace.setText(String.format("%d(%d)", strs.size(), s.length()));
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
}

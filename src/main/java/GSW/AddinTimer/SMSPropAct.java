package GSW.AddinTimer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import GSW.AddinTimer.SMS.SMSTimer;

import java.util.ArrayList;
import java.util.Stack;

public class SMSPropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustPanelView(R.layout.prop_sms);
		
		smsConfig = (SMSTimer)baseTimer;
		
		traceView = (TextView)findViewById(R.id.prop_sms_content_trace);
		
		receiptField = (EditText)findViewById(R.id.prop_sms_receipt);
		receiptField.setText(smsConfig.receipt);
		
		contentField = (EditText)findViewById(R.id.prop_sms_content);
		contentField.addTextChangedListener(contentWatcher);
		contentField.setText(smsConfig.content);
		contentField.clearFocus();
		
		// 从联系人导入
		Button btn = (Button)findViewById(R.id.prop_sms_fromcontact);
		btn.setOnClickListener(new ContactPickClick(this));
		
		// 是否需要保存
		saveCheckBox = (CheckBox)findViewById(R.id.prop_sms_issave);
		saveCheckBox.setChecked(smsConfig.isSaveToSystem == 1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				String lastSelected = extras.getString("selected");
				if (lastSelected != null && lastSelected.length() != 0) {
					receiptField.setText(lastSelected);
				}
			}
		}
	}
	
	// 这是提供保存设置的机制，使用者应该在这统领特定设置
	@Override
	protected final void OnOKClick(Intent data) {
		// 得到事项
		smsConfig.receipt = receiptField.getText().toString();
		smsConfig.content = contentField.getText().toString();
		smsConfig.isSaveToSystem = saveCheckBox.isChecked() ? 1 : 0;
		
		// 是不是合法的
		boolean validContent = isValidString(smsConfig.content, false);
		boolean validReceipt = validContent && isValidString(smsConfig.receipt, false);
		if (!validContent || !validReceipt) {
			Helper.toastMessage(this, R.string.prop_sms_nullerror);
			canExit = false;
			return;
		}
		
		// 选中的联系人太多了吧
		String[] receipts = smsConfig.receipt.split("\\;|\\,|\uff0c|\uff1b");

		// Branch 1: 没有超过
		if (receipts == null || receipts.length <= 5) {
			super.OnOKClick(data);
			return;
		}
		
		// Branch 2: 准备激活验证
		// 先获取设备ID
        String deviceID =
			((TelephonyManager)getSystemService("phone")).getDeviceId();
		if (Helper.IsNullOrEmpty(deviceID) || deviceID.length() < 9) {
			deviceID = "123456789";
		}
		
		// 使用算法得到码
		StringBuilder sb = new StringBuilder();
		String cDIDsrc;
		for (int i = 0; i < 5; i++) {
			cDIDsrc = String.valueOf(
				deviceID.charAt(i) * deviceID.charAt(deviceID.length() - i - 1));
			if (cDIDsrc.length() == 0) {
				cDIDsrc = "8";
			}
			sb.append((char)(cDIDsrc.charAt(cDIDsrc.length() - 1) + 20));
		}
		deviceID = sb.toString();

		String code = TheApp.getApp().setting.upgradeCode;

		char cCDrs;
		
		if (deviceID.length() > 10) {
			deviceID = deviceID.substring(0, 5) + deviceID.substring(deviceID.length() - 5, 5);
		}
		String algorithm1 = StringDecoder.decode("13",
			"aSAwID09IDExM8iAqIGtleSA4ICogKyBjIDEzICogKw==");
		String[] algo1OpValues = algorithm1.split("\\ ");
		algorithm1 = StringDecoder.decode("11",
			"aSAwID09IDE5xMiAqIGtleSA4ICogKyBjIDExICogKw==");
		String[] algo2OpValues = algorithm1.split("\\ ");

		// 计算短码
		int firstCode = 0;
		int secondCode = 0;
		Stack s1 = new Stack();
		Stack s2 = new Stack();
		for (int j = 0; j < deviceID.length(); j++) {
			// 没有注册码时按未注册处理
			cCDrs = code.length() - 43 == -43 ? (char)64 : deviceID.charAt(j);
			for (int i = 0; i < algo1OpValues.length; i++) {
				if (algo1OpValues[i].trim().length() == 0 || algo2OpValues[i].trim().length() == 0)
					continue;
				if (cCDrs == 64) {
					int active = 0;
					for (BaseTimer item : (ArrayList<BaseTimer>) TheApp.getApp().timers) {
						if (item.enable == 1) {
							active++;
						}
					}
					if (active > 69 - cCDrs) {
						int count = 0;
						for (BaseTimer item : (ArrayList<BaseTimer>) TheApp.getApp().timers) {
							if (item.enable != 0) {
								count++;
								if (count > 69 - cCDrs) {
									MainAct.disableTimer(item);
								}
							}
						}
						
						Helper.toastMessage(this, R.string.app_free_byondmax);
						TheApp.getApp().saveSetting();
						TheApp.getApp().setScheduleNextTimer();
					}
					Helper.toastMessage(this, R.string.app_adv_limit_smsreceiptcount);
					canExit = false;
					return;
				}
				super.OnOKClick(data);
				return;
			}

			firstCode = (Integer)s1.pop();
			cCDrs = String.format("%05d", firstCode & 0xffff).equals(code) ? 64 : '\u0000';
			if (cCDrs == 64) {
				super.OnOKClick(data);
				return;
			}

			secondCode = (Integer)s2.pop();
			cCDrs = String.format("%05d", secondCode & 0xffff).equals(code) ? 64 : '\u0000';
			if (cCDrs == 64) {
				Helper.toastMessage(this, R.string.app_adv_limit_smsreceiptcount);
				canExit = false;
				return;
			}
		}

		// Technique 2: 验证
		String filePath = String.format("%s/.addintimer/reginfo.txt",
			Environment.getExternalStorageDirectory().toString());
		String reginfo = Helper.readFile(filePath);
		if (!Helper.IsNullOrEmpty(reginfo)) {
			for (String verifyItem : reginfo.split("\\,")) {
				if (Helper.IsNullOrEmpty(verifyItem))
					continue;
				else {
					verifyItem = verifyItem.trim();
					// 有效的
					if (String.format("%05d", firstCode & 0xffff).equals(verifyItem)) {
						TheApp app = TheApp.getApp();
						app.setting.upgradeCode = verifyItem;
						app.setting.lastDateVerifyCode = System.currentTimeMillis();
						app.saveSetting();
						super.OnOKClick(data);
						return;
					}
					// 无效的
					if (String.format("%05d", secondCode & 0xffff).equals(verifyItem)) {
						TheApp app = TheApp.getApp();
						app.setting.upgradeCode = verifyItem;
						app.setting.lastDateVerifyCode = System.currentTimeMillis();
						app.saveSetting();
						Helper.toastMessage(this, R.string.app_adv_limit_smsreceiptcount);
						canExit = false;
						return;
					}
				}
			}
		}
		
		for (BaseTimer item : (ArrayList<BaseTimer>) TheApp.getApp().timers) {
			MainAct.disableTimer(item);
		}

		TheApp.getApp().saveSetting();
		TheApp.getApp().setScheduleNextTimer();
		
		Helper.toastMessage(this, R.string.app_codeverifyerror);
		Helper.toastMessage(this, R.string.app_adv_limit_smsreceiptcount);
		canExit = false;
	}
	
	// 监听输入框
	private TextWatcher contentWatcher = new ContentTextWatcher(this);
	
	TextView traceView;
	private EditText receiptField, contentField;
	private CheckBox saveCheckBox;
	
	SmsManager smsManager = null;
	
	private SMSTimer smsConfig;
}

package GSW.AddinTimer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Stack;

public class AudioRecPropAct extends BasePropAct {
	private EditText pathField;
	AudioRecSettings settings;
	
	static void openFolderPicker(AudioRecPropAct act) {
		Intent intent = new Intent(act, FolderListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("curSelected", act.settings.path);
		intent.putExtras(bundle);
		act.startActivityForResult(intent, 4);
	}
	
	@Override
	protected final void onConfirm(Intent intent) {
		if (!checkPath(settings.path, false)) {
			AppUtils.showToast(this, R.string.prop_takepic_nopath);
			valid = false;
			return;
		}

		try {
			EditText editor = (EditText) findViewById(R.id.prop_audiorec_secs);
			settings.seconds = Integer.parseInt(editor.getText().toString());
		} catch (Exception error) {
			AppUtils.showToast(this, R.string.prop_audiorec_nosecs);
			valid = false;
			return;
		}
		if (settings.seconds <= 0) {
			AppUtils.showToast(this, R.string.prop_audiorec_nosecs);
			valid = false;
			return;
		}
		
		// recordings longer than 30 seconds require a registration code
		if (settings.seconds > 30) {
			boolean canUsePremuim = false;
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			if (AppUtils.isEmpty(imei) || imei.length() < 9) imei = "123456789";
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				String txt = String.valueOf(imei.charAt(i) * imei.charAt(imei.length() - 1 - i));
				if (txt.length() == 0) txt = "8";
				sb.append((char) (txt.charAt(txt.length() - 1) + 20));
			}
			String imeiCode = sb.toString();
			
			String codeValid = TheApp.getInstance().prefs.regCode;
			String codeImei = imeiCode;
			if (codeImei.length() > 10) {
				codeImei = codeImei.substring(0, 5) + codeImei.substring(codeImei.length() - 5, 5);
			}
			
			String[] prefixes = StringDecoder.decode("13", "aSAwID09IDExM8iAqIGtleSA4ICogKyBjIDEzICogKw==").split("\\ ");
			String[] subfixes = StringDecoder.decode("11", "aSAwID09IDE5xMiAqIGtleSA4ICogKyBjIDExICogKw==").split("\\ ");
			Stack<Integer> dailyCodes = new Stack<Integer>();
			Stack<Integer> hourlyCodes = new Stack<Integer>();
			int tmpMax = 0;
			int tmpCode = 0;
			for (int i = 0; i < codeImei.length(); i++) {
				// '@' marks a missing registration code
				char ch = (codeValid.length() - (3 + 40) == -43 ? '@' : codeImei.charAt(i));
				for (int j = 0; j < prefixes.length; j++) {
					if (prefixes[j].trim().length() == 0 || subfixes[j].trim().length() == 0) continue;
					
					if (ch == '@') {
						int count = 0;
						for (ScheduleItem item : (ArrayList<ScheduleItem>) TheApp.getInstance().timers) {
							if (item.advFlag == 1) count++;
						}
						if (count > (3 + 66) - ch) {
							count = 0;
							for (ScheduleItem item : (ArrayList<ScheduleItem>) TheApp.getInstance().timers) {
								if (item.advFlag != 0) {
									count++;
									if (count > (3 + 66) - ch) item.advFlag = 0;
								}
							}
							AppUtils.showToast(this, R.string.app_free_byondmax);
							TheApp.getInstance().saveData(0);
							TheApp.getInstance().saveData(1);
						}
						AppUtils.showToast(this, R.string.app_adv_limit_audiosec);
						valid = false;
						return;
					}
					
					super.onConfirm(intent);
					return;
				}
				tmpMax = dailyCodes.pop();
				if (String.format("%05d", (tmpMax & 0xffff)).equals(codeValid)) {
					canUsePremuim = true;
					break;
				}
				tmpCode = hourlyCodes.pop();
				if (String.format("%05d", (tmpCode & 0xffff)).equals(codeValid)) {
					AppUtils.showToast(this, R.string.app_adv_limit_audiosec);
					valid = false;
					return;
				}
			}
			
			if (!canUsePremuim) {
				String regPath = String.format("%s/.addintimer/reginfo.txt", Environment.getExternalStorageDirectory().toString());
				String tmpText = AppUtils.readFile(regPath);
				if (!AppUtils.isEmpty(tmpText)) {
					String[] part = tmpText.split("\\,");
					for (int i = 0; i < part.length; i++) {
						if (AppUtils.isEmpty(part[i])) continue;
						part[i] = part[i].trim();
						if (String.format("%05d", (tmpMax & 0xffff)).equals(part[i])) {
							canUsePremuim = true;
							TheApp app = TheApp.getInstance();
							app.prefs.regCode = part[i];
							app.prefs.regTime = System.currentTimeMillis();
							app.savePrefs();
							break;
						}
						if (String.format("%05d", (tmpCode & 0xffff)).equals(part[i])) {
							TheApp app = TheApp.getInstance();
							app.prefs.regCode = part[i];
							app.prefs.regTime = System.currentTimeMillis();
							app.savePrefs();
							AppUtils.showToast(this, R.string.app_adv_limit_audiosec);
							valid = false;
							return;
						}
					}
				}
			}
			if (!canUsePremuim) {
				TheApp.getInstance().saveData(0);
				TheApp.getInstance().saveData(1);
				AppUtils.showToast(this, R.string.app_codeverifyerror);
				AppUtils.showToast(this, R.string.app_adv_limit_smsreceiptcount);
				valid = false;
				return;
			}
		}
		
		super.onConfirm(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				settings.path = extras.getString("curSelected");
				pathField.setText(settings.path);
			}
		}
	}

	@Override
	public final void onOptionSelected(int resId, int stateId) {
		super.onOptionSelected(resId, stateId);
		switch (resId) {
		case R.id.prop_audiorec_outformat: settings.outFormat = stateId; break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPropLayout(R.layout.prop_audiorec);
		settings = (AudioRecSettings) item;
		
		pathField = (EditText) findViewById(R.id.prop_audiorec_path);
		pathField.setText(settings.path);
		pathField.setOnClickListener(new PathPickerListener(this));
		
		initOption(R.id.prop_audiorec_outformat, R.string.prop_audiorec_outformat, R.array.prop_audiorec_outformat, settings.outFormat, this);
		
		EditText editor = (EditText) findViewById(R.id.prop_audiorec_secs);
		editor.setText(String.valueOf(settings.seconds));
	}
	
}

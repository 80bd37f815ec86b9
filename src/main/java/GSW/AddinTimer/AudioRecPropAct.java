/*
 * Property screen for an audio-recording timer. It edits the output folder, format and length in
 * seconds on the AudioRecSettings that BasePropAct exposes as baseTimer. On OK, each failed check
 * shows a toast, clears canExit and returns before super.OnOKClick. A path is required, and the
 * seconds must parse to a positive integer. Lengths over 30 seconds pass only when a registration
 * code matches a value derived from the device id, and without a code, enabled timers beyond a
 * free limit may be disabled. Folders are chosen in FolderListActivity under request code 4.
 */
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
	
	/**
	 * Opens the folder picker with the current path preselected. The chosen folder comes back
	 * through onActivityResult.
	 */
	static void openFolderPicker(AudioRecPropAct act) {
		Intent intent = new Intent(act, FolderListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("curSelected", act.settings.path);
		intent.putExtras(bundle);
		act.startActivityForResult(intent, 4);
	}
	
	@Override
	protected final void OnOKClick(Intent intent) {
		if (!isValidString(settings.path, false)) {
			Helper.toastMessage(this, R.string.prop_takepic_nopath);
			canExit = false;
			return;
		}

		try {
			EditText editor = (EditText) findViewById(R.id.prop_audiorec_secs);
			// Empty or non-numeric text throws, and that is reported with the same message as a
			// non-positive value.
			settings.seconds = Integer.parseInt(editor.getText().toString());
		} catch (Exception error) {
			Helper.toastMessage(this, R.string.prop_audiorec_nosecs);
			canExit = false;
			return;
		}
		if (settings.seconds <= 0) {
			Helper.toastMessage(this, R.string.prop_audiorec_nosecs);
			canExit = false;
			return;
		}
		
		// recordings longer than 30 seconds require a registration code
		if (settings.seconds > 30) {
			boolean canUsePremuim = false;
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			// A missing device id, or one shorter than nine characters, is replaced by a fixed
			// nine-digit string, so the charAt calls below stay in range.
			if (Helper.IsNullOrEmpty(imei) || imei.length() < 9) imei = "123456789";
			StringBuilder sb = new StringBuilder();
			// Builds five characters. Each one is the last digit of the product of the i-th
			// character from the front and the i-th from the back, shifted by 20.
			for (int i = 0; i < 5; i++) {
				String txt = String.valueOf(imei.charAt(i) * imei.charAt(imei.length() - 1 - i));
				if (txt.length() == 0) txt = "8";
				sb.append((char) (txt.charAt(txt.length() - 1) + 20));
			}
			String imeiCode = sb.toString();
			
			String codeValid = TheApp.getApp().setting.upgradeCode;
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
					// A pair of entries is used only when both are non-blank.
					if (prefixes[j].trim().length() == 0 || subfixes[j].trim().length() == 0) continue;
					
					// codeValid.length() - 43 == -43 holds exactly when no registration code is
					// stored, which is when ch becomes '@'.
					if (ch == '@') {
						int count = 0;
						for (BaseTimer item : (ArrayList<BaseTimer>) TheApp.getApp().timers) {
							if (item.enable == 1) count++;
						}
						// With ch equal to '@' (64), the limit (3 + 66) - ch is 5. If more than
						// five timers are enabled, every enabled timer after the fifth is
						// disabled, then settings are saved and the schedule is rebuilt.
						if (count > (3 + 66) - ch) {
							count = 0;
							for (BaseTimer item : (ArrayList<BaseTimer>) TheApp.getApp().timers) {
								if (item.enable != 0) {
									count++;
									if (count > (3 + 66) - ch) MainAct.disableTimer(item);
								}
							}
							Helper.toastMessage(this, R.string.app_free_byondmax);
							TheApp.getApp().saveSetting();
							TheApp.getApp().setScheduleNextTimer();
						}
						// Without a stored code, a recording over 30 seconds is always refused.
						Helper.toastMessage(this, R.string.app_adv_limit_audiosec);
						canExit = false;
						return;
					}
					
					// With a stored code, the first usable pair accepts the dialog at once.
					super.OnOKClick(intent);
					return;
				}
				tmpMax = dailyCodes.pop();
				if (String.format("%05d", (tmpMax & 0xffff)).equals(codeValid)) {
					canUsePremuim = true;
					break;
				}
				tmpCode = hourlyCodes.pop();
				if (String.format("%05d", (tmpCode & 0xffff)).equals(codeValid)) {
					Helper.toastMessage(this, R.string.app_adv_limit_audiosec);
					canExit = false;
					return;
				}
			}
			
			if (!canUsePremuim) {
				// Falls back to a comma-separated reginfo.txt in external storage. Blank entries
				// are skipped and the others are trimmed before they are compared.
				String regPath = String.format("%s/.addintimer/reginfo.txt", Environment.getExternalStorageDirectory().toString());
				String tmpText = Helper.readFile(regPath);
				if (!Helper.IsNullOrEmpty(tmpText)) {
					String[] part = tmpText.split("\\,");
					for (int i = 0; i < part.length; i++) {
						if (Helper.IsNullOrEmpty(part[i])) continue;
						part[i] = part[i].trim();
						if (String.format("%05d", (tmpMax & 0xffff)).equals(part[i])) {
							canUsePremuim = true;
							TheApp app = TheApp.getApp();
							app.setting.upgradeCode = part[i];
							app.setting.lastDateVerifyCode = System.currentTimeMillis();
							app.saveSetting();
							break;
						}
						// A match against tmpCode is still saved as upgradeCode with the
						// verification time, but the long recording is refused.
						if (String.format("%05d", (tmpCode & 0xffff)).equals(part[i])) {
							TheApp app = TheApp.getApp();
							app.setting.upgradeCode = part[i];
							app.setting.lastDateVerifyCode = System.currentTimeMillis();
							app.saveSetting();
							Helper.toastMessage(this, R.string.app_adv_limit_audiosec);
							canExit = false;
							return;
						}
					}
				}
			}
			// When no code matched, settings are saved, the schedule is recomputed, and both error
			// toasts are shown.
			if (!canUsePremuim) {
				TheApp.getApp().saveSetting();
				TheApp.getApp().setScheduleNextTimer();
				Helper.toastMessage(this, R.string.app_codeverifyerror);
				Helper.toastMessage(this, R.string.app_adv_limit_smsreceiptcount);
				canExit = false;
				return;
			}
		}
		
		super.OnOKClick(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 4 with returned data updates the path. A picker that returns no intent or
		// no extras leaves the path unchanged.
		if (requestCode == 4 && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				settings.path = extras.getString("curSelected");
				pathField.setText(settings.path);
			}
		}
	}

	@Override
	public final void DropdownSelected(int resId, int stateId) {
		super.DropdownSelected(resId, stateId);
		switch (resId) {
		// Stores the selected index as the output format. The resId of any other dropdown is
		// ignored here.
		case R.id.prop_audiorec_outformat: settings.outFormat = stateId; break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The panel layout must be set before the findViewById calls below, because the
		// audio-recording fields come from it.
		setCustPanelView(R.layout.prop_audiorec);
		settings = (AudioRecSettings) baseTimer;
		
		pathField = (EditText) findViewById(R.id.prop_audiorec_path);
		pathField.setText(settings.path);
		pathField.setOnClickListener(new PathPickerListener(this));
		
		setDropdown(R.id.prop_audiorec_outformat, R.string.prop_audiorec_outformat, R.array.prop_audiorec_outformat, settings.outFormat, this);
		
		EditText editor = (EditText) findViewById(R.id.prop_audiorec_secs);
		editor.setText(String.valueOf(settings.seconds));
	}
	
}

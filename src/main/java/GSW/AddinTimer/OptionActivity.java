/*
 * Options screen for the app-wide Setting. It fills the screen's items from a copy of that Setting
 * as strings. On OK it parses each item back to an int, copies the values into the shared Setting,
 * saves it and schedules the next timer again. Until OK, edits touch only the copy.
 */
package GSW.AddinTimer;

import android.content.Intent;
import android.os.Bundle;

public class OptionActivity extends SettingActivity {
	Setting setting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so they already hold these values while the
		// base class's onCreate runs.
		viewType = 2;
		isWarningSaveWhenBack = true;
		isNeedConfirmButtons = false;
		super.onCreate(savedInstanceState);
		this.setSettingView(R.layout.setting_option);

		// Working on a clone keeps the shared Setting unchanged if the screen is left without OK.
		this.setting = TheApp.getApp().setting.clone();
		this.SetItemValue(R.id.setting_enable, String.valueOf(setting.enable));
		this.SetItemValue(R.id.setting_logdur, String.valueOf(setting.logDur));
		this.SetItemValue(R.id.setting_baricon, String.valueOf(setting.isShowIcon));
		this.SetItemValue(R.id.setting_actexp, String.valueOf(setting.actException));
		this.SetItemValue(R.id.setting_iconstyle, String.valueOf(setting.iconStyle));
		this.SetItemValue(R.id.setting_waitsec, String.valueOf(setting.actTip_secs));
		this.SetItemValue(R.id.setting_waitvibrate, String.valueOf(setting.actTip_vibrate));
		this.SetItemValue(R.id.setting_widget_maxcount, String.valueOf(setting.widget_max));
		this.SetItemValue(R.id.setting_widget_timetype, String.valueOf(setting.widget_timeType));
	}

	@Override
	protected void OnSettingItemClick(SettingItemView view) {
		super.OnSettingItemClick(view);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void OnItemClickAndReturn(SettingItemView item) {
		super.OnItemClickAndReturn(item);
		// Turning the bar icon off, i.e. a value of "0", shows an explanatory message.
		if (item.getId() == R.id.setting_baricon && item.getValue().equals("0")) {
			Helper.showMessage(this, R.string.setting_baricon_info);
		}

	}

	@Override
	protected void OnOKClick(Intent intent) {
		super.OnOKClick(intent);

		// Each item value must be a numeric string; otherwise parseInt throws
		// NumberFormatException.
		setting.enable = Integer.parseInt(this.getItemValue(R.id.setting_enable));
		setting.logDur = Integer.parseInt(this.getItemValue(R.id.setting_logdur));
		setting.isShowIcon = Integer.parseInt(this.getItemValue(R.id.setting_baricon));
		setting.actException = Integer.parseInt(this.getItemValue(R.id.setting_actexp));
		setting.iconStyle = Integer.parseInt(this.getItemValue(R.id.setting_iconstyle));
		setting.actTip_secs = Integer.parseInt(this.getItemValue(R.id.setting_waitsec));
		setting.actTip_vibrate = Integer.parseInt(this.getItemValue(R.id.setting_waitvibrate));
		setting.widget_max = Integer.parseInt(this.getItemValue(R.id.setting_widget_maxcount));
		setting.widget_timeType = Integer.parseInt(this.getItemValue(R.id.setting_widget_timetype));

		// The new values are copied into the app's existing Setting object, which is then saved
		// and used to schedule the next timer.
		Setting sysSetting = TheApp.getApp().setting;
		sysSetting.fromSetting(setting);
		TheApp.getApp().saveSetting();
		TheApp.getApp().setScheduleNextTimer();
	}
}

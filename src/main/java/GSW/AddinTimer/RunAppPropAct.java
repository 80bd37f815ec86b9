/*
 * Property screen for a run-app timer. The app is chosen in a picker launched from the app field,
 * and the chosen name and package come back through onActivityResult. A mode dropdown feeds
 * DropdownSelected. Both paths rebuild the timer title from the mode label and the app name, and
 * OK refuses to continue until both the package and the name are non-empty.
 */
package GSW.AddinTimer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import GSW.AddinTimer.RunApp.RunAppTimer;

public class RunAppPropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustPanelView(R.layout.prop_runapp);
		
		// baseTimer is expected to have been filled by super.onCreate, so this cast must come
		// after that call.
		appConfig = (RunAppTimer)baseTimer;
		
		appField = (EditText)findViewById(R.id.prop_runapp_app);
		appField.setText(appConfig.name);
		appField.setOnClickListener(new AppPickClickListener(this));
		
		// 模式
		this.setDropdown(R.id.prop_runapp_mode, R.string.prop_runapp_mode, R.array.prop_runapp_mode, appConfig.mode, this);
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked, so any result that carries data overwrites
		// the name and the package.
		if (data != null) {
			appConfig.name = data.getStringExtra("appName");
			appConfig.app = data.getStringExtra("appPackageName");
			appField.setText(appConfig.name);
			
			// The title is the formatted string of the current mode's label and the app name, so
			// it follows whichever of the two changed last.
			String[] runModes = getResources().getStringArray(R.array.prop_runapp_mode);
			etTitle.setText(String.format(getResources().getString(R.string.prop_runapp_timertitle), 
				runModes[appConfig.mode], appConfig.name));
		}
	}
	
	@Override
	public final void DropdownSelected(int id, int i_v) {
		super.DropdownSelected(id, i_v);
		// The mode index has to be stored before the title is rebuilt, because the title reads
		// appConfig.mode.
		if (id == R.id.prop_runapp_mode) {
			appConfig.mode = i_v;
			String[] runModes = getResources().getStringArray(R.array.prop_runapp_mode);
			etTitle.setText(String.format(getResources().getString(R.string.prop_runapp_timertitle), 
				runModes[appConfig.mode], appConfig.name));
		}
	}
	
	// 这是提供保存设置的机制，使用者应该在这统领特定设置
	@Override
	protected final void OnOKClick(Intent data) {
		// 合法的方案就是一个不能为空的包名与exe
		if (!isValidString(appConfig.app, false)) {
			// Clearing canExit and not calling super.OnOKClick means the base OK handling does not
			// run for an empty package.
			Helper.toastMessage(this, R.string.prop_runapp_nullerror);
			canExit = false;
		} else if (!isValidString(appConfig.name, false)) {
			Helper.toastMessage(this, R.string.prop_runapp_nullerror);
			canExit = false;
		} else {
			super.OnOKClick(data);
		}
	}
	
	private RunAppTimer appConfig;
	private EditText appField;
}

package GSW.AddinTimer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

public class RunAppPropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.prop_runapp);
		
		appConfig = (RunAppConfig)config;
		
		appField = (EditText)findViewById(R.id.prop_runapp_app);
		appField.setText(appConfig.appName);
		appField.setOnClickListener(new AppPickClickListener(this));
		
		// 模式
		this.setupOption(R.id.prop_runapp_mode, R.string.prop_runapp_mode, R.array.prop_runapp_mode, appConfig.mode, this);
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			appConfig.appName = data.getStringExtra("appName");
			appConfig.packageName = data.getStringExtra("appPackageName");
			appField.setText(appConfig.appName);
			
			String[] runModes = getResources().getStringArray(R.array.prop_runapp_mode);
			titleView.setText(String.format(getResources().getString(R.string.prop_runapp_timertitle), 
				runModes[appConfig.mode], appConfig.appName));
		}
	}
	
	@Override
	public final void onValueChanged(int id, int i_v) {
		super.onValueChanged(id, i_v);
		if (id == R.id.prop_runapp_mode) {
			appConfig.mode = i_v;
			String[] runModes = getResources().getStringArray(R.array.prop_runapp_mode);
			titleView.setText(String.format(getResources().getString(R.string.prop_runapp_timertitle), 
				runModes[appConfig.mode], appConfig.appName));
		}
	}
	
	// 这是提供保存设置的机制，使用者应该在这统领特定设置
	@Override
	protected final void onSave(Intent data) {
		// 合法的方案就是一个不能为空的包名与exe
		if (!checkText(appConfig.packageName, false)) {
			AppUtils.showToast(this, R.string.prop_runapp_nullerror);
			valid = false;
		} else if (!checkText(appConfig.appName, false)) {
			AppUtils.showToast(this, R.string.prop_runapp_nullerror);
			valid = false;
		} else {
			super.onSave(data);
		}
	}
	
	private RunAppConfig appConfig;
	private EditText appField;
}

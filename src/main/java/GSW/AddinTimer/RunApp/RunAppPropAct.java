/*
 * Property page for a RunAppTimer, where the user picks an app and a start or stop mode. Tapping
 * the app field opens AppListActivity, and its result fills the timer's name and package. The mode
 * dropdown writes the chosen position into timer.mode. Both paths rebuild the title field from the
 * mode label and the app name. OK is accepted only when both package and label are valid.
 */
package GSW.AddinTimer.RunApp;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class RunAppPropAct extends BasePropAct {
	private RunAppTimer timer;
	private EditText app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // custpanel view
		setCustPanelView(R.layout.prop_runapp);
		// timer
		this.timer = (RunAppTimer)baseTimer;
		// app
		app = (EditText)findViewById(R.id.prop_runapp_app);
		// The field shows the stored app label, not the package name.
		app.setText(timer.name);
		app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RunAppPropAct.this, GSW.AddinTimer.RunApp.AppListActivity.class);
				// onActivityResult checks neither this request code nor the result code. Any
				// returned intent is treated as an app choice.
				startActivityForResult(intent,100);
			}
		});
		// mode dropdown
		this.setDropdown(R.id.prop_runapp_mode, R.string.prop_runapp_mode, R.array.prop_runapp_mode, timer.mode, this);
    }
	
	@Override
	public void DropdownSelected(int resID, int position) {
		super.DropdownSelected(resID, position);
		switch(resID){
		case R.id.prop_runapp_mode:
			this.timer.mode = position;
			String[] items = this.getResources().getStringArray(R.array.prop_runapp_mode);
			// The title combines the mode label and the app name; for example, mode 1 selects
			// items[1] from the mode array.
			this.etTitle.setText( String.format(this.getResources().getString(R.string.prop_runapp_timertitle),items[this.timer.mode],this.timer.name));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Leaving the list without tapping a row returns no intent, so the timer and the field
		// stay unchanged.
		if(intent != null){
			timer.name = intent.getStringExtra("appName");
			timer.app = intent.getStringExtra("appPackageName");
			app.setText(timer.name);
			String[] items = this.getResources().getStringArray(R.array.prop_runapp_mode);
			// Uses the same title format as DropdownSelected, so the title reflects both the
			// latest app and the latest mode.
			this.etTitle.setText( String.format(this.getResources().getString(R.string.prop_runapp_timertitle),items[this.timer.mode],this.timer.name));
		}
	}
	@Override
	protected void OnOKClick(Intent modifyIntent)
	{
		// Both the package name and the label must pass isValidString(..., false). Otherwise a
		// toast is shown and canExit is set false, so the page stays open.
		if(!this.isValidString(this.timer.app, false)){
			Helper.toastMessage(this, R.string.prop_runapp_nullerror);
			this.canExit = false;
		}else if(!this.isValidString(this.timer.name, false)){
			Helper.toastMessage(this, R.string.prop_runapp_nullerror);
			this.canExit = false;
		}else{
			super.OnOKClick(modifyIntent);
		}
	}
}

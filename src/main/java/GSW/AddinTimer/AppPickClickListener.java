/*
 * A button listener that starts AppListActivity for a result with request code 100, which
 * onActivityResult matches to tell this reply apart.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.RunApp.AppListActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the application picker; its "appName" and "appPackageName" come back to the activity's
 * onActivityResult.
 */
public class AppPickClickListener implements View.OnClickListener {
	private Activity act;

	public AppPickClickListener(Activity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.startActivityForResult(new Intent(act, AppListActivity.class), 100);
	}
}

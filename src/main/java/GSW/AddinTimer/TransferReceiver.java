/*
 * Forwards every broadcast it receives, with its action and extras unchanged, to AtService through
 * beginStartingService.
 */
package GSW.AddinTimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the panel widget's run-now broadcast (AtWidgetProvider3) on to AtService.
 */
public class TransferReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AtService.beginStartingService(context, intent);
	}
}

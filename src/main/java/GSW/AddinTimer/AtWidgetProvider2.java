/*
 * Widget provider whose instances are drawn by AtWidgetProvider3's icon-grid builder on every
 * system refresh.
 */
package GSW.AddinTimer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class AtWidgetProvider2 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			AtWidgetProvider3.updateWidget(context, appWidgetId);
		}
	}
	
}

/*
 * Draws a grid of up to six timer shortcut icons per widget, each bound to a timer id stored in
 * WidgetConfig. AtWidgetProvider1 and 2 reuse updateWidget, so all three providers share this
 * builder. Depending on confirmMode, tapping an icon either opens a confirmation panel or sends a
 * broadcast that runs the timer directly. updateWidgetsOf redraws every instance of a given
 * provider class.
 */
package GSW.AddinTimer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import GSW.AddinTimer.FM.FMTimer;
import GSW.AddinTimer.Wifi.WifiTimer;

public class AtWidgetProvider3 extends AppWidgetProvider {
	
	/**
	 * Takes the provider class so callers can refresh any provider drawn by this builder. Returns
	 * the number of placed widgets, or 0 when there are none.
	 */
	public static int updateWidgetsOf(Class appWidgetProviderClass) {
		Context context = TheApp.getApp().getApplicationContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, appWidgetProviderClass);
		
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		if (appWidgetIds == null || appWidgetIds.length == 0) return 0;
		
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = buildViews(context, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		
		return appWidgetIds.length;
	}
	
	public static void updateWidget(Context context, int appWidgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews views = buildViews(context, appWidgetId);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	private static RemoteViews buildViews(Context context, int appWidgetId) {
		WidgetConfig config = TheApp.getApp().getWidgetConfig(appWidgetId);
		PendingIntent pendingIntent;
		int[] resIds_panel = { R.id.icon_panel0, R.id.icon_panel1, R.id.icon_panel2, R.id.icon_panel3, R.id.icon_panel4, R.id.icon_panel5 };
		int[] resIds_image = { R.id.icon_image0, R.id.icon_image1, R.id.icon_image2, R.id.icon_image3, R.id.icon_image4, R.id.icon_image5 };
		int[] resIds_text = { R.id.icon_text0, R.id.icon_text1, R.id.icon_text2, R.id.icon_text3, R.id.icon_text4, R.id.icon_text5 };
		long[] timerIds = { config.timerId0, config.timerId1, config.timerId2, config.timerId3, config.timerId4, config.timerId5 };
		
		RemoteViews views = new RemoteViews(
				context.getPackageName(),
				config.layoutStyle == 0 ? R.layout.widget00 : (config.layoutStyle == 1 ? R.layout.widget01 : R.layout.widget02)
				);
		
		// All six panels start hidden. Unused slots and slots whose timer no longer exists
		// therefore show nothing.
		for (int i = 0; i < resIds_panel.length; i++) {
			views.setViewVisibility(resIds_panel[i], View.GONE);
		}
		
		for (int i = 0; i < config.iconCount; i++) {
			// slots beyond the sixth have no views and no timer id
			int iRes_panel = i < resIds_panel.length ? resIds_panel[i] : -1;
			int iRes_image = i < resIds_image.length ? resIds_image[i] : -1;
			int iRes_text = i < resIds_text.length ? resIds_text[i] : -1;
			long timerId = i < timerIds.length ? timerIds[i] : -1L;
			
			BaseTimer item = TheApp.getApp().getTimerById(timerId);
			// An unknown timer id leaves its panel hidden and moves on to the next slot.
			if (item == null) continue;
			
			int image = item.getImageResID();
			// The icon switches to a second drawable when the timer's state matches the listed
			// value: 1 for FM, 0 for Bluetooth, Wi-Fi and data.
			if (item instanceof FMTimer && ((FMTimer) item).state == 1) image = R.drawable.fm2;
			else if (item instanceof BluetoothTimer && ((BluetoothTimer) item).state == 0) image = R.drawable.bt2;
			else if (item instanceof WifiTimer && ((WifiTimer) item).state == 0) image = R.drawable.wifi2;
			else if (item instanceof DataConnConfig && ((DataConnConfig) item).state == 0) image = R.drawable.data2;
			views.setViewVisibility(iRes_panel, View.VISIBLE);
			
			long dataId = item.id;
			// confirmMode 1 sends the tap to WidgetTimerPanelActivity with isConfirm set. Any
			// other value broadcasts ACTION_GSS_ONTIMER to TransferReceiver, marked as a test run
			// for this one timer id.
			if (config.confirmMode == 1) {
				Intent intent = new Intent(context, WidgetTimerPanelActivity.class);
				intent.setData(Uri.parse(String.format("content://Addintimer-widget/%d/%d", appWidgetId, dataId)));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isConfirm", 1);
				intent.putExtra("timerid", dataId);
				pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else {
				Intent intent = new Intent(AtService.ACTION_GSS_ONTIMER);
				intent.setClass(context, TransferReceiver.class);
				// Extras do not count when PendingIntents are matched. This URI is therefore what
				// keeps each icon's broadcast separate under the shared request code 0.
				intent.setData(Uri.parse(String.format("content://Addintimer-widget/%d/%d", appWidgetId, dataId)));
				Bundle bundle = new Bundle();
				bundle.putString("type", "timer");
				bundle.putBoolean("isTesting", true);
				// acttime is the time the widget was drawn, not the time of the tap.
				// FLAG_UPDATE_CURRENT refreshes it on each redraw.
				bundle.putLong("acttime", System.currentTimeMillis());
				bundle.putString("ids", String.valueOf(dataId));
				intent.putExtras(bundle);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			views.setOnClickPendingIntent(iRes_panel, pendingIntent);
			views.setImageViewResource(iRes_image, image);
			
			views.setTextViewText(iRes_text, item.title);
			// showText 0 hides the label, but the title is still written into it.
			views.setViewVisibility(iRes_text, config.showText == 0 ? View.GONE : View.VISIBLE);
		}
		
		return views;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetId);
		}
	}
	
}

/*
 * Renders home-screen widgets that list the app's upcoming timers. Both the system callback
 * onUpdate and the static updateAllAtWidget build views through getRemoteView and push them to
 * every widget instance, so all instances show the same content. getRemoteView reads the shared
 * TheApp settings and timer list and picks the visible timers, soonest first. It hands them to an
 * overload that fills one of three layouts, and tapping any of them opens MainAct.
 */
package GSW.AddinTimer.Widget;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.DateTime;
import GSW.AddinTimer.MainAct;
import GSW.AddinTimer.R;
import GSW.AddinTimer.TheApp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class AtWidgetProvider extends AppWidgetProvider {
	@Override	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			appWidgetManager.updateAppWidget(appWidgetId, getRemoteView());
		}
	}

	/**
	 * Refreshes every placed instance of this provider outside a system update and returns how
	 * many were refreshed, or 0 when none are placed.
	 */
	public static int updateAllAtWidget() {
		Context context = TheApp.getApp().getApplicationContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AtWidgetProvider.class));
		if (appWidgetIds == null || appWidgetIds.length == 0)
			return 0;
		for (int appWidgetId : appWidgetIds)
			appWidgetManager.updateAppWidget(appWidgetId, getRemoteView());
		return appWidgetIds.length;
	}
	
	/**
	 * When the feature is disabled, returns the placeholder view. Otherwise it keeps timers with
	 * canShowInWidget == 1 and a positive nextTime and shows up to widget_max + 1 of them. An
	 * empty selection also falls back to the placeholder.
	 */
	private static RemoteViews getRemoteView() {
		int maxshow = TheApp.getApp().setting.widget_max;
		Context context = TheApp.getApp().getApplicationContext();
		if (TheApp.getApp().setting.enable != 0) {
			ArrayList<BaseTimer> mayShowTimers = new ArrayList<>();
			for (BaseTimer t : TheApp.getApp().timers)
				if ((t.canShowInWidget == 1) && (t.nextTime > 0))
					mayShowTimers.add(t);
			int size = mayShowTimers.size();
			// Sorts by nextTime, ascending, by swapping neighbours: each inner pass moves a
			// smaller value one slot earlier, and equal times are never swapped, so ties keep list
			// order. Example: 30,10,20 becomes 10,30,20 after i=0, then 10,20,30 after i=1.
			for (int i=0 ; i<size ; ++i)
				for (int j=size-1 ; j>i ; --j)
					if (mayShowTimers.get(j).nextTime < mayShowTimers.get(j-1).nextTime)
						mayShowTimers.add(j-1, mayShowTimers.remove(j));
			// For example, widget_max 2 with 5 candidates gives min(5, 3) = 3 rows.
			return getRemoteView(context, mayShowTimers, Math.min(size, maxshow+1));
		}
		return getRemoteView(context, null, 0);
	}
	
	/**
	 * Chooses a layout by showCount: 0 shows the app icon, name and demo text, 1 uses widget1, 2
	 * uses widget2, and any larger value uses widget3 with only the first three timers.
	 * mayShowTimers may be null only when showCount is 0.
	 */
	private static RemoteViews getRemoteView(Context context, ArrayList<BaseTimer> mayShowTimers, int showCount) {
		Intent ac = new Intent(context, MainAct.class);
		ac.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every build.
		// CLEAR_TOP drops any activities stacked above an existing MainAct.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ac, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews view;
		if (showCount == 0) {
			view = new RemoteViews(context.getPackageName(), R.layout.widget1);
			view.setOnClickPendingIntent(R.id.widget_panel, pendingIntent);
			view.setImageViewResource(R.id.widget_image, R.drawable.app);
			view.setTextViewText(R.id.widget_title, context.getResources().getString(R.string.app_name));
			view.setTextViewText(R.id.widget_demo, context.getResources().getString(R.string.app_demo));
		} else if (showCount == 1) {
			view = new RemoteViews(context.getPackageName(), R.layout.widget1);
			view.setOnClickPendingIntent(R.id.widget_panel, pendingIntent);
			BaseTimer temp = mayShowTimers.get(0);
			view.setImageViewResource(R.id.widget_image, temp.getImageResID());
			setImageRes(view, R.id.widget_flag_image, temp.getImageFlagResID()); 
			view.setTextViewText(R.id.widget_title, temp.title);
			view.setTextViewText(R.id.widget_demo, getDateTimeString(context, temp.nextTime));
		} else if (showCount == 2) {
			view = new RemoteViews(context.getPackageName(), R.layout.widget2);
			view.setOnClickPendingIntent(R.id.widget_panel, pendingIntent);
			BaseTimer temp = mayShowTimers.get(0);
			view.setImageViewResource(R.id.widget_image1, temp.getImageResID());
			setImageRes(view, R.id.widget_flag_image1, temp.getImageFlagResID()); 
			view.setTextViewText(R.id.widget_title1, temp.title);
			view.setTextViewText(R.id.widget_demo1, getDateTimeString(context, temp.nextTime));
			temp = mayShowTimers.get(1);
			view.setImageViewResource(R.id.widget_image2, temp.getImageResID());
			setImageRes(view, R.id.widget_flag_image2, temp.getImageFlagResID()); 
			view.setTextViewText(R.id.widget_title2, temp.title);
			view.setTextViewText(R.id.widget_demo2, getDateTimeString(context, temp.nextTime));
		} else {
			view = new RemoteViews(context.getPackageName(), R.layout.widget3);
			view.setOnClickPendingIntent(R.id.widget_panel, pendingIntent);
			BaseTimer temp = mayShowTimers.get(0);
			view.setImageViewResource(R.id.widget_image1, temp.getImageResID());
			setImageRes(view, R.id.widget_flag_image1, temp.getImageFlagResID()); 
			view.setTextViewText(R.id.widget_title1, temp.title);
			view.setTextViewText(R.id.widget_demo1, getDateTimeString(context, temp.nextTime));
			temp = mayShowTimers.get(1);
			view.setImageViewResource(R.id.widget_image2, temp.getImageResID());
			setImageRes(view, R.id.widget_flag_image2, temp.getImageFlagResID()); 
			view.setTextViewText(R.id.widget_title2, temp.title);
			view.setTextViewText(R.id.widget_demo2, getDateTimeString(context, temp.nextTime));
			temp = mayShowTimers.get(2);
			view.setImageViewResource(R.id.widget_image3, temp.getImageResID());
			setImageRes(view, R.id.widget_flag_image3, temp.getImageFlagResID()); 
			view.setTextViewText(R.id.widget_title3, temp.title);
			view.setTextViewText(R.id.widget_demo3, getDateTimeString(context, temp.nextTime));
		}
		
		return view;
	}
	
	private static String getDateTimeString(Context context, long datetime) {
		// widget_timeType 0 shows the absolute short date-time; any other value shows the short
		// difference between that time and now.
		return TheApp.getApp().setting.widget_timeType == 0 ? new DateTime(datetime).toDateTimeShortString(context)
				: DateTime.getDifferShortFormatString(context, new DateTime(datetime), DateTime.Now());
	}
	
	private static void setImageRes(RemoteViews view, int image, int resid) {
		// Any negative flag id is passed on as exactly -1.
		if (resid < 0)
			view.setImageViewResource(image, -1);
		else
			view.setImageViewResource(image, resid);
	}
}

/*
 * Renders a home-screen widget that lists the enabled timers due soonest, three per page.
 * buildViews keeps only timers from the app's shared list with enable == 1 and a positive
 * nextTime, sorts them by nextTime, skips the earlier pages, and passes at most three to
 * buildRemoteViews, which fills a layout and attaches click intents. updateWidgets, updateWidget
 * and onUpdate are the entry points, and all of them push the result through
 * AppWidgetManager.updateAppWidget. Per-widget settings come from TheApp.getWidgetConfig.
 */
package GSW.AddinTimer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class AtWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Redraws every placed instance of this provider. With bEnabledOnly true, widgets whose
	 * displayMode is 0 are skipped. The return value counts all placed widgets, skipped ones
	 * included, so 0 means none are placed.
	 */
	public static int updateWidgets(boolean bEnabledOnly) {
		Context context = TheApp.getApp().getApplicationContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, AtWidgetProvider.class);
		
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		// Returning here keeps a null id array from reaching the loop.
		if (appWidgetIds == null || appWidgetIds.length == 0) return 0;
		
		for (int appWidgetId : appWidgetIds) {
			WidgetConfig config = TheApp.getApp().getWidgetConfig(appWidgetId);
			if (bEnabledOnly && config.displayMode == 0) continue;
			RemoteViews views = buildViews(context, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		
		return appWidgetIds.length;
	}
	
	/**
	 * Builds the tap target that opens WidgetTimerPanelActivity for a single timer.
	 */
	private static PendingIntent buildClickIntent(Context context, int widgetId, long timerId) {
		Intent intent = new Intent(context, WidgetTimerPanelActivity.class);
		intent.setData(Uri.parse(String.format("content://Addintimer-widget/%d/%d", widgetId, timerId)));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("timerid", timerId);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * defItems picks the layout: 0 shows the app name and demo text, 1 and 2 show that many
	 * timers, and any other value uses a three-slot layout chosen by layoutStyle. items may be
	 * null only when defItems is 0. buildViews passes only 0 or 3, so in the three-slot case items
	 * may hold fewer than three entries.
	 */
	private static RemoteViews buildRemoteViews(Context context, WidgetConfig config, ArrayList<BaseTimer> items, int defItems) {
		Intent intent = new Intent(context, MainAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// An intent with no component or action. When clickMode is 0 it is given to the outer
		// panel, so only the per-timer rows lead to a screen.
		PendingIntent emptyIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews views = null;
		// When clickMode is 0, a row tap opens that timer's panel. Any other value makes every tap
		// open MainAct.
		int clickMode = config.clickMode;
		
		if (defItems == 0) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget1);
			views.setOnClickPendingIntent(R.id.widget_panel, pendingIntent);
			views.setImageViewResource(R.id.widget_image, R.drawable.app);
			views.setTextViewText(R.id.widget_title, context.getResources().getString(R.string.app_name));
			views.setTextViewText(R.id.widget_demo, context.getResources().getString(R.string.app_demo));
		}
		else if (defItems == 1) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget1);
			BaseTimer item = items.get(0);
			views.setImageViewResource(R.id.widget_image, item.getImageResID());
			setFlagImage(views, R.id.widget_flag_image, item.getImageFlagResID());
			views.setTextViewText(R.id.widget_title, item.title);
			views.setTextViewText(R.id.widget_demo, formatRemaining(context, config.displayMode, item.nextTime));
			views.setOnClickPendingIntent(R.id.widget_panel, clickMode == 0 ? buildClickIntent(context, config.widgetId, item.id) : pendingIntent);
		}
		else if (defItems == 2) {
			views = new RemoteViews(context.getPackageName(), R.layout.widget2);
			views.setOnClickPendingIntent(R.id.widget_panel, clickMode == 0 ? emptyIntent : pendingIntent);
			BaseTimer item1 = items.get(0);
			views.setImageViewResource(R.id.widget_image1, item1.getImageResID());
			setFlagImage(views, R.id.widget_flag_image1, item1.getImageFlagResID());
			views.setTextViewText(R.id.widget_title1, item1.title);
			views.setTextViewText(R.id.widget_demo1, formatRemaining(context, config.displayMode, item1.nextTime));
			views.setOnClickPendingIntent(R.id.widget_panel1, clickMode == 0 ? buildClickIntent(context, config.widgetId, item1.id) : pendingIntent);
			BaseTimer item2 = items.get(1);
			views.setImageViewResource(R.id.widget_image2, item2.getImageResID());
			setFlagImage(views, R.id.widget_flag_image2, item2.getImageFlagResID());
			views.setTextViewText(R.id.widget_title2, item2.title);
			views.setTextViewText(R.id.widget_demo2, formatRemaining(context, config.displayMode, item2.nextTime));
			views.setOnClickPendingIntent(R.id.widget_panel2, clickMode == 0 ? buildClickIntent(context, config.widgetId, item2.id) : pendingIntent);
		}
		else {
			views = new RemoteViews(context.getPackageName(),
					config.layoutStyle == 0 ? R.layout.widget30 :
					(config.layoutStyle == 1 ? R.layout.widget31 : R.layout.widget32));
			views.setOnClickPendingIntent(R.id.widget_panel, clickMode == 0 ? emptyIntent : pendingIntent);
			
			// Every slot is first cleared and wired to MainAct, so the slots left over on a short
			// last page show blank text and still open the app.
			views.setImageViewResource(R.id.widget_image1, -1);
			views.setImageViewResource(R.id.widget_flag_image1, -1);
			views.setTextViewText(R.id.widget_title1, "");
			views.setTextViewText(R.id.widget_demo1, "");
			// Slot labels are 1-based positions in the sorted list across pages. For example, page
			// 2 gives 2*3+1 = 7, then 8 and 9.
			views.setTextViewText(R.id.widget_sort1, "" + (config.page * 3 + 1));
			views.setOnClickPendingIntent(R.id.widget_panel1, pendingIntent);
			
			views.setImageViewResource(R.id.widget_image3, -1);
			views.setImageViewResource(R.id.widget_flag_image3, -1);
			views.setTextViewText(R.id.widget_title3, "");
			views.setTextViewText(R.id.widget_demo3, "");
			views.setTextViewText(R.id.widget_sort3, "" + (config.page * 3 + 3));
			views.setOnClickPendingIntent(R.id.widget_panel3, pendingIntent);
			
			views.setImageViewResource(R.id.widget_image2, -1);
			views.setImageViewResource(R.id.widget_flag_image2, -1);
			views.setTextViewText(R.id.widget_title2, "");
			views.setTextViewText(R.id.widget_demo2, "");
			views.setTextViewText(R.id.widget_sort2, "" + (config.page * 3 + 2));
			views.setOnClickPendingIntent(R.id.widget_panel2, pendingIntent);

			// Slots fill from the front of items. buildViews caps items at three, so no entry goes
			// unshown.
			int pos = items.size();
			if (pos > 0) {
				BaseTimer item1 = items.get(0);
				views.setImageViewResource(R.id.widget_image1, item1.getImageResID());
				setFlagImage(views, R.id.widget_flag_image1, item1.getImageFlagResID());
				views.setTextViewText(R.id.widget_title1, item1.title);
				views.setTextViewText(R.id.widget_demo1, formatRemaining(context, config.displayMode, item1.nextTime));
				views.setOnClickPendingIntent(R.id.widget_panel1, clickMode == 0 ? buildClickIntent(context, config.widgetId, item1.id) : pendingIntent);
			}
			if (pos >= 2) {
				BaseTimer item2 = items.get(1);
				views.setImageViewResource(R.id.widget_image2, item2.getImageResID());
				setFlagImage(views, R.id.widget_flag_image2, item2.getImageFlagResID());
				views.setTextViewText(R.id.widget_title2, item2.title);
				views.setTextViewText(R.id.widget_demo2, formatRemaining(context, config.displayMode, item2.nextTime));
				views.setOnClickPendingIntent(R.id.widget_panel2, clickMode == 0 ? buildClickIntent(context, config.widgetId, item2.id) : pendingIntent);
			}
			if (pos >= 3) {
				BaseTimer item3 = items.get(2);
				views.setImageViewResource(R.id.widget_image3, item3.getImageResID());
				setFlagImage(views, R.id.widget_flag_image3, item3.getImageFlagResID());
				views.setTextViewText(R.id.widget_title3, item3.title);
				views.setTextViewText(R.id.widget_demo3, formatRemaining(context, config.displayMode, item3.nextTime));
				views.setOnClickPendingIntent(R.id.widget_panel3, clickMode == 0 ? buildClickIntent(context, config.widgetId, item3.id) : pendingIntent);
			}
		}
		
		return views;
	}

	/**
	 * Redraws a single widget when the caller already knows its id.
	 */
	public static void updateWidget(Context context, int appWidgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews views = buildViews(context, appWidgetId);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * Any negative flag id from getImageFlagResID is passed on as -1. Other ids are set unchanged.
	 */
	private static void setFlagImage(RemoteViews views, int viewId, int resId) {
		if (resId < 0) {
			views.setImageViewResource(viewId, -1);
		}
		else {
			views.setImageViewResource(viewId, resId);
		}
	}
	
	/**
	 * Chooses between the app-name panel and a page of due timers.
	 */
	private static RemoteViews buildViews(Context context, int appWidgetId) {
		WidgetConfig config = TheApp.getApp().getWidgetConfig(appWidgetId);
		// Number of sorted timers that belong to earlier pages. Page 0 skips none and page 1 skips
		// three.
		int skip = config.page * 3;
		RemoteViews views = null;
		
		// When the global setting.enable is 0, the widget shows only the app name, whatever timers
		// exist.
		if (TheApp.getApp().setting.enable == 0) {
			views = buildRemoteViews(context, config, null, 0);
		} else {
			// Filtering into a new list means the sort below never reorders the shared timers list
			// that other code reads.
			ArrayList<BaseTimer> copy = new ArrayList<BaseTimer>();
			for (BaseTimer item : TheApp.getApp().timers) {
				if (item.enable == 1 && item.nextTime > 0) {
					copy.add(item);
				}
			}
			// sort by next run time, earliest first
			int total = copy.size();
			// Each pass carries the smallest remaining nextTime to position i. The strict < keeps
			// timers with equal times in their original order. For example, [30,10,20] becomes
			// [10,30,20] after i=0, then [10,20,30] after i=1.
			for (int i = 0; i < total; i++) {
				for (int j = total - 1; j > i; j--) {
					BaseTimer itemJ = copy.get(j);
					BaseTimer itemX = copy.get(j - 1);
					if (itemJ.nextTime < itemX.nextTime) {
						// Removing at j and inserting at j-1 swaps the two neighbours.
						copy.add(j - 1, copy.remove(j));
					}
				}
			}
			
			// take up to three items of the current page
			ArrayList<BaseTimer> items = new ArrayList<BaseTimer>();
			int count = 0;
			for (BaseTimer item : copy) {
				// The post-increment tests each timer's 0-based index against skip. With skip 3,
				// indices 0 to 2 are passed over and indices 3 to 5 are taken. A page beyond the
				// end leaves items empty, and all three slots stay blank.
				if (count++ >= skip) {
					if (items.size() >= 3) {
						break;
					}
					items.add(item);
				}
			}
			// The value is always 3, so the three-slot layout is used even for one or two timers.
			views = buildRemoteViews(context, config, items, 3);
		}

		return views;
	}
	
	/**
	 * displayMode 0 shows the absolute next run time. Any other mode shows the time left, computed
	 * by DateTime.differMinutes against now. For example, 1500 minutes becomes 1500/1440 = 1 day,
	 * 60/60 = 1 hour and 0 minutes.
	 */
	private static String formatRemaining(Context context, int displayMode, long time) {
		if (displayMode == 0) {
			return new DateTime(time).toDateTimeShortString(context);
		}

		int minutes = DateTime.differMinutes(new DateTime(time), DateTime.Now());
		// Zero or negative means the timer is due or past, and a fixed text is shown.
		if (minutes <= 0) {
			return context.getResources().getString(R.string.format_rest_om);
		}
		else if (minutes < 60) {
			return String.format(context.getResources().getString(R.string.format_rest_m), minutes);
		}
		else if (minutes < 60 * 24) {
			return String.format(context.getResources().getString(R.string.format_rest_hm), minutes / 60, minutes % 60);
		}
		else {
			return String.format(context.getResources().getString(R.string.format_rest_dhm), minutes / (60 * 24), minutes % (60 * 24) / 60, minutes % (60 * 24) % 60);
		}
	}

	/**
	 * Called by the system with the ids to refresh. Each one is rebuilt regardless of displayMode.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i : appWidgetIds) {
			RemoteViews views = buildViews(context, i);
			appWidgetManager.updateAppWidget(i, views);
		}
	}
	
}

/*
 * Lists every launcher entry on the device and returns the one the user taps to the caller.
 * onCreate sets up the list and calls loadApps, which queries the package manager on a worker
 * thread. The handler shows a progress dialog on message 0; on message 1 it closes the dialog and
 * refreshes the adapter so the rows appear. The adapter reads the shared apps field directly and
 * reports zero rows until the query is done. Tapping a row returns its label and package name as
 * appName and appPackageName, then finishes the activity.
 */
package GSW.AddinTimer.RunApp;

import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;
import GSW.AddinTimer.SettingActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AppListActivity extends SettingActivity implements AdapterView.OnItemClickListener {
	/**
	 * Non-null only while the loading dialog is showing. Message 1 uses it to decide whether the
	 * list needs a refresh.
	 */
	ProgressDialog pd = null;
	/**
	 * Written once by the worker thread and null until the query finishes.
	 */
	List<ResolveInfo> apps;
	FolderListAdapter adapter;
	
	
	
	
	/**
	 * Built while the activity is constructed, so it handles messages on the main thread. This
	 * lets the worker thread drive the dialog and the list refresh.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// call update views
				switch(msg.what){
				case 0:
					pd = ProgressDialog.show(AppListActivity.this, 
							getResources().getString(R.string.folderList_waiting_title),
							getResources().getString(R.string.folderList_waiting_demo),
							true, 
							false);
					break;
				case 1:
					// Both messages come in order from one worker thread, so pd is already set
					// when message 1 arrives, unless showing the dialog threw. If pd is null, the
					// list is not refreshed.
					if(pd != null){
						pd.dismiss();
						pd = null;
						adapter.notifyDataSetChanged();
					}
					break;
				}
			} catch (Exception e) {
				Logger.e(e);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No confirm buttons and no save prompt on back are needed, because the choice is returned
		// by tapping a row.
		viewType = 1;
		// confirm buttons
		isNeedConfirmButtons = false;
		// 离开时提示保存
		isWarningSaveWhenBack = false;
		
		// onCreate
		super.onCreate(savedInstanceState);
		// set view
		setSettingView(R.layout.page_list);
		
		// get intent
		getIntent();
		// init view 
		ListView lv = (ListView)this.findViewById(R.id.folder_list_listview);
		adapter = new FolderListAdapter(AppListActivity.this);
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		loadApps();
	}
	
	private void loadApps(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Message 0 shows the dialog before the query starts.
				handler.sendEmptyMessage(0);
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				// ACTION_MAIN with CATEGORY_LAUNCHER matches launcher entries. An app with several
				// such entries appears once per entry.
				apps = getPackageManager().queryIntentActivities(mainIntent, 0); 
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		Intent intent = new Intent();
		// index is a position in apps, because getCount and getView read rows from the same list.
		ResolveInfo info = apps.get(index);
		PackageManager pmgr = getPackageManager();
		
		intent.putExtra("appName", info.loadLabel(pmgr).toString());
		intent.putExtra("appPackageName", info.activityInfo.packageName);
		
		// RunAppPropAct.onActivityResult reads these two extras by the same keys.
		this.setResult(RESULT_OK, intent);
        finish();
	}


	
	
	
	public class FolderListAdapter extends BaseAdapter{
		// members
		private Context context;
		private LayoutInflater inflater;
		// constructor
		public FolderListAdapter(Context ctx){
			context = ctx;
			// Get the layout inflater
			inflater =  LayoutInflater.from(context);
		}
		
		public int getCount() {
			// Returns 0 while the query is still running, so the list stays empty until message 1
			// refreshes it.
			if(apps == null){
				return 0;
			} else {
				return apps.size();
			}
		}
		public Object getItem(int position) {
			// Returns the position rather than the ResolveInfo. Row data is always taken from
			// apps.get(position).
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// init
			View itemView = convertView;
			if(apps != null){
				// A new row is inflated on every call and filled with the label and icon of
				// apps[position].
				itemView = this.inflater.inflate(R.layout.phase_list_item,null);
				ResolveInfo info = apps.get(position);
				PackageManager pmgr = getPackageManager();
				
				TextView tv = (TextView)itemView.findViewById(R.id.folder_list_item_title);
				tv.setText(info.loadLabel(pmgr).toString());
				
				ImageView ig = (ImageView)itemView.findViewById(R.id.folder_list_item_image);
				ig.setImageDrawable(info.activityInfo.loadIcon(getPackageManager()));
			}
			
			return itemView;
		}
	}
}

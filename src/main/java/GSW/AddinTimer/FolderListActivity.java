/*
 * Lets the user browse the directories under external storage and choose one, handing its full
 * path back under the "curSelected" extra, the same key onCreate reads a starting path from.
 * onCreate works out which directory to list. resetFolders then scans it on a worker thread, which
 * sends message 0 to raise a progress dialog and message 1 carrying a name-sorted list. The
 * handler swaps that list into the shared folders field on the UI thread and refreshes the
 * adapter. Row taps descend into folders that have subfolders, the up panel climbs toward the
 * storage root, and a row's select panel marks the single folder that OnOKClick returns.
 */
package GSW.AddinTimer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FolderListActivity extends SettingActivity implements
		AdapterView.OnItemClickListener {
	private Handler handler = new Handler() {
		// Message 1 is applied only while a progress dialog is up; each scan thread sends 0 before
		// 1 through this same handler, so the dialog is in place when its list arrives.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					pd = ProgressDialog.show(FolderListActivity.this, getResources().getString(R.string.folderList_waiting_title), 
							getResources().getString(R.string.folderList_waiting_demo), true, false);
					break;
				case 1:
					if (pd != null) {
						pd.dismiss();
						pd = null;
						folders.clear();
						// msg.obj is the list built on the worker thread in resetFolders; copying
						// it into folders here keeps every change to the adapter's data on the UI
						// thread.
						folders.addAll((ArrayList<Folder>) msg.obj);
						adapter.notifyDataSetChanged();
						setTitle(curPath);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Logger.e(e);
			}
			super.handleMessage(msg);
		}
	};
	ProgressDialog pd = null;
	ListView lv;
	
	/**
	 * Directory being listed, kept without a trailing slash; the worker thread reads it when a
	 * scan starts, so a scan lists whatever it holds at that moment.
	 */
	String curPath;
	FolderListAdapter adapter;
	ArrayList<Folder>folders = new ArrayList<Folder>();
	int curSelected = -1;
	public void onCreate(Bundle savedInstanceState){
		
		// Set before super.onCreate so any use of them there sees these values.
		viewType = 1;
		isNeedConfirmButtons = true;
		isWarningSaveWhenBack = false;
		super.onCreate(savedInstanceState);
		
		setSettingView(R.layout.folder_list);
		
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				 Environment.MEDIA_MOUNTED);

		if (!sdCardExist) {
			Helper.toastMessage(this, "sdcard is not found.");
			finish();
		}
		else {
			String curselected = null;
			Intent intent = this.getIntent();
			if (intent != null) {
				Bundle b = intent.getExtras();
				if (b != null) {
					curPath = b.getString("curSelected");
					if (curPath != null) {
						String root = Environment.getExternalStorageDirectory().getAbsolutePath();
						File file = new File(curPath);	
						// A start path that does not exist or lies outside the storage root falls
						// back to the root, with nothing preselected.
						if (!file.exists() || !curPath.startsWith(root)) {
							curPath = root;
						}
						else {
							// Otherwise the last segment names the folder to preselect and its
							// parent is listed: "/mnt/sdcard/Music/" becomes curPath "/mnt/sdcard"
							// with "Music" preselected.
							curPath = formatPath(curPath);
							curselected = curPath.substring(curPath.lastIndexOf("/") + 1);
							curPath = curPath.substring(0, curPath.lastIndexOf("/"));
						}
					}
				} 
			}
			
			if (Helper.IsNullOrEmpty(curPath)) {
				curPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			

			
			ListView lv = (ListView)this.findViewById(R.id.folder_list_listview);
			adapter = new FolderListAdapter(this);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			
			this.findViewById(R.id.folder_uppanel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The up panel does nothing at the root; elsewhere it drops the last segment,
					// so "/mnt/sdcard/Music" goes to "/mnt/sdcard", and the new listing has no
					// preselection.
					if (!curPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
						curPath = curPath.substring(0, curPath.lastIndexOf("/"));
						resetFolders(null);
						resetUpPanel();
					}
				}
			});
		
			resetFolders(curselected);
			resetUpPanel();
		}
	}
	
	public void onItemClick (AdapterView<?> parent, View view, int position, long id){
		// Only folders holding subfolders are entered; taps on other rows do nothing, since
		// choosing a folder goes through its select panel.
		if (folders.get(position).isHasSubFolder) {
			curPath = combinePath(curPath, folders.get(position).name);
			resetFolders(null);
		}
		
	}
	
	private String combinePath(String path1, String path2) {
		// Both parts are trimmed and joined with exactly one slash: "/a/" and "b" give "/a/b", as
		// do "/a" and "b".
		return path1.trim().endsWith("/") ? path1.trim() + path2.trim() : path1.trim() + "/" + path2.trim();
	}
	
	private String formatPath(String path) {
		String str = path;
		// Removes one trailing slash only: "/a/b/" gives "/a/b".
		if (path.trim().endsWith("/")) {
			str = str.substring(0, str.lastIndexOf("/"));
		}
		return str;
	}
	
	public void resetUpPanel() {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	private void resetFolders(final String curselected) {
		
		new Thread(new Runnable() {
			public void run() {	
				
				handler.sendEmptyMessage(0);
				
				// built here and handed over in message 1, so the list's data changes on the UI thread
				ArrayList<Folder> folders = new ArrayList<Folder>();
				
				File file = new File(curPath);
				
				File[] files = file.listFiles();
				if (files == null) // unreadable or removed: lists empty
					files = new File[0];
				
				for (File f: files) {
					
					if (f.isDirectory()) {
						Folder folder = new Folder();
						folder.name = f.getName();
						folder.isHasSubFolder = isHasSubFolder(f);
						
						// The folder named by curselected is matched ignoring case and starts out
						// selected.
						if (curselected != null && folder.name.toLowerCase().equals(curselected.toLowerCase())) {
							folder.isSelected = true;
						}
						
						// insert sorted by name, case-insensitive
						int i;
						// Walks back past every name that sorts at or after the new one, so it
						// lands after the last smaller name: with [a, c] and "b", i stops at 0 and
						// "b" goes in at 1. Equal names go before the ones already there.
						for (i = folders.size() - 1; i >= 0 && folders.get(i).name.compareToIgnoreCase(folder.name) >= 0; i--);
						
						if (i == folders.size() - 1)
							folders.add(folder);
						else
							folders.add(i+1, folder);
					}
				}
				
				handler.sendMessage(handler.obtainMessage(1, folders));
			}
		}).start();
	}
	
	private boolean isHasSubFolder(File file) {
		// Stops at the first subdirectory found; a directory that cannot be listed counts as
		// having none.
		File[] files = file.listFiles();
		
		if (files != null) {
			for (File f:files) {
				if (f.isDirectory())
					return true;
			}
		}
		else {
			return false;
		}
		
		return false;
	}
	
	/**
	 * Reads the activity's folders list directly, so notifyDataSetChanged must follow every change
	 * to that list.
	 */
	public class FolderListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private TheApp app;

		public FolderListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.app = TheApp.getApp();
		}

		public int getCount() {
			return folders.size();
		}

		public Object getItem(int location) {
			// Returns the position, not the Folder; each row carries its Folder as the view tag
			// instead.
			return location;
		}

		public long getItemId(int location) {
			return location;
		}

		public View getView(int location, View view, ViewGroup parent) {
			// A fresh row is inflated on each call; the view passed in for reuse is ignored.
			View view1 = inflater.inflate(R.layout.folder_list_item, null);
			Folder f = folders.get(location);
			view1.setTag(f);
			
			
			TextView title = (TextView)view1.findViewById(R.id.folder_list_item_title);
			title.setText(f.name);
			
			ImageView image = (ImageView)view1.findViewById(R.id.folder_list_item_image);
			image.setImageResource(f.isHasSubFolder?R.drawable.folder2:R.drawable.folder1);
			
			ImageView rimage = (ImageView)view1.findViewById(R.id.folder_list_item_rimage);
			rimage.setImageResource(f.isSelected?R.drawable.btn_radio_on:R.drawable.btn_radio_off);
			
			View selectPanel = view1.findViewById(R.id.folder_selectpanel);
			
			selectPanel.setTag(f);
			
			selectPanel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Folder folder = (Folder)v.getTag();

					// Clears every folder's mark before setting the tapped one, so at most one
					// folder is selected at a time.
					Iterator<Folder> iterator = folders.iterator();
					
					while (iterator.hasNext()) {
						Folder f = iterator.next();
						f.isSelected = false;
					}
					
					folder.isSelected = true;
					adapter.notifyDataSetChanged();
				}
			});
			
			return view1;
		}
	}
	
	class Folder {
		public String name = "";
		public boolean isHasSubFolder = false;
		public boolean isSelected = false;
	}
	
	protected void OnOKClick(Intent intent) {
		Folder folder = null;
		// The first selected folder is taken; the select panel keeps the selection to one.
		for (Folder f:folders) {
			if (f.isSelected) {
				folder = f;
				break;
			}
		}
		
		if (folder == null) {
			Helper.toastMessage(this, R.string.folderList_noselected);
			// With nothing selected, a toast is shown and canExit is cleared instead of passing
			// the intent on.
			canExit = false;
		}
		else {
			Bundle b = new Bundle();
			// Full path under the same key onCreate reads, so reopening with this result lists the
			// parent with this folder preselected.
			b.putString("curSelected",combinePath(curPath, folder.name));
			intent.putExtras(b);
			

			super.OnOKClick(intent);
		}
	}
}

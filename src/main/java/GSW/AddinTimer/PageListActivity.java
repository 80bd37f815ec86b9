/*
 * Manages the list of pages kept in the app settings: the user can add, rename, re-icon, delete
 * and reorder pages. All edits go to a cloned working list, `pages`. That list is copied back into
 * `TheApp.getApp().setting.pages` and saved only when it was modified, either on OK or when a row
 * is picked in selection mode. `FolderListAdapter` draws straight from `pages`, so every change is
 * followed by `notifyDataSetChanged`. Long-pressing a row opens a menu whose chosen index goes
 * through `curSelected` into `ruleAction`.
 */
package GSW.AddinTimer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PageListActivity extends SettingActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{

	/**
	 * Reads `pages` directly, so every change to that list must be followed by
	 * notifyDataSetChanged on this adapter.
	 */
	FolderListAdapter adapter;
	/**
	 * Working copy of clones, so renames and icon changes leave the settings objects untouched
	 * until they are committed.
	 */
	ArrayList<Page> pages=new ArrayList<Page>();
	/**
	 * Icon index for the icon dialog; it starts at the page's current imageSort, grid taps change
	 * it, and the OK button copies it into the page.
	 */
	private int selectedIcon;
	ListView lv;
	
	/* 
	 *  if canSelect=true, When select a folder, close this activity and return a result with selectedIndex,
	 *  else return noting.
	 */
	boolean canSelect=false;
	
	/* (non-Javadoc)
	 * @see GSW.AddinTimer.SettingActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate so they are already in place when the base class's
		// onCreate runs.
		viewType=1;
		isNeedConfirmButtons=false;
		isWarningSaveWhenBack=false;
		super.onCreate(savedInstanceState);
		
		setSettingView(R.layout.page_list);
		Intent i=getIntent();
		if(i!=null){
			Bundle b=i.getExtras();
			if(b!=null){
				// With no extras or no key, canSelect stays false and tapping a row does nothing.
				canSelect=b.getBoolean("canSelect",false);
			}
		}
		ListView lv=(ListView)findViewById(R.id.folder_list_listview);
		
		ArrayList<Page> fs=TheApp.getApp().setting.pages;
		// Cloning each Page keeps the saved settings unchanged until OnOKClick or onItemClick
		// copies the list back.
		for(Page f:fs) pages.add(f.clone());
		adapter=new FolderListAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared first so repeated prepares never stack duplicate add items.
		menu.clear();
		menu.add(0,100,0,R.string.folderlist_add ).setIcon(android.R.drawable.ic_menu_add);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // 100 is the id given to the add item in onPrepareOptionsMenu.
        if(item.getItemId()==100){
        	final  Dialog dlg = new Dialog(this);  
        	dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dlg.setContentView(R.layout.dialog_edit);  

        	TextView tv=(TextView)dlg.findViewById(R.id.dialog_edit_title);
        	tv.setText(R.string.folderlist_add);
        	final TextView ev=(TextView)dlg.findViewById(R.id.dialog_edit_text);
        	ev.setText("");
        	ev.requestFocus();
        	
        	dlg.findViewById(R.id.dialog_edit_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					TextView ev=(TextView)dlg.findViewById(R.id.dialog_edit_text);
					String text=ev.getText().toString();
					// An empty name shows a toast and returns early, so the dialog stays open for
					// another try.
					if(text.length()==0){
						Helper.toastMessage(PageListActivity.this,R.string.dialog_edit_error_null);
						return ;
					}
					// The name must not exactly match any existing page name; the check is
					// case-sensitive, so "Work" and "work" can coexist.
					for(int i=0;i<pages.size();i++){
						Page f=pages.get(i);
						if(f.name.equals(text)){
							Helper.toastMessage(PageListActivity.this,R.string.folderlist_name_exist);
							return ;
						}
					}

					// The new page is appended, so it appears at the bottom of the list.
					Page f=new Page(text,0);
					pages.add(f);
					
					adapter.notifyDataSetChanged();
					setModified(true);
					dlg.dismiss();
				}
			});
        	dlg.findViewById(R.id.dialog_edit_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});        	
        	dlg.show();       	
        	
        }		
        return super.onOptionsItemSelected(item);
	}
		
	@Override//when click an item
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(canSelect){
			
			// Pending edits are saved before the result is returned, so the returned index refers
			// to the list order that is now stored in the settings.
			if(getModified()){
				TheApp app=TheApp.getApp();
				app.setting.pages.clear();
				app.setting.pages.addAll(pages);
				app.saveSetting();
				setModified(false);
			}
			
			Intent intent = new Intent();
			Bundle b=new Bundle();
			// The position is an index into `pages`, which after the commit matches
			// app.setting.pages.
			b.putInt("selectedIndex", position);
			intent.putExtras(b);
			setResult(RESULT_OK,intent);
			finish();
		}
	}





	private int curSelected;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Kept in a field because the dialog's listener runs later and reads it; for the dialogs
		// in ruleAction it equals pos.
		curSelected=position;
		String[] strs = getResources().getStringArray(R.array.array_folderlist_menu);
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(strs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The item is an index into array_folderlist_menu; ruleAction treats 0..4 as
				// modify, icon, delete, move up and move down.
				ruleAction(curSelected,item);
			}
			
		}).create();
		
		dialog.show();
		return true;
	}
	
	private void ruleAction(int pos,int item){
		if(item==0){//Modify
        	final  Dialog dlg = new Dialog(this);  
        	dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dlg.setContentView(R.layout.dialog_edit);  

        	TextView tv=(TextView)dlg.findViewById(R.id.dialog_edit_title);
        	tv.setText(R.string.folderlist_modify);
        	final TextView ev=(TextView)dlg.findViewById(R.id.dialog_edit_text);
        	// The field is prefilled with the current name so the user edits it rather than
        	// retyping it.
        	ev.setText(pages.get(pos).name);
        	ev.requestFocus();
        	
        	dlg.findViewById(R.id.dialog_edit_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					TextView ev=(TextView)dlg.findViewById(R.id.dialog_edit_text);
					String text=ev.getText().toString();
					if(text.length()==0){
						Helper.toastMessage(PageListActivity.this,R.string.dialog_edit_error_null);
						return ;
					}
					for(int i=0;i<pages.size();i++){
						Page f=pages.get(i);
						// Skipping the row being edited lets the user confirm an unchanged name
						// without hitting the duplicate-name error.
						if(i==curSelected) continue;//It's same as selected, so go on
						if(f.name.equals(text)){
							Helper.toastMessage(PageListActivity.this,R.string.folderlist_name_exist);
							return ;
						}
					}
					pages.get(curSelected).name=text;
					adapter.notifyDataSetChanged();
					setModified(true);
					dlg.dismiss();
				}
			});
        	dlg.findViewById(R.id.dialog_edit_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});        	
        	dlg.show();       	
        	
		}else if(item==1){//select icon
			// Seeding selectedIcon with the current value means pressing OK without a tap keeps
			// the existing icon.
			int cur=pages.get(curSelected).imageSort;
			selectedIcon=cur;
			LayoutInflater factory = LayoutInflater.from(this);
            final View iconView = factory.inflate(R.layout.icon_select, null);
            AlertDialog dialog = new AlertDialog.Builder(PageListActivity.this)
                    .setView(iconView)
                    .setTitle(R.string.folderlist_selecticon)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	Page page=pages.get(curSelected);
                    		page.imageSort=selectedIcon;
                    		adapter.notifyDataSetChanged();
                    		setModified(true);

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
           
            final GridView gv=(GridView)iconView.findViewById(R.id.icon_select_gridview);
            final ImageView curImageView=(ImageView)iconView.findViewById(R.id.icon_select_selectedimage);
            final TextView curTextView=(TextView)iconView.findViewById(R.id.icon_select_selectedtext);
            
            // The preview starts with the page's current image, taken from the same table the list
            // rows use.
            curImageView.setImageDrawable(getResources().getDrawable(MainAct.pageImages[cur]));

    		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
    		// One grid cell per MainAct.pageImages entry, in order, so a grid position equals the
    		// imageSort value it selects.
    		for(int i=0;i<MainAct.pageImages.length;i++){
    			HashMap<String, Object> map = new HashMap<String, Object>();
    			map.put("ItemImage",MainAct.pageImages[i]);
    			map.put("ItemText","");
    			lstImageItem.add(map);
    		}
    		SimpleAdapter saImageItems = new SimpleAdapter(this, //Context
    				lstImageItem,//array
    				R.layout.icon_select_item,//layout id
    				new String[] {"ItemImage","ItemText"}, //array key
    				new int[] {R.id.icon_select_image,R.id.icon_select_text});
    		gv.setAdapter(saImageItems);
    		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				selectedIcon=position;
    				// Tapping the first cell clears the preview instead of showing pageImages[0];
    				// every other cell shows its image.
    				curImageView.setImageDrawable(position==0?null:getResources().getDrawable(MainAct.pageImages[position]));
    				curTextView.setText("");
    				setModified(true);
    			}
    		}
    	);       
            dialog.show();
            
		}else if(item==2){//Delete	
			AlertDialog dialog =new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_warning)
			.setMessage(R.string.folderlist_delete_warning)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int whichButton) {
					Page f=pages.get(curSelected);
					// The last remaining page can't be deleted, so the list never becomes empty.
					if(pages.size()==1){
						Helper.toastMessage(PageListActivity.this,R.string.folderlist_delete_thelast);
						return;
					}
					// Deletion is refused while any timer in TheApp.timers has a pageId equal to
					// this page's id.
					for (BaseTimer bt : TheApp.getApp().timers) {
						if(bt.pageId==f.id){
							Helper.toastMessage(PageListActivity.this,R.string.folderlist_delete_existtimer);
							return;
						}
					}
					
					// Removal is by index, so later pages shift up by one.
					pages.remove(curSelected);
					adapter.notifyDataSetChanged();
					setModified(true);
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.create();
			dialog.show();
        	
		}else if(item==3){//Move Up
            // Moving up wraps around: with 3 pages, pos 0 is removed and appended at index 2,
            // while pos 2 is reinserted at index 1.
            if (pos>=0 && pos<pages.size()){
            	Page f=pages.remove(pos);
            	if(pos==0) pages.add(f);//The first move to last
            	else pages.add(pos-1, f);
            	
            	adapter.notifyDataSetChanged();
            	setModified(true);
            }
		
		}else if(item==4){//Move Down
			if(pos>=0 && pos<pages.size()){
				// Moving down wraps around: the last page goes to index 0; otherwise, with 3
				// pages, pos 1 is removed and reinserted at index 2.
				if (pos==pages.size()-1){//The last move to first
					Page f=pages.remove(pos);
					pages.add(0,f);
				}else{
					Page f=pages.remove(pos);
	            	pages.add(pos+1,f);
				}

            	adapter.notifyDataSetChanged();
            	setModified(true);
        	}
		}		
	}





    public class FolderListAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private TheApp app;

        public FolderListAdapter(Context context) {
            this.context= context;
            inflater = LayoutInflater.from(context);
            app=TheApp.getApp();
        }

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object getItem(int location) {
	        // Returns the position itself rather than the Page; callers get the page through
	        // `pages`.
	        return location;
		}

		@Override
		public long getItemId(int location) {
	        return location;
		}

		@Override
		public View getView(int location, View view, ViewGroup parent) {

	        // A new row is inflated on every call and the recycled view is ignored.
	        View view1 = inflater.inflate(R.layout.phase_list_item, null);
	        Page p = pages.get(location);
	        TextView title=(TextView)view1.findViewById(R.id.folder_list_item_title);
	        title.setText(p.name);
	        ImageView image=(ImageView)view1.findViewById(R.id.folder_list_item_image);
	        // imageSort indexes MainAct.pageImages directly, so it must stay within that array's
	        // bounds.
	        image.setImageResource(MainAct.pageImages[p.imageSort]);
		    return view1;
		}
	}

	@Override
	protected void OnOKClick(Intent intent) {
		// The settings list is cleared, then refilled with the working objects in their current
		// order, then persisted; setModified(false) stops a second save.
		if(getModified()){
			TheApp app=TheApp.getApp();
			app.setting.pages.clear();
			app.setting.pages.addAll(pages);
			app.saveSetting();
			
			setModified(false);
		}
		// The base class still handles OK after any commit.
		super.OnOKClick(intent);
	}
}

/*
 * Base activity for settings screens. onCreate picks one of three layouts by viewType and wires
 * the OK and Cancel buttons. setSettingView then inflates a layout whose direct children are
 * SettingItemView rows, either placing it inside the root container or showing its children one
 * per row through ListAdapter. A click on an item reaches OnSettingItemClick, which opens a text,
 * list or ringtone dialog according to the item's dialog_action, and any accepted value calls
 * OnItemClickAndReturn and marks the screen modified. OK, Cancel and the back key call the
 * OnOKClick or OnCancelClick hooks, which can clear canExit to keep the screen open.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Base settings screen. A subclass must set viewType and isNeedConfirmButtons before
 * super.onCreate, which reads them. It then calls setSettingView and overrides the On... hooks.
 */
public class SettingActivity extends Activity implements SettingItemView.OnSettingItemClickListener {

	/**
	 * The inflated settings layout. Every item helper below looks its view up here by id, so they
	 * need setSettingView to have run first; until then this is null.
	 */
	private ViewGroup viewGroup;
	private ListView listView;
	private ListAdapter adapter;
	/**
	 * Container for view types 0 and 1; stays null in list mode.
	 */
	private ViewGroup rootView;
	/**
	 * Set when a text or list dialog accepts a value; onKeyDown reads it to decide how the back
	 * key behaves.
	 */
	private boolean isModified = false;
	public boolean isWarningSaveWhenBack = false;//是否在返回时提示未保存，默认为false
	public boolean isNeedConfirmButtons = true;	//是否需要确认和取消按钮
	public int viewType = 0;//0=ScrollView，1=LinearLayout，2=ListView
	
	//decide when leave activity
	public boolean canExit = false;
	
	/**
	 * State captured by one dropdown's click listener. value holds the current selection as text:
	 * the row index for single-choice dropdowns, or the TimerRule format string for multi-choice
	 * ones. Resource ids that don't apply are -1.
	 */
	private class dropdownParmObj{
		public String[] values = null;
		public int edtResId, dlgTitleResId, arrayDesResId, arrayResId;
		public String value;
		public OnDropdownListener listener;
		public dropdownParmObj(int edtResId, int dlgTitleResId, int arrayResId, int arrayDesResId, String value, OnDropdownListener listener)
		{
			this.edtResId = edtResId;
			this.dlgTitleResId = dlgTitleResId;
			this.arrayDesResId = arrayDesResId;
			this.arrayResId = arrayResId;
			this.value = value;
			this.listener = listener;
		}
	}
	
	/**
	 * value is an index into values and also sets the initial text, so an index outside the array
	 * throws. Each pick stores the index, calls DropdownSelected and shows the picked label.
	 * Cancel changes nothing.
	 */
	public void setDropdown(int edtResId, int dlgTitleResId, String[] values, int value, OnDropdownListener listener)
	{
		final dropdownParmObj obj = new dropdownParmObj(edtResId, dlgTitleResId, -1, -1, String.valueOf(value), listener);
		obj.values = values;
		EditText edit = (EditText)findViewById(edtResId);
		edit.setText(values[value]);
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
				.setTitle(obj.dlgTitleResId)
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				// 当按下某一个选项时激发该事件，事件响应代码写在onClick()方法中
				}).setSingleChoiceItems(obj.values, Integer.parseInt(obj.value),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Stored so that the next open preselects the same row through
								// Integer.parseInt.
								obj.value = String.valueOf(which);
								obj.listener.DropdownSelected(obj.edtResId, which);
								EditText edit = (EditText)findViewById(obj.edtResId);
								edit.setText(obj.values[which]);
								dialog.dismiss();
							}
				}).create();
				dialog.show();
			}
		});
	}
	

	
	/**
	 * Works like the array version, but reads the labels from a string-array resource. The array
	 * is read again on each open and each pick, so labels follow the current locale resources.
	 */
	public void setDropdown(int edtResId, int dlgTitleResId, int arrayResId, int value, OnDropdownListener listener)
	{
		final dropdownParmObj obj = new dropdownParmObj(edtResId, dlgTitleResId, arrayResId, -1, String.valueOf(value), listener);
		//set default value
		EditText edit = (EditText)findViewById(edtResId);
		
		String[] desStrs = getResources().getStringArray(arrayResId);
		edit.setText(desStrs[value]);
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] strs = getResources().getStringArray(obj.arrayResId);
				AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
								.setTitle(obj.dlgTitleResId)
								.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								// 当按下某一个选项时激发该事件，事件响应代码写在onClick()方法中
								}).setSingleChoiceItems(strs, Integer.parseInt(obj.value),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												obj.value = String.valueOf(which);
												obj.listener.DropdownSelected(obj.edtResId, which);
												EditText edit = (EditText)findViewById(obj.edtResId);
												String[] desStrs = getResources().getStringArray(obj.arrayResId);
												edit.setText(desStrs[which]);
												dialog.dismiss();
											}
								}).create();
								dialog.show();
			}
		});
	}
	
	//multiselect dropdown
	public interface OnDropdownListener{
		/**
		 * Single-choice dropdowns call DropdownSelected with the row index; multi-choice ones call
		 * MDropdownSelected with the format string and its display text. An implementer must
		 * provide both methods.
		 */
		public void MDropdownSelected(int edtResId, String values, String displayValues);
		public void DropdownSelected(int edtResId, int value);
	}
	
	/**
	 * arrayResId supplies the labels shown in the dialog, and arrayDesResId the labels used for
	 * the field's text. value is a TimerRule format string that is decoded into check marks on
	 * each open. Toggling only changes the local array; OK encodes it, notifies the listener,
	 * stores it and updates the text.
	 */
	public void setMDropdown(int edtResId, int dlgTitleResId, int arrayResId, int arrayDesResId, String value, OnDropdownListener listener)
	{
		final dropdownParmObj obj = new dropdownParmObj(edtResId, dlgTitleResId, arrayResId, arrayDesResId, value, listener);
		
		//set default value
		EditText edit = (EditText)findViewById(edtResId);
		String[] desStrs = getResources().getStringArray(arrayDesResId);
		edit.setText(TimerRule.getFormatDesString(desStrs, value));
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] strs = getResources().getStringArray(obj.arrayResId);
				// Rebuilt on every click from obj.value, so toggles made before Cancel don't carry
				// over to the next open.
				final boolean[] sels = new boolean[strs.length];
				
				//解析设置值
				TimerRule.setBoolArray(obj.value, sels);
				
				final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
					.setTitle(obj.dlgTitleResId)
					.setMultiChoiceItems(strs, sels,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									sels[which] = isChecked;
								}
					}).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// With no listener, OK leaves both obj.value and the field text
							// unchanged.
							if (obj.listener != null) {
								String[] desStrs = getResources().getStringArray(obj.arrayDesResId);
								
								String value = TimerRule.getFormatString(sels);
								String desvalue  = TimerRule.getFormatDesString(desStrs, value);
								
								obj.listener.MDropdownSelected(obj.edtResId, value, desvalue);
								obj.value = value;
								//change self display
								EditText edit = (EditText)findViewById(obj.edtResId);
								edit.setText(desvalue);
							}
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
				dialog.show();
			}
		});
	}
	
	/**
	 * View type 0 uses the scroll layout, 1 the linear layout and 2 the list layout. In list mode
	 * a row click reads the row's tag, which ListAdapter sets only on item rows, so group-bar rows
	 * are ignored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(viewType == 0)
		{
			setContentView(R.layout.setting_base);
			rootView = (ViewGroup) findViewById(R.id.setting_base_scrollview);
		}
		else if(viewType == 1)
		{
			setContentView(R.layout.setting_base1);
			rootView = (ViewGroup) findViewById(R.id.setting_base_linearview);
		}
		else if(viewType == 2)
		{
			setContentView(R.layout.setting_base2);
			listView = (ListView)findViewById(R.id.setting_base_listview);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object tag = view.getTag();
					if(tag != null && tag instanceof SettingItemView)
					{
						SettingItemView sv = (SettingItemView)tag;
						OnSettingItemClick(sv);
					}
				}
			});
		}
		
		InitOKCancel();
	}
	
	//call after and at last of setContentView
	public void setSettingView(int xmlLayoutResId)
	{
		// For types 0 and 1 the inflated layout replaces whatever rootView held. Only direct
		// children that are SettingItemView get this activity as their listener; items nested in
		// other groups do not. In type 2 the layout stays detached: items stop handling their own
		// clicks and the ListView row click reaches OnSettingItemClick instead.
		viewGroup = (ViewGroup)LayoutInflater.from(this).inflate(xmlLayoutResId, null);
		if(viewType == 0 || viewType == 1)
		{
			viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			
			rootView.removeAllViews();
			rootView.addView(viewGroup);
			
			int n = viewGroup.getChildCount();
			for(int i = 0;i < n;i++){
				View v = viewGroup.getChildAt(i);
				if(v instanceof SettingItemView){
					SettingItemView iv = (SettingItemView) v;
					iv.setOnSettingItemClickListener(this);
				}
			}
			
			viewGroup.requestFocus();
			}
		else if(viewType == 2)
			{
				int n = viewGroup.getChildCount();
				for(int i = 0;i < n;i++){
					View v = viewGroup.getChildAt(i);
					if(v instanceof SettingItemView){
						SettingItemView iv = (SettingItemView) v;
						iv.isListenerSelfClick = false;
					}
				}
			adapter = new ListAdapter(this);
			listView.setAdapter(adapter);
			}
	}
	
	
	
	/**
	 * In list mode the adapter is told to refresh so the rows are rebuilt with the new visibility.
	 */
	public void setItemVisible(int resViewId, boolean visible)
	{
		SettingItemView setsv = (SettingItemView)viewGroup.findViewById(resViewId);
		setsv.setVisible(visible);
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	public boolean getItemVisible(int resViewId)
	{
		SettingItemView setsv = (SettingItemView)viewGroup.findViewById(resViewId);
		return setsv.getVisible();
	}
	
	public String getItemValue(int resViewId)
	{
		SettingItemView setsv = (SettingItemView)viewGroup.findViewById(resViewId);
		return setsv.getValue();
	}
	
	public void SetItemTitle(int resViewId, String title)
	{
		SettingItemView setsv = (SettingItemView)viewGroup.findViewById(resViewId);
		setsv.setTitle(title);
	}
	
	public void SetItemDemo(int resViewId, String demo)
	{
		SettingItemView setsv = (SettingItemView)viewGroup.findViewById(resViewId);
		setsv.setDemo(demo);
	}
	
	/**
	 * Sets the value and then picks the summary text by dialog_action. Action 0 shows the value
	 * itself; action 1 finds the value in listValues and shows the name at the same index. For
	 * example, with values "0|1|2", names "Off|Low|High" and value "1", the summary becomes "Low".
	 * If nothing matches, or the action is another one, the summary is left as it was.
	 */
	public void SetItemValue(int resViewId, String value)
	{
		SettingItemView setsv = (SettingItemView)viewGroup.findViewById(resViewId);
		setsv.setValue(value);
		if(value!=null){
			switch(setsv.dialog_action)
			{
			case 0:
				setsv.setDemo(value);
				break;
			case 1:
				if(setsv.listNames!=null && setsv.listValues!=null){
					String[] values = setsv.listValues.split("\\|");
					String[] names = setsv.listNames.split("\\|");
					if(values!=null){
						for(int k=0;k<values.length;k++){
							if(values[k].equals(value))
							{
								setsv.setDemo(names[k]);
								break;
							}
						
						}
					}	
				}	                
				break;
		}	
		}
		
	}
	
	/**
	 * Sets both fields directly, with no lookup in the item's lists.
	 */
	public void SetItemDemoAndValue(int resViewId, String demo, String value)
	{
		SettingItemView setsv = (SettingItemView)viewGroup.findViewById(resViewId);
		setsv.setDemo(demo);
		setsv.setValue(value);
	}
	
	public SettingItemView getItem(int resViewId)
	{
		return (SettingItemView)viewGroup.findViewById(resViewId);
	}
	
	/**
	 * Without confirm buttons the bottom bar is collapsed to zero height rather than removed. With
	 * them, each button sets canExit, calls its hook, and only if canExit is still true sets the
	 * result with the hook-filled intent and finishes.
	 */
	private void InitOKCancel() {
		if(isNeedConfirmButtons == false)
		{
			View viewBtn = findViewById(R.id.bottomLayout01);
			viewBtn.getLayoutParams().height=0;
		}
		else
		{
			View viewOK = findViewById(R.id.dialog_noti_ok);
			viewOK.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						canExit = true;
						Intent intent = new Intent();
						OnOKClick(intent);
						if(canExit)
						{
							setResult(RESULT_OK, intent);
							finish();
						}
						
					}
				});
			View viewCancel = findViewById(R.id.dialog_noti_cancel);
			viewCancel.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							canExit = true;
							Intent intent = new Intent();
							OnCancelClick(intent);
							if(canExit)
							{
								setResult(RESULT_CANCELED, intent);
								finish();
							}
						}
					});
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mScreenHeight = dm.heightPixels;
			int mScreenWidth = dm.widthPixels;
		}	
	}

	
	//OnSettingItemClick call by SettingItemView listener
	@Override
	public void SettingItemClick(SettingItemView vv)
	{	
		OnSettingItemClick(vv);
	}
	
	/**
	 * Hidden items ignore clicks. The item's dialog_action picks the editor: 0 a text dialog, 1 a
	 * single-choice list, 3 the system ringtone picker; any other value does nothing.
	 */
	protected void OnSettingItemClick(SettingItemView vv) {
		SettingItemView v = vv;
		if (v.getVisible() == false) {
			return;
		}

		switch (v.dialog_action) {
		case 0: //input dialog
			final Dialog dlg = new Dialog(this);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.dialog_edit);
			final boolean canNull = v.editNullable;
			final SettingItemView itemView = v;

			dlg.setTitle(v.getTitle());
			TextView title = (TextView) dlg.findViewById(R.id.dialog_edit_title);
			title.setText(v.getTitle());
			TextView tv = (TextView) dlg.findViewById(R.id.dialog_edit_text);
			tv.setText(v.getValue());
			tv.requestFocus();

			dlg.findViewById(R.id.dialog_edit_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView tv = (TextView) dlg.findViewById(R.id.dialog_edit_text);
							String value = tv.getText().toString();
							// Empty text is refused only for items whose editNullable is false.
							// Text containing a vertical bar, dollar sign, backslash or single
							// quote is also refused with a toast, and the dialog stays open either
							// way.
							if (!canNull && value.length() == 0) {
								Helper.toastMessage(SettingActivity.this, R.string.dialog_edit_error_null);
							} 
							else if(value.contains("|") || value.contains("$") || value.contains("\\") || value.contains("'"))
							{
								Helper.toastMessage(SettingActivity.this, R.string.dialog_edit_error_invaid);
							}
							else
							{
								//value right
								itemView.setDemo(value);
								itemView.setValue(value);
								OnItemClickAndReturn(itemView);
								setModified(true);
								
								dlg.dismiss();
							}
						}
					});
			dlg.findViewById(R.id.dialog_edit_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
			
			dlg.show();
			break;
		case 1: //list dialog
			final SettingItemView itemView1 = v;
			// Names and values are both split on the vertical bar. The stored value is looked up
			// in the values list, or in the names list when there is no values list, to choose the
			// checked row; -1 checks none. For example, names "A|B", values "x|y" and value "y"
			// give row 1.
			final String[] strs = v.listNames == null ? null : v.listNames
					.split("\\|");
			final String[] values = v.listValues == null ? null
					: v.listValues.split("\\|");
			int posi = -1;
			String value = v.getValue();
			if (value != null) {
				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						if (values[i].equals(value)) {
							posi = i;
							break;
						}
					}
				} else if (strs != null) {
					for (int i = 0; i < strs.length; i++) {
						if (strs[i].equals(value)) {
							posi = i;
							break;
						}
					}
				}
			}

			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(v.getTitle())
			.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
			.setSingleChoiceItems(strs, posi,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int item) {
											if (values != null) {
												// When there is a values list, the stored value
												// comes from it; otherwise the stored value is the
												// name itself. The summary always shows the name.
												itemView1.setValue(values[item]);
											} else {
												itemView1.setValue(strs[item]);
											}
											itemView1.setDemo(strs[item]);
											
											OnItemClickAndReturn(itemView1);
											setModified(true);
											dialog.dismiss();
										}
							}).create();
			dialog.show();

			break;
		case 3: //ringtone picker
			// Opens the picker for notification sounds, preselecting the current value as a URI
			// when it is non-empty. The result returns with request code 3, which this class's
			// onActivityResult only passes to the superclass, so a subclass has to read the chosen
			// sound itself.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			String exval = v.getValue();
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,exval==null||exval.length()==0 ? null : Uri.parse(exval));
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
			startActivityForResult(intent, 3);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//覆盖此方法和OnOKClick，OnCancelClick决定是否留在界面。
	protected void OnItemClickAndReturn(SettingItemView v)
	{
		
	}
	
	//覆盖此方法决定是否可以离开
	protected void OnOKClick(Intent intent)
	{
		
	}
	
	/**
	 * Like OnOKClick, it can fill the intent and clear canExit to stay on the screen.
	 */
	protected void OnCancelClick(Intent intent)
	{
		
	}
	
	/**
	 * With confirm buttons, warnings on and changes pending, the back key asks first, and
	 * confirming finishes without setting a result. Without confirm buttons and with changes
	 * pending, back acts like OK: the hook runs, and if it keeps canExit the result is OK and the
	 * default back handling closes the activity; otherwise the key is consumed. All other cases
	 * use default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isNeedConfirmButtons && isWarningSaveWhenBack && getModified())
			{
				AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
				.setTitle(R.string.dialog_warning)
				.setMessage(R.string.dialog_nosavewarning)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
				dialog.show();
				return true;	//will not exectue onBackPressed
			}
			else if(!isNeedConfirmButtons && getModified())
			{
				canExit = true;
				Intent intent = new Intent();
				OnOKClick(intent);
				if(canExit)
				{
					setResult(RESULT_OK, intent);
				}
				else
				{
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setModified(boolean bv){
		isModified = bv;
	}
	
	public boolean getModified(){
		return isModified;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Shows each child of the inflated layout as one row, inflating a new row on every call
	 * instead of reusing convertView. An item and its row point at each other through tags, which
	 * is how row clicks find the item; TextView children become non-focusable group bars that copy
	 * the text.
	 */
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public ListAdapter(Context parent) {
			context = parent;
			inflater = LayoutInflater.from(parent);
		}

		@Override
		public int getCount() {
			return viewGroup == null ? 0 : viewGroup.getChildCount();
		}

		@Override
		public Object getItem(int location) {
			// Returns the position itself; rows are looked up by position in viewGroup, not
			// through this value.
			return location;
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			if (viewGroup == null)
				return null;
			View v = viewGroup.getChildAt(location);
			if (v instanceof SettingItemView) {
				convertView = inflater.inflate(R.layout.setting_base_item, null);
				v.setTag(convertView);
				convertView.setTag(v);
				convertView.setBackgroundResource(android.R.color.background_dark);
			} else if (v instanceof TextView) {
				convertView = inflater.inflate(R.layout.setting_base_groupbar, null);
				
				TextView tv = (TextView)convertView.findViewById(R.id.setting_base_groupbar);
				tv.setText(((TextView)v).getText());
				convertView.setFocusable(false);
			}
			
			if(v instanceof SettingItemView)
			{
				SettingItemView sv = (SettingItemView)v;
				sv.resetTagView();
			}
			
			return convertView;
		}

	}

}

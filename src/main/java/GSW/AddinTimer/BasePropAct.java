/*
 * Edits a timer's title, time of day and repeat rule, then writes the edited timer back into the
 * result intent. The timer arrives as a serialized string extra and is parsed into baseTimer.
 * Picker dialogs, checkboxes and the dropdown callbacks change baseTimer and its rule tr in place.
 * The visibility helpers show only the fields that apply to the current rule type. Two tabs switch
 * between a general panel and a custom panel, which setCustPanelView can fill. On OK, the fields
 * are checked for the rule type, typed numbers are parsed, a back rule is turned into its target
 * time, and the timer is serialized into the outgoing intent.
 */
package GSW.AddinTimer;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * As the OnDropdownListener for every setDropdown and setMDropdown call below, it receives each
 * selection through DropdownSelected or MDropdownSelected and stores it in tr or baseTimer.
 */
public class BasePropAct extends SettingActivity implements SettingActivity.OnDropdownListener{
	protected TabHost tabHost;
	protected BaseTimer baseTimer;
	protected TimerRule tr;
	protected EditText etTitle;
	protected TheApp app;
	
    /**
     * Copies each change of the title box into baseTimer.title, so OnOKClick checks the latest
     * text without reading the EditText. It is attached only after the initial setText, so filling
     * the box does not fire it.
     */
    private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			baseTimer.title=s.toString();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
    /**
     * True while setupTabs adds and selects tabs; while it is set, the tab-change listener ignores
     * tab events.
     */
    private boolean isResetTabs=false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so anything the parent's onCreate does with it
		// already sees 1.
		viewType=1;
		super.onCreate(savedInstanceState);
		
		setSettingView(R.layout.prop_base);
		app=TheApp.getApp();
		
		tabHost = (TabHost)findViewById(R.id.tabhost);
		tabHost.setup();
		setupTabs();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if(isResetTabs)
					return;
				// "tab1" shows the general panel; any other tab id shows the custom panel.
				resetScrollPanel(tabId.equals("tab1"));
			}
		});
		
		baseTimer=getIntentTimer(getIntent());
		
		// A missing extras bundle makes getIntentTimer return null. The early return stops the
		// rest of onCreate from dereferencing the null timer after finish().
		if(baseTimer==null){
			Helper.toastMessage(this, "no timer intent!!");
			finish();
			return;
		}
		
		tr=baseTimer.timerRule;
		
		// A "back" rule stores the target time; show the base time it counts back from
		if(tr.type==5){
			// For example, a stored target of 10:30 with b_mins 45 is shown as a base of 09:45.
			// OnOKClick adds b_mins back when saving.
			DateTime dt=new DateTime(tr.b_year,tr.b_month,tr.b_day,baseTimer.hour,baseTimer.minute,0);
			dt=dt.addMins(tr.b_mins*-1);
			tr.b_year=dt.year;
			tr.b_month=dt.month;
			tr.b_day=dt.day;
			baseTimer.hour=dt.hour;
			baseTimer.minute=dt.min;
		}
		
		// Starts on the general panel, matching tab 0 selected in setupTabs.
		resetScrollPanel(true);
		
		etTitle=(EditText)findViewById(R.id.prop_title);
		etTitle.setText(baseTimer.title);
		etTitle.addTextChangedListener(watcher);
		
		EditText time=(EditText)findViewById(R.id.prop_time);
		// Pads hour and minute to two digits, so 9 and 5 show as "09:05".
		time.setText(String.format("%02d:%02d", baseTimer.hour,baseTimer.minute));
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a 24-hour picker (the true argument) seeded with the current time. The
				// callback updates baseTimer and rewrites the box.
				new TimePickerDialog(BasePropAct.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						baseTimer.hour = hourOfDay;
						baseTimer.minute = minute;
						EditText time = (EditText) findViewById(R.id.prop_time);
						time.setText(String.format("%02d:%02d", baseTimer.hour,baseTimer.minute));
					}
				}, baseTimer.hour, baseTimer.minute, true).show();
			}
		});
		
		// Shows the panel for the loaded tr.type before the dropdowns are built.
		resetPanel();
		
		setDropdown(R.id.prop_timerule_style, R.string.prop_timerule_group_style, R.array.array_timerrule_type, tr.type, this);
		
		// The multi-select takes the w_days format string as its current selection. A new
		// selection comes back through MDropdownSelected as a new format string.
		setMDropdown(R.id.prop_timerule_days, R.string.prop_timerule_days, R.array.array_timerrule_week_days,R.array.array_timerrule_week_days_des, tr.w_days,this);
			
		EditText date=(EditText)findViewById(R.id.prop_timerule_once);
		// Rule months are stored 1-based and passed as year, month, day to the dateformat
		// resource.
		date.setText(String.format(getResources().getString(R.string.dateformat), tr.o_year,tr.o_month,tr.o_day));
		date.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				new DatePickerDialog(BasePropAct.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						tr.o_year=year;
						// DatePickerDialog months are 0-based, so 1 is added on save and
						// subtracted when the dialog opens. Picking March gives monthOfYear 2,
						// which is stored as 3.
						tr.o_month=monthOfYear+1;
						tr.o_day=dayOfMonth;
						
						EditText date=(EditText)findViewById(R.id.prop_timerule_once);
						date.setText(String.format(getResources().getString(R.string.dateformat), tr.o_year,tr.o_month,tr.o_day));
					}
				},tr.o_year,tr.o_month-1,tr.o_day).show();
			}
		});
		
		// Sets the panels for the loaded b_fromnow before the checkbox shows it. Each later toggle
		// re-runs the same check.
		resetBackFromnowPanel();
		CheckBox fromnow=(CheckBox)findViewById(R.id.prop_timerule_back_fromnow);
		fromnow.setChecked(tr.b_fromnow==1);
		fromnow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tr.b_fromnow=isChecked?1:0;
				resetBackFromnowPanel();
			}
		});
		
		EditText date1=(EditText)findViewById(R.id.prop_timerule_back_date);
		date1.setText(String.format(getResources().getString(R.string.dateformat), tr.b_year,tr.b_month,tr.b_day));
		date1.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				new DatePickerDialog(BasePropAct.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						tr.b_year=year;
						tr.b_month=monthOfYear+1;
						tr.b_day=dayOfMonth;
						
						EditText date=(EditText)findViewById(R.id.prop_timerule_back_date);
						date.setText(String.format(getResources().getString(R.string.dateformat), tr.b_year,tr.b_month,tr.b_day));
					}
				},tr.b_year,tr.b_month-1,tr.b_day).show();
			}
		});
		
		// The minutes and day-count boxes are only filled here. Their text is parsed into the rule
		// in OnOKClick, so edits do not reach tr before OK.
		EditText backmins=(EditText)findViewById(R.id.prop_timerule_back_mins);		
		backmins.setText(String.valueOf(tr.b_mins));
		
		EditText every_day=(EditText)findViewById(R.id.prop_timerule_every_day);		
		every_day.setText(String.valueOf(tr.e_days));
		
		setMDropdown(R.id.prop_timerule_every_ex, R.string.prop_timerule_every_ex, R.array.array_timerrule_month_days, R.array.array_timerrule_month_days, tr.e_exstr,this);
		
		EditText start=(EditText)findViewById(R.id.prop_timerule_every_start);
		start.setText(String.format(getResources().getString(R.string.dateformat), tr.e_year,tr.e_month,tr.e_day));
		start.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				new DatePickerDialog(BasePropAct.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						tr.e_year=year;
						tr.e_month=monthOfYear+1;
						tr.e_day=dayOfMonth;
						
						EditText start=(EditText)findViewById(R.id.prop_timerule_every_start);
						start.setText(String.format(getResources().getString(R.string.dateformat), tr.e_year,tr.e_month,tr.e_day));
					}
				},tr.e_year,tr.e_month-1,tr.e_day).show();
			}
		});
		
		// y_month and y_day are 1-based while dropdown indexes are 0-based. A y_day of 15 selects
		// index 14, and DropdownSelected adds the 1 back.
		setDropdown(R.id.prop_timerule_year_month, R.string.prop_timerule_year_month, R.array.array_timerrule_chmonths, tr.y_month-1,this);
		setDropdown(R.id.prop_timerule_year_day, R.string.prop_timerule_year_day, R.array.array_timerrule_chmonth_days, tr.y_day-1,this);
		
		CheckBox cb=(CheckBox)findViewById(R.id.prop_timerule_year_leap);
		cb.setChecked((tr.y_includeLeap==1));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				tr.y_includeLeap=isChecked?1:0;
			}
		});
		
		resetMonthTypePanel();
		setMDropdown(R.id.prop_timerule_month_months, R.string.prop_timerule_month_months, R.array.array_timerrule_months, R.array.array_timerrule_months_des, tr.m_months,this);
		setDropdown(R.id.prop_timerule_month_type, R.string.prop_timerule_month_type, R.array.array_timerrule_month_type, tr.m_type,this);
		setMDropdown(R.id.prop_timerule_month_day, R.string.prop_timerule_month_day, R.array.array_timerrule_month_days, R.array.array_timerrule_month_days, tr.m_days, this);
		setMDropdown(R.id.prop_timerule_month_week,R.string.prop_timerule_month_week, R.array.array_timerrule_month_weeks,R.array.array_timerrule_month_weeks, tr.m_weeks, this);
		setMDropdown(R.id.prop_timerule_month_wday,R.string.prop_timerule_month_wday, R.array.array_timerrule_week_days,R.array.array_timerrule_week_days_des, tr.m_wdays, this);
		
		// These timer fields are used directly as dropdown indexes and are stored back unchanged.
		setDropdown(R.id.prop_other_acttip, R.string.prop_other_acttip, R.array.prop_other_acttip,baseTimer.isTipActionDialog, this);
		setDropdown(R.id.prop_other_canshowwidget, R.string.prop_other_canshowwidget, R.array.prop_other_canshowwidget,baseTimer.canShowInWidget, this);
	}
	
	 /**
	  * Both tabs point at the same content view. The panel switch happens in resetScrollPanel
	  * instead. Each indicator is left as an empty string, and the icon-and-title view from
	  * composeLayout is added into the tab widget's child at the same index, which is cast to
	  * RelativeLayout.
	  */
	 private void setupTabs() {
    	isResetTabs=true;
    	
        TabWidget tabWidget=tabHost.getTabWidget();
        
        tabHost.addTab(tabHost.newTabSpec("tab1")
                       .setIndicator("")
                       .setContent(R.id.widget_layout_content));
        RelativeLayout rl=(RelativeLayout) tabWidget.getChildAt(0);
        rl.addView(composeLayout(getResources().getString(R.string.prop_base_page_time),R.drawable.calendar));
        
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator("")
                .setContent(R.id.widget_layout_content));
        RelativeLayout rl1=(RelativeLayout) tabWidget.getChildAt(1);
        rl1.addView(composeLayout(getResources().getString(R.string.prop_base_page_param),R.drawable.settings));

        tabHost.setCurrentTab(0);
        tabHost.requestFocus();
        isResetTabs=false;
    }
	 
     /**
      * Hides both panels first, so exactly one of the general and custom panels is visible
      * afterwards.
      */
     private void resetScrollPanel(boolean isGeneral){
    	 View d=findViewById(R.id.prop_general_panel);
    	 View w=findViewById(R.id.prop_cust_panel);
    	 w.setVisibility(View.GONE);
    	 d.setVisibility(View.GONE);
    	 
    	 if(isGeneral)
    		 d.setVisibility(View.VISIBLE);
    	 else
    		 w.setVisibility(View.VISIBLE);
    	 
     }
    
	/**
	 * An m_type of 0 shows the day-of-month panel and 1 shows the week panel. Any other value
	 * leaves both hidden.
	 */
	private void resetMonthTypePanel(){   
		View d=findViewById(R.id.prop_timerule_month_day_panel);
		View w=findViewById(R.id.prop_timerule_month_week_panel);
		w.setVisibility(View.GONE);
		d.setVisibility(View.GONE);
		
		switch(tr.m_type){
		case 0:
			d.setVisibility(View.VISIBLE);
			break;
		case 1:
			w.setVisibility(View.VISIBLE);
			break;			
		}
	}
	
	/**
	 * Both the base-time panel and the back-date panel are hidden only when the rule is type 5
	 * with b_fromnow set. Every other combination, including non-back rule types, shows them.
	 */
	private void resetBackFromnowPanel(){
		View d=findViewById(R.id.prop_base_time_panel);
		View w=findViewById(R.id.prop_timerule_back_date_panel);
		d.setVisibility(tr.type==5 && tr.b_fromnow==1?View.GONE:View.VISIBLE);
		w.setVisibility(tr.type==5 && tr.b_fromnow==1?View.GONE:View.VISIBLE); 
	}
	
	
	/**
	 * Shows the one rule panel matching tr.type (0 week, 1 once, 2 day, 3 month, 4 year, 5 back).
	 * A type outside 0–5 shows none. The sub-panels are refreshed afterwards because their
	 * visibility also depends on tr.type.
	 */
	private void resetPanel(){
		View w=findViewById(R.id.prop_timerule_panel_week);
		View o=findViewById(R.id.prop_timerule_panel_once);
		View d=findViewById(R.id.prop_timerule_panel_day);
		View m=findViewById(R.id.prop_timerule_panel_month);
		View y=findViewById(R.id.prop_timerule_panel_year);
		View b=findViewById(R.id.prop_timerule_panel_back);
		
		w.setVisibility(View.GONE);
		o.setVisibility(View.GONE);
		d.setVisibility(View.GONE);
		m.setVisibility(View.GONE);
		y.setVisibility(View.GONE);
		b.setVisibility(View.GONE);
		
		switch(tr.type){
		case 0:
			w.setVisibility(View.VISIBLE);
			break;
		case 1:
			o.setVisibility(View.VISIBLE);
			break;
		case 2:
			d.setVisibility(View.VISIBLE);
			break;
		case 3:
			m.setVisibility(View.VISIBLE);
			break;
			
		case 4:
			y.setVisibility(View.VISIBLE);
			break;
			
		case 5:
			b.setVisibility(View.VISIBLE);
			break;

		}
		
		resetMonthTypePanel();
		resetBackFromnowPanel();
	}
	
    /**
     * Inflates the tab indicator layout with no parent, so the caller attaches the returned view
     * itself.
     */
    public View composeLayout(String title,int iconResId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tab_indicator, null);
        
        ImageView image = (ImageView) view.findViewById(R.id.tab_icon);
        TextView text=(TextView)view.findViewById(R.id.tab_title);
        
        image.setImageResource(iconResId);
        text.setText(title);
        
        return view;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Appends the inflated layout to the custom panel. Each call adds another child; nothing
	 * already there is removed.
	 */
	protected void setCustPanelView(int viewId){
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewGroup = inflater.inflate(viewId, null);
		ViewGroup p=(ViewGroup)findViewById(R.id.prop_cust_panel);
		p.addView(viewGroup);
	}
	
	/**
	 * Returns null when the intent has no extras. Otherwise it rebuilds the timer from the
	 * "timeString" extra through BaseTimer.createTimer.
	 */
	public static BaseTimer getIntentTimer(Intent intent){
		Bundle data = intent.getExtras();
		if(data==null)
			return null;
		return BaseTimer.createTimer( data.getString("timeString"));
	}
	
	/**
	 * The extras read on the first line are replaced by a new bundle holding only "timeString".
	 * putExtras then adds it to the intent's extras, overwriting any earlier "timeString".
	 */
	public static void setIntentTimer(BaseTimer timer,Intent intent){
		Bundle data = intent.getExtras();
		data=new Bundle();
		data.putString("timeString",timer.toTimerString());
		intent.putExtras(data);
	}
	
	// Sets the dialog's private mShowing flag so a button click can keep it open
	public static void setAlertDialogCanClose(DialogInterface dialog,boolean canClose){
		   try {
		       // The field is looked up on the dialog class's direct superclass. If that class
		       // lacks mShowing, or any reflection step throws, the exception is swallowed and the
		       // dialog is left unchanged.
		       Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
		       field.setAccessible(true);
		       field.set(dialog,canClose);    
		   } catch (Exception e) {
		   }	
	}

	/**
	 * Rejects null or empty text unless canNull is true, and rejects any text containing "|".
	 */
	public boolean isValidString(String str,boolean canNull){
		if(canNull==false && Helper.IsNullOrEmpty(str))
			return false;
		return str.indexOf("|")<0;
	}
	
	@Override
	protected void OnOKClick(Intent intent) {
		if(!isValidString(baseTimer.title,false)){
			Helper.toastMessage(this, R.string.prop_base_title_error);
			canExit=false;
			return;
		}
		
		
    	if(tr.type==0){
    		if(tr.w_days.length()==0){
    			Helper.toastMessage(this, R.string.prop_timerule_err);
    			canExit=false;
    			return;
    		}
    	}else if(tr.type==2){
    		// Parsing fails on empty or non-numeric text, and this takes the same error path as a
    		// bad rule.
    		try{
    			EditText every_day=(EditText)findViewById(R.id.prop_timerule_every_day);
    			tr.e_days=Integer.parseInt(every_day.getText().toString());
    		}catch(Exception e){
    			Helper.toastMessage(this, R.string.prop_timerule_err);
    			canExit=false;
    			return;
    		}
    		
    		// The number parses but must be at least one day, so 0 or a negative count is rejected
    		// with its own message.
    		if(tr.e_days<=0){
    			Helper.toastMessage(this, R.string.prop_timerule_edays_err);
    			canExit=false;
    			return;
    		}	
    	}else if(tr.type==3){
    		
    		if(tr.m_months.length()==0){
    			Helper.toastMessage(this, R.string.prop_timerule_err);
    			canExit=false;
    			return;
    		}
    		
    		// Day-of-month mode needs at least one day. Any other m_type needs both at least one
    		// week and at least one weekday.
    		if(tr.m_type==0){
    			if(tr.m_days.length()==0){
    				Helper.toastMessage(this, R.string.prop_timerule_err);
        			canExit=false;
        			return;
    			}
    		}else if(tr.m_weeks.length()==0 || tr.m_wdays.length()==0){
    			Helper.toastMessage(this, R.string.prop_timerule_err);
    			canExit=false;
    			return;
    		}
    		
    		
    	}else if(tr.type==5){  
    		try{
    			EditText backmins=(EditText)findViewById(R.id.prop_timerule_back_mins);
    			tr.b_mins=Integer.parseInt(backmins.getText().toString());
    		}catch(Exception e){
    			Helper.toastMessage(this, R.string.prop_timerule_back_err);
    			canExit=false;
    			return;
    		}
    		
    		// Zero or negative minutes are rejected, just like unparsable text.
    		if(tr.b_mins<=0){
    			Helper.toastMessage(this, R.string.prop_timerule_back_err);
    			canExit=false;
    			return;
    		}
    		
    		// The base is the current moment when b_fromnow is set, otherwise the edited date with
    		// baseTimer's hour and minute. The fields of time are then stored as the rule's target
    		// date and the timer's hour and minute. This is the form that onCreate converts back
    		// from.
    		DateTime time;
    		if(tr.b_fromnow==1)
    			time=DateTime.Now();
    		else
    			time=new DateTime(tr.b_year,tr.b_month,tr.b_day,baseTimer.hour,baseTimer.minute,0);
    		
    		time.addMins(tr.b_mins);
    		
    		tr.b_year=time.year;
    		tr.b_month=time.month;
    		tr.b_day=time.day;
    		
    		baseTimer.hour=time.hour;
    		baseTimer.minute=time.min;
    		
    		
    	}
		
		// The timer is serialized into the result intent only after every check has passed.
		setIntentTimer(baseTimer,intent);
		super.OnOKClick(intent);
	}

	@Override
	public void DropdownSelected(int edResId, int selected) {
		if(edResId==R.id.prop_timerule_style){
			tr.type=selected;
			resetPanel();
		}else if(edResId==R.id.prop_timerule_month_type){
			tr.m_type=selected;
			resetMonthTypePanel();
		}else if(edResId==R.id.prop_timerule_year_month){
			tr.y_month=selected+1;
		}else if(edResId==R.id.prop_timerule_year_day){
			tr.y_day=selected+1;
		}else if(edResId==R.id.prop_other_acttip){
			baseTimer.isTipActionDialog=selected;
		}else if(edResId==R.id.prop_other_canshowwidget){
			baseTimer.canShowInWidget=selected;
		}
		
	}

	@Override
	public void MDropdownSelected(int edResId, String formatStr,String formatDesStr) {
		if(edResId==R.id.prop_timerule_days)
			tr.w_days=formatStr;
		else if(edResId==R.id.prop_timerule_every_ex)
			tr.e_exstr=formatStr;
		else if(edResId==R.id.prop_timerule_month_months)
			tr.m_months=formatStr;
		else if(edResId==R.id.prop_timerule_month_day)
			tr.m_days=formatStr;
		else if(edResId==R.id.prop_timerule_month_week)
			tr.m_weeks=formatStr;
		else if(edResId==R.id.prop_timerule_month_wday)
			tr.m_wdays=formatStr;
	}
}

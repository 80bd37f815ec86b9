/*
 * Lets the user edit one TimerRule carried in an Intent and hands it back on OK. onCreate decodes
 * the rule from the timeType extra, shows only the panel that matches tr.type, and loads every
 * control from the rule's fields. Dropdown and multi-select changes come back through
 * DropdownSelected and MDropdownSelected, while the date pickers and the leap checkbox write into
 * tr directly. Nothing reaches the caller until OnOKClick checks the fields for the chosen type
 * and writes tr into the result intent. getIntentTimerRule and setIntentTimerRule are the static
 * pair that pass a rule in and read it back.
 */
package GSW.AddinTimer;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;

public class TimerRulePropAct extends SettingActivity implements SettingActivity.OnDropdownListener {
	/**
	 * The rule being edited; every listener changes this one instance. It is null only when the
	 * launching intent had no extras, and in that case the activity finishes at once.
	 */
	protected TimerRule tr;
	
    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the value is already in place while the base class's
    	// onCreate runs.
    	viewType = 0;
        super.onCreate(savedInstanceState);
        setSettingView(R.layout.prop_timerule);
        
        tr = getIntentTimerRule(getIntent());
        // A missing extras bundle gives null; the screen cannot work without a rule, so it reports
        // the problem and closes instead of touching tr below.
        if( tr == null ) {
            Helper.toastMessage(this, "no timerRule intent!!");
            finish();
            
        } else {
            // Must run after tr is loaded, because it picks the visible panel from tr.type.
            resetPanel();

        	setDropdown(R.id.prop_timerule_style, R.string.prop_timerule_group_style, R.array.array_timerrule_type, tr.type, this);
            setMDropdown(R.id.prop_timerule_days, R.string.prop_timerule_days, R.array.array_timerrule_week_days, R.array.array_timerrule_week_days_des, tr.w_days, this);
            // 수동날짜조정
            EditText date = (EditText)findViewById(R.id.prop_timerule_once);
        	// tr.o_month is stored 1-based, the same way the dateformat string displays it.
        	date.setText(String.format(getResources().getString(R.string.dateformat), tr.o_year, tr.o_month, tr.o_day));
            date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// DatePickerDialog months are 0-based while tr keeps 1-based months, so the
					// picker opens with o_month-1 and the callback adds 1 back. For example, a
					// stored month 3 opens the picker on index 2, and picking that same month
					// writes 3 again.
					new DatePickerDialog(TimerRulePropAct.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							tr.o_year = year;
							tr.o_month = monthOfYear+1;
							tr.o_day = dayOfMonth;
				            // The field is looked up again rather than captured, then refreshed so
				            // its text matches the new date.
				            EditText date = (EditText)findViewById(R.id.prop_timerule_once);
				        	date.setText(String.format(getResources().getString(R.string.dateformat), tr.o_year, tr.o_month, tr.o_day));
						}
					}, tr.o_year, tr.o_month-1, tr.o_day).show();
				}
			});
            
            // 매 n일
            EditText every_day = ((EditText)findViewById(R.id.prop_timerule_every_day));
            // This field has no listener; its text is parsed back into tr.e_days only in
            // OnOKClick.
            every_day.setText(String.valueOf(tr.e_days));
            
            // The same array is passed for both values and descriptions, so the stored string and
            // the shown description come from the same entries.
            setMDropdown(R.id.prop_timerule_every_ex, R.string.prop_timerule_every_ex, R.array.array_timerrule_month_days, R.array.array_timerrule_month_days, tr.e_exstr, this);
            
            EditText start = (EditText)findViewById(R.id.prop_timerule_every_start);
            start.setText(String.format(getResources().getString(R.string.dateformat), tr.e_year, tr.e_month, tr.e_day));
            start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same 0-based to 1-based month conversion as the single date, here applied to
					// the e_year/e_month/e_day fields.
					new DatePickerDialog(TimerRulePropAct.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							tr.e_year = year;
							tr.e_month = monthOfYear+1;
							tr.e_day = dayOfMonth;
				            EditText start = (EditText)findViewById(R.id.prop_timerule_every_start);
				            start.setText(String.format(getResources().getString(R.string.dateformat), tr.e_year, tr.e_month, tr.e_day));
						}
					}, tr.e_year, tr.e_month-1, tr.e_day).show();
				}
			});
            
            // 1년에 한번, 언제
            setDropdown(R.id.prop_timerule_year_month, R.string.prop_timerule_year_month, R.array.array_timerrule_chmonths, tr.y_month-1, this);
            // Year month and day are stored 1-based while dropdown indices start at 0, hence the
            // -1 here and the +1 in DropdownSelected; for example, y_day 31 selects index 30.
            setDropdown(R.id.prop_timerule_year_day, R.string.prop_timerule_year_day, R.array.array_timerrule_chmonth_days, tr.y_day-1, this);
            
            CheckBox cb = (CheckBox)findViewById(R.id.prop_timerule_year_leap);
            // y_includeLeap is an int flag: 1 when checked, 0 otherwise.
            cb.setChecked(tr.y_includeLeap==1);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					tr.y_includeLeap = isChecked?1:0;
				}
			});
            
            // Shows the day or week sub-panel for tr.m_type before the monthly dropdowns are set
            // up.
            resetMonthTypePanel();
            setMDropdown(R.id.prop_timerule_month_months, R.string.prop_timerule_month_months, R.array.array_timerrule_months, R.array.array_timerrule_months_des, tr.m_months, this);
            setDropdown(R.id.prop_timerule_month_type, R.string.prop_timerule_month_type, R.array.array_timerrule_month_type, tr.m_type, this);
            setMDropdown(R.id.prop_timerule_month_day, R.string.prop_timerule_month_day, R.array.array_timerrule_month_days, R.array.array_timerrule_month_days, tr.m_days, this);
            setMDropdown(R.id.prop_timerule_month_week, R.string.prop_timerule_month_week, R.array.array_timerrule_month_weeks, R.array.array_timerrule_month_weeks, tr.m_weeks, this);
            setMDropdown(R.id.prop_timerule_month_wday, R.string.prop_timerule_month_wday, R.array.array_timerrule_week_days, R.array.array_timerrule_week_days_des, tr.m_wdays, this);
        }
    }
    
    /**
     * Hides both sub-panels first, then shows the day sub-panel when m_type is 0 or the week
     * sub-panel when it is 1; any other value leaves neither visible.
     */
    private void resetMonthTypePanel() {
        View d = findViewById(R.id.prop_timerule_month_day_panel);
        View w = findViewById(R.id.prop_timerule_month_week_panel);
        w.setVisibility(View.GONE);
        d.setVisibility(View.GONE);
        switch( tr.m_type ){
        case 0: d.setVisibility(View.VISIBLE); break;
        case 1: w.setVisibility(View.VISIBLE); break;
        }
            
    }
    
    /**
     * Hides all five type panels, then shows one by tr.type: 0 week, 1 once, 2 day, 3 month, 4
     * year. An out-of-range type shows none. It ends by refreshing the month sub-panels so they
     * always match m_type when the monthly panel appears.
     */
    private void resetPanel() {
        View w = findViewById(R.id.prop_timerule_panel_week);
        View o = findViewById(R.id.prop_timerule_panel_once);
        View d = findViewById(R.id.prop_timerule_panel_day);
        View m = findViewById(R.id.prop_timerule_panel_month);
        View y = findViewById(R.id.prop_timerule_panel_year);
        w.setVisibility(View.GONE);
        o.setVisibility(View.GONE);
        d.setVisibility(View.GONE);
        m.setVisibility(View.GONE);
        y.setVisibility(View.GONE);

        switch( tr.type ){
        case 0: w.setVisibility(View.VISIBLE); break;
        case 1: o.setVisibility(View.VISIBLE); break;
        case 2: d.setVisibility(View.VISIBLE); break;
        case 3: m.setVisibility(View.VISIBLE); break;
        case 4: y.setVisibility(View.VISIBLE); break;
        }
        
        resetMonthTypePanel();
    }
    
    /**
     * Rebuilds a TimerRule from the timeType string extra. Returns null when the intent has no
     * extras at all, which onCreate treats as an error.
     */
    static public TimerRule getIntentTimerRule(Intent intent) {
        Bundle data = intent.getExtras();
        if(data == null) return null;
    	return new TimerRule(data.getString("timeType"));
    }

    /**
     * Serializes the rule with toTimerRuleString under the same timeType key that
     * getIntentTimerRule reads, so a rule survives the round trip. The fetched bundle is replaced
     * by a new one holding only that key, and putExtras merges it into the intent's extras.
     */
    static public void setIntentTimerRule(TimerRule timerRule, Intent intent) {
        Bundle data = intent.getExtras();
        data = new Bundle();
        data.putString("timeType", timerRule.toTimerRuleString());
        intent.putExtras(data);
    }    
    
    @Override
    protected void OnOKClick(Intent intent) {
        // Every failing check shows the same error toast, clears canExit and returns before the
        // rule is written or super.OnOKClick runs, so the screen stays open. A weekly rule needs
        // at least one day; types 1 and 4 have no checks.
        if( tr.type == 0 ) {
            if( tr.w_days.length()==0 ) {
                Helper.toastMessage(this, R.string.prop_timerule_err);
            	canExit = false;
            	return;
            }
        } else if( tr.type == 2 ) {
            // The every-n-days count is read from the text field only here; empty or non-numeric
            // text such as "3a" makes parseInt throw, which blocks the exit.
            EditText every_day = ((EditText)findViewById(R.id.prop_timerule_every_day));
        	try {
        		tr.e_days = Integer.parseInt(every_day.getText().toString());
        	} catch( Exception e ){
                Helper.toastMessage(this, R.string.prop_timerule_err);
            	canExit = false;
            	return;
        	}
        } else if( tr.type == 3 ) {
        	// A monthly rule needs at least one month, then either days (m_type 0) or both weeks
        	// and weekdays (any other m_type).
        	if( tr.m_months.length() == 0 ) {
                Helper.toastMessage(this, R.string.prop_timerule_err);
            	canExit = false;
            	return;
        	}
        	if( tr.m_type == 0 ) {
            	if( tr.m_days.length() == 0 ) {
                    Helper.toastMessage(this, R.string.prop_timerule_err);
                	canExit = false;
                	return;
            	}
        	}
        	else {
            	if( tr.m_weeks.length() == 0 ||
                    tr.m_wdays.length() == 0 ) {
                    Helper.toastMessage(this, R.string.prop_timerule_err);
                	canExit = false;
                	return;
            	}
        	}
        }
        // Reached only when the checks pass; the edited rule goes into the result intent before
        // the base class handles the OK.
        setIntentTimerRule(tr, intent);
        super.OnOKClick(intent);
    }

    /**
     * Single-choice dropdowns report a 0-based index. Style and month type also refresh which
     * panels are visible, while year month and day are shifted back to 1-based.
     */
    @Override
	public void DropdownSelected(int edResId, int selected) {
    	if( edResId == R.id.prop_timerule_style ) {
    		tr.type = selected;
    		resetPanel();
    	} else if( edResId == R.id.prop_timerule_month_type ) {
    		tr.m_type = selected;
    		resetMonthTypePanel();
    	} else if( edResId == R.id.prop_timerule_year_month ) {
    		tr.y_month = selected+1;
    	} else if( edResId == R.id.prop_timerule_year_day ) {
    		tr.y_day = selected+1;
    	}
	}

	/**
	 * Multi-select dropdowns deliver the selection as formatStr, and that is the string
	 * OnOKClick's length checks test, with empty meaning nothing chosen; formatDesStr is not
	 * stored.
	 */
	@Override
	public void MDropdownSelected(int edResId, String formatStr, String formatDesStr) {
		if( edResId == R.id.prop_timerule_days ) {
			tr.w_days = formatStr;
    	} else if( edResId == R.id.prop_timerule_every_ex ) {
    		tr.e_exstr = formatStr;
    	} else if( edResId == R.id.prop_timerule_month_months ) {
    		tr.m_months = formatStr;
    	} else if( edResId == R.id.prop_timerule_month_day ) {
    		tr.m_days = formatStr;
    	} else if( edResId == R.id.prop_timerule_month_week ) {
    		tr.m_weeks = formatStr;
    	} else if( edResId == R.id.prop_timerule_month_wday ) {
    		tr.m_wdays = formatStr;
        }
	}
}

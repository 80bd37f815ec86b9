/*
 * Edits an AlarmTimer's settings through dropdowns bound to its fields, and writes each user
 * selection straight back into that timer. The ring source is picked one of three ways, chosen by
 * ringType: the system ringtone picker, a music list from the media store shown in a dialog that
 * plays a preview of each track, or a folder browser activity. Results from the two launched
 * activities return through onActivityResult under request codes 3 and 4. Changes to the ring-time
 * option show or hide its sub-panels, and OK checks the demo text before the base class handles
 * it.
 */
package GSW.AddinTimer.Alarm;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.FolderListActivity;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;

public class AlarmPropAct extends BasePropAct {
    private AlarmTimer timer;
    private EditText etPath;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustPanelView(R.layout.prop_alarm);
		
		// The cast throws ClassCastException unless baseTimer is an AlarmTimer; timer is the same
		// object, so every edit below also changes baseTimer.
		timer = (AlarmTimer)baseTimer;
		
		setDropdown(R.id.prop_alarm_ringtime, R.string.prop_alarm_ringtime, R.array.prop_alarm_ringtime, timer.timeRing, this);
		setDropdown(R.id.prop_alarm_ringsort, R.string.prop_alarm_ringsort, R.array.prop_alarm_ringsort, timer.timeRingSort, this);
		setDropdown(R.id.prop_alarm_ringmode, R.string.prop_alarm_ringmode, R.array.prop_alarm_ringmode, timer.timeRingMode, this);
		setDropdown(R.id.prop_alarm_ringdelay, R.string.prop_alarm_ringdelay, R.array.prop_alarm_ringdelay, timer.timeRingDelay, this);
		setDropdown(R.id.prop_alarm_ringinterval, R.string.prop_alarm_ringinterval, R.array.prop_alarm_ringinterval, timer.timeRingInterval, this);
		setDropdown(R.id.prop_alarm_ring_type, R.string.prop_alarm_ring_type, R.array.prop_alarm_ring_type, timer.ringType, this);
		setDropdown(R.id.prop_alarm_ring_repeat, R.string.prop_alarm_ring_repeat, R.array.prop_alarm_ring_repeat, timer.ringRepeat, this);
		
		setDropdown(R.id.prop_alarm_ring_vol, R.string.prop_alarm_ring_vol, R.array.prop_alarm_ring_vol, timer.vol, this);
		setDropdown(R.id.prop_alarm_ring_volstep, R.string.prop_alarm_ring_volstep, R.array.prop_alarm_ring_volstep, timer.volStep, this);
		setDropdown(R.id.prop_alarm_forcespeaker, R.string.prop_alarm_forcespeaker, R.array.prop_alarm_forcespeaker, timer.isForceSpeaker, this);
		setDropdown(R.id.prop_alarm_vibrate, R.string.prop_alarm_vibrate, R.array.prop_alarm_vibrate, timer.vibrate, this);
		setDropdown(R.id.prop_alarm_snap_dur, R.string.prop_alarm_snap_dur, R.array.prop_alarm_snap_dur, timer.snap, this);
		setDropdown(R.id.prop_alarm_snap_repeat, R.string.prop_alarm_snap_repeat, R.array.prop_alarm_snap_repeat, timer.snapRepeat, this);

		setDropdown(R.id.prop_alarm_locktype, R.string.prop_alarm_locktype, R.array.prop_alarm_locktype, timer.lockType, this);
		setDropdown(R.id.prop_alarm_tipclose, R.string.prop_alarm_tipclose, R.array.prop_alarm_tipclose, timer.tipClose, this);
		setDropdown(R.id.prop_alarm_sensor_light, R.string.prop_alarm_sensor_light, R.array.prop_alarm_sensor_light, timer.sensorLight, this);
		setDropdown(R.id.prop_alarm_sensor_gravity, R.string.prop_alarm_sensor_gravity, R.array.prop_alarm_sensor_gravity, timer.sensorGravity, this);

		setDropdown(R.id.prop_alarm_answerproblem, R.string.prop_alarm_answerproblem, R.array.prop_alarm_answerproblem, timer.isAnswerProblem, this);
		
		// Sets the sub-panel visibility for the stored timeRing value before the user selects
		// anything.
		resetTimeRingView();
		
		EditText ed = (EditText)findViewById(R.id.prop_alarm_demo);
		ed.setText(timer.demo);
		
		etPath = (EditText) findViewById(R.id.prop_alarm_ring_path);
        // The stored path's format depends on ringType: 0 holds a ringtone URI shown by its title,
        // 1 a file path shown by its last segment, and 2 a folder path shown in full; any other
        // type leaves the field empty.
        if(timer.ringType == 0) 
        	etPath.setText(getRingtoneTitle(Uri.parse(timer.ringPath)));
        else if(timer.ringType == 1) 
        	etPath.setText(getLastParam(timer.ringPath));
        else if(timer.ringType == 2) 
        	etPath.setText(timer.ringPath);
        
        // The current ringType is read on every click, so changing the type in its dropdown
        // changes which picker opens.
        etPath.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(timer.ringType == 0) selectRing();
            	else if(timer.ringType == 1) selectMusic();
            	else if(timer.ringType == 2) selectPath();
            }
        });
	}
	
	/**
	 * Kept as fields so the dialog callbacks can update them; select starts at the first row each
	 * time the dialog opens.
	 */
	int select = 0;
	/**
	 * Preview player shared by the music dialog's callbacks; it is created on the first tap and
	 * released when the dialog is dismissed.
	 */
	MediaPlayer mp = null;
	
	private void selectRing()
	{
		// Must match the requestCode branch in onActivityResult that reads the picked URI.
		final int RESULT = 3;
	    final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
	    String initPath = timer.ringPath;
	    // A null or empty path passes a null existing URI, so the picker opens with nothing
	    // preselected.
	    Uri initUri = (initPath == null || initPath.length() == 0)? null: Uri.parse(initPath);
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, initUri);
	    // ORing the two flags asks for both ringtone and alarm sounds.
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_ALARM);
	    startActivityForResult(intent, RESULT);
	}
	
	private void selectMusic() {
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] cols = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
        		MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
        		MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION};
        // Only rows with IS_MUSIC not equal to zero are returned, with columns in the order of
        // cols.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, null, null);

        // A null cursor gives zero-length arrays, which leads to the no-music toast below.
        final String[] paths = new String[cursor == null? 0: cursor.getCount()];
        final String[] titles = new String[paths.length];
        if (cursor != null && cursor.moveToFirst()) {
        	int i = 0;
        	do {
        		// Indexes 3 and 4 are DATA and DISPLAY_NAME by their position in cols, so
        		// reordering cols breaks this.
        		paths[i] = cursor.getString(3);
        		titles[i] = cursor.getString(4);
        		i++;
        	} while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        
        if(paths.length == 0){
        	Helper.toastMessage(this, R.string.prop_alarm_nomusic);
        	return;
        }
        
        // Checks the entry matching the stored path when the dialog opens, else the first; if
        // several match, the last one wins.
        select = 0;
        for(int i = 0; i < paths.length; i++)
        	if(timer.ringPath.equals(paths[i]))
        		select = i;
        
		AlertDialog dialog = new AlertDialog.Builder(this)
    		.setTitle(R.string.prop_alarm_selectmusic)
    		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					// select holds the last tapped row, or the preselected row if nothing was
    					// tapped, so OK applies that entry.
    					etPath.setText(titles[select]);
    					timer.ringPath = paths[select];
    				}
    			})
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setSingleChoiceItems(titles, select,  new DialogInterface.OnClickListener() {
				// Each tap resets the shared player and plays the tapped file. If playback fails,
				// the stack trace is printed, but select has already moved to that row.
				public void onClick(DialogInterface dialog, int which) {
					select = which;
					if(mp == null) mp = new MediaPlayer();
					mp.reset();
					try {
						mp.setDataSource(paths[which]);
						mp.prepare();
						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            })
            .create();
		// Dismissal follows OK, Cancel or back alike, so the preview always stops here and the
		// next dialog starts with a new player.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if(mp != null) { mp.release(); mp = null; }
			}
		});
		dialog.show();
	}
	
	private void selectPath()
	{
		// Request code 4; the current path goes out under "curSelected", and onActivityResult
		// reads the result back under the same key.
		Intent intent = new Intent(this, FolderListActivity.class);
		Bundle data = new Bundle();
		data.putString("curSelected", timer.ringPath);
		intent.putExtras(data);
		startActivityForResult(intent, 4);
	}
	
	private String getRingtoneTitle(Uri uri)
	{
        Ringtone rt = RingtoneManager.getRingtone(this, uri);
		// A null Ringtone shows as an empty title.
		return rt == null? "": rt.getTitle(this);
	}

	private String getLastParam(String path) {
		// "/sdcard/a.mp3" gives "a.mp3"; a path whose only slash is at index 0, such as "/a.mp3",
		// or one with no slash, is returned unchanged.
		int i = path.lastIndexOf("/");
		if(i > 0)
			return path.substring(i + 1);
		
		return path;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent returns without touching the stored path.
		if(requestCode == 3){
			if(data == null) return;
			
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A null picked URI stores an empty path.
			timer.ringPath = uri == null? "": uri.toString();
			etPath.setText(getRingtoneTitle(uri));
		}
		else if(requestCode == 4){
			if(data == null) return;
			Bundle b = data.getExtras();
			if(b != null){
				// If the key is absent the stored path becomes null.
				timer.ringPath = b.getString("curSelected");
				etPath.setText(timer.ringPath);
			}
		}
	}
	
	public void resetTimeRingView()
	{
		View vSort = findViewById(R.id.prop_alarm_ringsort_panel);
		View vMode = findViewById(R.id.prop_alarm_ringmode_panel);
		View vDelay0 = findViewById(R.id.prop_alarm_ringdelay_panel);
		View vDelay1 = findViewById(R.id.prop_alarm_ringinterval_panel);
		
		// 0 hides all four panels, 1 shows all but the interval panel, and any other value shows
		// all four.
		if(timer.timeRing == 0){
			vSort.setVisibility(View.GONE);
			vMode.setVisibility(View.GONE);
			vDelay0.setVisibility(View.GONE);
			vDelay1.setVisibility(View.GONE);
		}
		else if(timer.timeRing == 1){
			vSort.setVisibility(View.VISIBLE);
			vMode.setVisibility(View.VISIBLE);
			vDelay0.setVisibility(View.VISIBLE);
			vDelay1.setVisibility(View.GONE);
		}
		else{
			vSort.setVisibility(View.VISIBLE);
			vMode.setVisibility(View.VISIBLE);
			vDelay0.setVisibility(View.VISIBLE);
			vDelay1.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void DropdownSelected(int edResId, int index) {
		// The base handler runs first, then the index is copied into the matching timer field.
		super.DropdownSelected(edResId, index);

		switch(edResId){
			// Visibility is reapplied here because only timeRing affects which panels show.
			case R.id.prop_alarm_ringtime: timer.timeRing = index; resetTimeRingView(); break;
			case R.id.prop_alarm_ringsort: timer.timeRingSort = index; break;
			case R.id.prop_alarm_ringmode: timer.timeRingMode = index; break;
			case R.id.prop_alarm_ringdelay: timer.timeRingDelay = index; break;
			case R.id.prop_alarm_ringinterval: timer.timeRingInterval = index; break;
			// The path is cleared because its format belongs to the previous ring type.
			case R.id.prop_alarm_ring_type: timer.ringType = index; etPath.setText(""); timer.ringPath = ""; break;
			case R.id.prop_alarm_ring_repeat: timer.ringRepeat = index; break;
			case R.id.prop_alarm_ring_vol: timer.vol = index; break;
			case R.id.prop_alarm_ring_volstep: timer.volStep = index; break;
			case R.id.prop_alarm_forcespeaker: timer.isForceSpeaker = index; break;
				
			case R.id.prop_alarm_vibrate: timer.vibrate = index; break;
			case R.id.prop_alarm_snap_dur: timer.snap = index; break;
			case R.id.prop_alarm_snap_repeat: timer.snapRepeat = index; break;

			case R.id.prop_alarm_tipclose: timer.tipClose = index; break;
			case R.id.prop_alarm_locktype: timer.lockType = index; break;
				
			case R.id.prop_alarm_sensor_light: timer.sensorLight = index; break;
			case R.id.prop_alarm_sensor_gravity: timer.sensorGravity = index; break;
				
			case R.id.prop_alarm_answerproblem: timer.isAnswerProblem = index; break;
		}
	}
	
	@Override
	protected void OnOKClick(Intent data) {
		EditText ed = (EditText)findViewById(R.id.prop_alarm_demo);
		timer.demo = ed.getText().toString();
		// On invalid text this sets canExit to false and returns before super.OnOKClick runs;
		// timer.demo already holds the rejected text.
		if(!isValidString(timer.demo, true)){
			Helper.toastMessage(this, R.string.prop_alarm_demo_error);
			canExit = false;
			return;
		}

		super.OnOKClick(data);
	}
}

/*
 * Edits a SceneTimer's settings: volume mode and levels, ring and notification sound sources, and
 * light. Dropdown choices are written straight into the timer in DropdownSelected, which also
 * shows or hides the dependent panels. Clicking a sound field opens a picker chosen by its mode: 1
 * opens the system ringtone picker, 2 a music list built from MediaStore, and 3 a folder chooser.
 * Results come back through onActivityResult request codes (100/101 and 200/201) or through the
 * music dialog's OK listener. On OK, a chosen sound mode must have a valid path before the base
 * class is allowed to finish.
 */
package GSW.AddinTimer.Scene;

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

public class ScenePropAct extends BasePropAct {
	/**
	 * This is the base class's baseTimer cast to SceneTimer, so every edit changes that object in
	 * place.
	 */
	private SceneTimer timer;
	
	private EditText ringPath, notiPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCustPanelView(R.layout.prop_scene);
		
		timer = (SceneTimer) baseTimer;
		
		setDropdown(R.id.prop_scene_vol_mode, R.string.prop_scene_vol_mode, R.array.prop_scene_vol_mode, timer.volMode, this);
		
		setDropdown(R.id.prop_scene_vol_ring, R.string.prop_scene_vol_ring, R.array.prop_scene_vol, timer.volRing, this);
		setDropdown(R.id.prop_scene_vol_music, R.string.prop_scene_vol_music, R.array.prop_scene_vol, timer.volMusic, this);
		setDropdown(R.id.prop_scene_vol_noti, R.string.prop_scene_vol_noti, R.array.prop_scene_vol, timer.volNoti, this);
		
		setDropdown(R.id.prop_scene_ring_call, R.string.prop_scene_ring_call, R.array.prop_scene_ring, timer.ringMode, this);
		setDropdown(R.id.prop_scene_ring_noti, R.string.prop_scene_ring_noti, R.array.prop_scene_ring, timer.notiMode, this);
		
		setDropdown(R.id.prop_scene_light, R.string.prop_scene_light, R.array.prop_scene_light, timer.light, this);
		
		ringPath = (EditText)findViewById(R.id.prop_scene_ring_callpath);
		// The shown text depends on the mode: the ringtone title for mode 1, only the file name
		// for mode 2, and the raw folder path for mode 3.
		if (timer.ringMode == 1)
			ringPath.setText(getRingtoneTitle(Uri.parse(timer.ringPath)));
		else if (timer.ringMode == 2)
			ringPath.setText(getLastParam(timer.ringPath));
		else if (timer.ringMode == 3)
			ringPath.setText(timer.ringPath);
		ringPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 has no source, so the click does nothing.
				if (timer.ringMode == 1)
					selectRing(0);
				else if (timer.ringMode == 2)
					selectMusic(0);
				else if (timer.ringMode == 3)
					selectPath(0);
			}
		});
		
		notiPath = (EditText)findViewById(R.id.prop_scene_ring_notipath);
		if (timer.notiMode == 1)
			notiPath.setText(getRingtoneTitle(Uri.parse(timer.notiPath)));
		else if (timer.notiMode == 2)
			notiPath.setText(getLastParam(timer.notiPath));
		else if (timer.notiMode == 3)
			notiPath.setText(timer.notiPath);
		notiPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer.notiMode == 1)
					selectRing(1);
				else if (timer.notiMode == 2)
					selectMusic(1);
				else if (timer.notiMode == 3)
					selectPath(1);
			}
		});
		
		// Panel visibility has to match the stored modes as soon as the screen opens, not only
		// after a dropdown change.
		resetVolPanel();
		resetRingPanel();
		resetNotiPanel();
	}
	
	private void resetVolPanel() {
		View panel = findViewById(R.id.prop_scene_vol_panel);
		// The per-stream volume dropdowns apply only to volume mode 3.
		panel.setVisibility(timer.volMode == 3 ? View.VISIBLE : View.GONE);
	}

	private void resetRingPanel() {
		View panel = findViewById(R.id.prop_scene_ring_panel);
		panel.setVisibility(timer.ringMode > 0 ? View.VISIBLE : View.GONE);
	}
	
	private void resetNotiPanel() {
		View panel = findViewById(R.id.prop_scene_noti_panel);
		panel.setVisibility(timer.notiMode > 0 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Type 0 is the ring sound and 1 the notification sound; request codes 100 and 101 route the
	 * picked URI back to the right field.
	 */
	private void selectRing(int type) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		String value = type == 0 ? timer.ringPath : timer.notiPath;
		Uri uri = null;
		if (value != null && value.length() != 0)
			uri = Uri.parse(value);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        // The ring picker lists both ringtones and alarms, and the notification picker lists only
        // notification sounds.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type == 0 ? (RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_ALARM) : RingtoneManager.TYPE_NOTIFICATION);
        this.startActivityForResult(intent, type == 0 ? 100 : 101);
	}
	
	private void selectMusic(final int type) {
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
        		MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION };
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, null, null );
        // Both arrays are sized to the row count and filled from column 3 (the file path) and
        // column 4 (the display name) of the projection above.
        int nCount = cursor == null ? 0 : cursor.getCount();
        final String[] paths = new String[nCount];
        final String[] names = new String[nCount];
        if (cursor != null && cursor.moveToFirst()) {
        	int i = 0;
        	do {
        		paths[i] = cursor.getString(3);
        		names[i] = cursor.getString(4);
        		++i;
        	} while (cursor.moveToNext());
        }
        if (cursor != null)
        	cursor.close();
        if (paths.length == 0) {
        	Helper.toastMessage(this, R.string.prop_alarm_nomusic);
        	return;
        }
        // Preselects the entry whose path matches the stored one. If none matches, the first
        // entry is selected.
        select = 0;
        for (int i = 0; i < paths.length; ++i)
        	if (type == 0 ? timer.ringPath.equals(paths[i]) : timer.notiPath.equals(paths[i]))
        		select = i;
		// OK reads select, which the single-choice handler updates, so it confirms the last entry
		// tapped or the preselected one.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (type == 0) {
					ringPath.setText(names[select]);
	        		timer.ringPath = paths[select];
				} else {
					notiPath.setText(names[select]);
	        		timer.notiPath = paths[select];
				}
			}
		};
        AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.prop_alarm_selectmusic)
			.setPositiveButton(R.string.dialog_ok, listener)
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
        	.setSingleChoiceItems(names, select, new DialogInterface.OnClickListener() {
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
		    		// Each tap plays a preview with one reused player. reset is needed before a
		    		// new data source can be set, and a playback error is only printed; the
		    		// selection still changes.
		    		select = which;
		    		if (mp == null)
		    			mp = new MediaPlayer();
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
        // The preview player is released however the dialog closes, whether by OK, Cancel or back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (mp != null) {
					mp.release();
					mp = null;
				}
			}
		});
        dialog.show();
	}
	
	/**
	 * The folder chooser gets the current path under "curSelected" and returns its choice under
	 * the same key; request codes 200 and 201 tell ring from notification.
	 */
	private void selectPath(int type) {
		Intent intent = new Intent(this, FolderListActivity.class);
		Bundle data = new Bundle();
		data.putString("curSelected", type == 0 ? timer.ringPath : timer.notiPath);
        intent.putExtras(data);
        this.startActivityForResult(intent, type == 0 ? 200 : 201);
	}
	
	private String getRingtoneTitle(Uri uri) {
		Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
		return  ringtone == null ? "" : ringtone.getTitle(this);
	}
	
	/**
	 * "/sdcard/a/b.mp3" gives "b.mp3". A slash only at index 0 leaves the value unchanged, because
	 * pos must be greater than 0.
	 */
	private String getLastParam(String value) {
		String res = value;
		int pos = res.lastIndexOf("/");
		if (pos > 0)
			res = res.substring(pos + 1);
		return res;
	}
	
	/**
	 * Kept as fields because the dialog's anonymous listeners must read and change them after
	 * selectMusic returns.
	 */
	int select = 0;
	MediaPlayer mp = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // A null data, as when the picker is cancelled, leaves the stored path and the text
        // unchanged.
        if (requestCode == 100 && data != null) {
        	Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        	timer.ringPath = uri == null ? "" : uri.toString();
        	ringPath.setText(getRingtoneTitle(uri));
        }
        if (requestCode == 101) {  
            if (data != null) {  
            	Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            	timer.notiPath = uri == null ? "" : uri.toString();
            	notiPath.setText(getRingtoneTitle(uri));
            }
        } else if (requestCode == 200) {
        	if (data != null) {
        		Bundle bundle = data.getExtras();
        		if (bundle != null) {
        			timer.ringPath = bundle.getString("curSelected");
        			ringPath.setText(timer.ringPath);
        		}
        	}
        } else if (requestCode == 201) {
        	if (data != null) {
        		Bundle bundle = data.getExtras();
        		if (bundle != null) {
        			timer.notiPath = bundle.getString("curSelected");
        			notiPath.setText(timer.notiPath);
        		}
        	}
        }
    }
	
	@Override
	public void DropdownSelected(int edResId, int selected) {
		super.DropdownSelected(edResId, selected);
		
		switch (edResId) {
		case R.id.prop_scene_vol_mode:
			timer.volMode = selected;
			resetVolPanel();
			break;
		case R.id.prop_scene_vol_ring:
			timer.volRing = selected;
			break;
		case R.id.prop_scene_vol_music:
			timer.volMusic = selected;
			break;
		case R.id.prop_scene_vol_noti:
			timer.volNoti = selected;
			break;
		case R.id.prop_scene_ring_call:
			timer.ringMode = selected;
			resetRingPanel();
			// The old path belongs to the previous kind of source, so a mode change clears it and
			// the user must pick again.
			ringPath.setText("");
			timer.ringPath = "";
			break;
		case R.id.prop_scene_ring_noti:
			timer.notiMode = selected;
			resetNotiPanel();
			notiPath.setText("");
			timer.notiPath = "";
			break;
		case R.id.prop_scene_light:
			timer.light = selected;
			break;
		}
	}
	
	@Override
	protected void OnOKClick(Intent intentMessage) {
		// Setting canExit to false keeps the screen open when a ring or notification source is
		// chosen but its path fails isValidString; only when both checks pass does the base class
		// handle OK.
		if (timer.ringMode > 0 && !isValidString(timer.ringPath, false)) {
			Helper.toastMessage(this, R.string.prop_scene_noringpath);
			super.canExit = false;
		} else if (timer.notiMode > 0 && !isValidString(timer.notiPath, false)) {
			Helper.toastMessage(this, R.string.prop_scene_nonotipath);
			super.canExit = false;
		} else {
			super.OnOKClick(intentMessage);
		}
	}
}

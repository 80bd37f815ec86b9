/*
 * Property screen for a scene timer, covering the volume mode, three volume levels, the call and
 * notification ringtones, and the light. The dropdowns write into the SceneTimer through
 * DropdownSelected, which also shows or hides the dependent panels. Each path field opens a system
 * ringtone picker, a folder picker, a file picker or a text dialog. Each picker uses its own
 * request code: 100/101 for the system picker, 200/201 for folders and 202/203 for files, where
 * the even code is the call ringtone and the odd one the notification. onActivityResult routes
 * each result back into ringPath or notiPath. OK checks that an active ring mode has a path.
 */
package GSW.AddinTimer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import GSW.AddinTimer.Scene.SceneTimer;

public class ScenePropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustPanelView(R.layout.prop_scene);
		
		// 初始化特定配置
		sceneConfig = (SceneTimer)baseTimer;
		
		// 选项框
		setDropdown(R.id.prop_scene_vol_mode, R.string.prop_scene_vol_mode, R.array.prop_scene_vol_mode, 
			sceneConfig.volMode, this);
		
		// 通话
		setDropdown(R.id.prop_scene_vol_ring, R.string.prop_scene_vol_ring, R.array.prop_scene_vol, 
			sceneConfig.volRing, this);
		
		// 多媒体
		setDropdown(R.id.prop_scene_vol_music, R.string.prop_scene_vol_music, R.array.prop_scene_vol, 
			sceneConfig.volMusic, this);
		
		// 通知
		setDropdown(R.id.prop_scene_vol_noti, R.string.prop_scene_vol_noti, R.array.prop_scene_vol, 
			sceneConfig.volNoti, this);
		
		// 来电铃声
		setDropdown(R.id.prop_scene_ring_call, R.string.prop_scene_ring_call, R.array.prop_scene_ring, 
			sceneConfig.ringMode, this);
		
		// 通知铃声
		setDropdown(R.id.prop_scene_ring_noti, R.string.prop_scene_ring_noti, R.array.prop_scene_ring, 
			sceneConfig.notiMode, this);
		
		// Like the other dropdowns, the light dropdown reports back to DropdownSelected with this
		// id.
		setDropdown(R.id.prop_scene_light, R.string.prop_scene_light, R.array.prop_scene_light, 
			sceneConfig.light, this);
		
		// 来电铃声路径
		callPathField = (EditText)findViewById(R.id.prop_scene_ring_callpath);
		// The text shown depends on the mode: 1 shows the system ringtone's title, 2 and 4 show
		// only the last path segment, 3 shows the full stored path, and 0 leaves the field empty.
		if (sceneConfig.ringMode == 1) {
			callPathField.setText(ringtoneTitle(Uri.parse(sceneConfig.ringPath)));
		} else if (sceneConfig.ringMode == 2) {
			callPathField.setText(lastSegment(sceneConfig.ringPath));
		} else if (sceneConfig.ringMode == 3) {
			callPathField.setText(sceneConfig.ringPath);
		} else if (sceneConfig.ringMode == 4) {
			callPathField.setText(lastSegment(sceneConfig.ringPath));
		}
		callPathField.setOnClickListener(new CallPathClickListener(this));
		
		// 通知铃声路径
		notiPathField = (EditText)findViewById(R.id.prop_scene_ring_notipath);
		if (sceneConfig.notiMode == 1) {
			notiPathField.setText(ringtoneTitle(Uri.parse(sceneConfig.notiPath)));
		} else if (sceneConfig.notiMode == 2) {
			notiPathField.setText(lastSegment(sceneConfig.notiPath));
		} else if (sceneConfig.notiMode == 3) {
			notiPathField.setText(sceneConfig.notiPath);
		} else if (sceneConfig.notiMode == 4) {
			notiPathField.setText(lastSegment(sceneConfig.notiPath));
		}
		notiPathField.setOnClickListener(new NotiPathClickListener(this));
		
		// 然后调整可视化结构
		updateVolumePanel();
		updateRingPanel();
		updateNotiPanel();
	}
	
	private void updateVolumePanel() {
		// Only volMode values above 2 show the per-stream volume panel; 0, 1 and 2 hide it.
		findViewById(R.id.prop_scene_vol_panel).setVisibility(
			sceneConfig.volMode > 2 ? View.VISIBLE : View.GONE);
	}
	
	private void updateRingPanel() {
		findViewById(R.id.prop_scene_ring_panel).setVisibility(
			sceneConfig.ringMode > 0 ? View.VISIBLE : View.GONE);
	}
	
	private void updateNotiPanel() {
		findViewById(R.id.prop_scene_noti_panel).setVisibility(
			sceneConfig.notiMode > 0 ? View.VISIBLE : View.GONE);
	}
	
	// 取得铃声标题
	private String ringtoneTitle(Uri uri) {
		// 使用Ringtone对象
		Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
		// Returns "" when no Ringtone can be made for the URI, so the field is cleared instead of
		// left holding stale text.
		return ringtone == null ? "" : ringtone.getTitle(this);
	}
	
	private static String lastSegment(String uri) {
		// Uses > 0, unlike QuickAlarmActivity, so "/a" is returned whole while "x/y.mp3" gives
		// "y.mp3".
		int index = uri.lastIndexOf("/");
		if (index > 0)
			return uri.substring(index + 1);
		return uri;
	}
	
	// 打开系统铃声选择器，0 为来电，其它为通知
	static void pickSystemRingtone(ScenePropAct act, int which) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		String path;
		// which is 0 for the call ringtone; any other value means the notification ringtone.
		if (which == 0) {
			path = act.sceneConfig.ringPath;
		} else {
			path = act.sceneConfig.notiPath;
		}
		// An empty stored path passes null, so the picker opens without an existing selection.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
			path != null && path.length() != 0 ? Uri.parse(path) : null);
		// The call ringtone asks the picker for type 5, and the notification ringtone uses
		// TYPE_NOTIFICATION.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, which == 0 ? 5 : RingtoneManager.TYPE_NOTIFICATION);
		act.startActivityForResult(intent, which == 0 ? 100 : 101);
	}
	
	static void inputPath(ScenePropAct act, int which) {
		// The dialog starts with the current path, and PathInputListener is given which so it can
		// write back to the matching field.
		new PathInputDialog(act, which == 0 ? act.sceneConfig.ringPath : act.sceneConfig.notiPath,
			new PathInputListener(act, which)).show();
	}
	
	// 选择文件夹
	static void pickFolder(ScenePropAct act, int which) {
		Intent intent = new Intent(act, FolderListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("curSelected", which == 0 ? act.sceneConfig.ringPath : act.sceneConfig.notiPath);
		intent.putExtras(bundle);
		// Folder results return as 200 or 201 and are shown in full.
		act.startActivityForResult(intent, which == 0 ? 200 : 201);
	}
	
	// 选择音频文件
	static void pickAudioFile(ScenePropAct act, int which) {
		Intent intent = new Intent(act, FileListActivity.class);
		Bundle bundle = new Bundle();
		// Only files with these extensions are offered, and the current path is passed so the list
		// can mark it.
		bundle.putString("exts", ".mp3,.aac,.wav,.ogg,.amr,.wma,.mid,.m4a");
		bundle.putString("curSelected", which == 0 ? act.sceneConfig.ringPath : act.sceneConfig.notiPath);
		bundle.putBoolean("isPlayWithSelection", true);
		intent.putExtras(bundle);
		// File results return as 202 or 203, and only the file name is shown.
		act.startActivityForResult(intent, which == 0 ? 202 : 203);
	}
	
	// 处理来自选择器的数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) { // 系统来电铃声
			Uri uri = data.getParcelableExtra(
				RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A null picked URI is stored as "", which OnOKClick then rejects while ringMode is
			// above 0.
			sceneConfig.ringPath = uri == null ? "" : uri.toString();
			
			callPathField.setText(ringtoneTitle(uri));
		} if (requestCode == 101) { // 通知铃声
			if (data != null) {
				Uri uri = data.getParcelableExtra(
					RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				sceneConfig.notiPath = uri == null ? "" : uri.toString();
				
				notiPathField.setText(ringtoneTitle(uri));
			}
		} else if (requestCode == 200) { // 自定义来电铃声
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					sceneConfig.ringPath = extras.getString("curSelected");
					callPathField.setText(sceneConfig.ringPath);
				}
			}
		} else if (requestCode == 201) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					sceneConfig.notiPath = extras.getString("curSelected");
					notiPathField.setText(sceneConfig.notiPath);
				}
			}
		} else if (requestCode == 202) { // 自定义来电铃声
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					sceneConfig.ringPath = extras.getString("curSelected");
					callPathField.setText(lastSegment(sceneConfig.ringPath));
				}
			}
		} else if (requestCode == 203) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					sceneConfig.notiPath = extras.getString("curSelected");
					notiPathField.setText(lastSegment(sceneConfig.notiPath));
				}
			}
		}
	}
	
	// 处理值协调
	@Override
	public final void DropdownSelected(int id, int i_v) {
		super.DropdownSelected(id, i_v);
		switch (id) {
		case R.id.prop_scene_vol_mode: 
			sceneConfig.volMode = i_v;
			updateVolumePanel();
			break;
		case R.id.prop_scene_vol_ring: 
			sceneConfig.volRing = i_v;
			break;
		case R.id.prop_scene_vol_music: 
			sceneConfig.volMusic = i_v;
			break;
		case R.id.prop_scene_vol_noti: 
			sceneConfig.volNoti = i_v;
			break;
		case R.id.prop_scene_ring_call: 
			// Switching the mode clears the path, so a value of one kind, such as a URI, is never
			// read as another, such as a folder.
			sceneConfig.ringMode = i_v;
			updateRingPanel();
			callPathField.setText("");
			sceneConfig.ringPath = "";
			break;
		case R.id.prop_scene_ring_noti: 
			sceneConfig.notiMode = i_v;
			updateNotiPanel();
			notiPathField.setText("");
			sceneConfig.notiPath = "";
			break;
		case R.id.prop_scene_light: 
			sceneConfig.light = i_v;
			break;
		}
	}
	
	// 这是提供保存设置的机制，使用者应该在这统领特定设置
	@Override
	protected final void OnOKClick(Intent data) {
		// Mode 0 needs no path; any higher mode needs a non-empty path before super.OnOKClick
		// runs.
		if (sceneConfig.ringMode > 0 && !isValidString(sceneConfig.ringPath, false)) {
			Helper.toastMessage(this, R.string.prop_scene_noringpath);
			canExit = false;
		} else if (sceneConfig.notiMode > 0 && !isValidString(sceneConfig.notiPath, false)) {
			Helper.toastMessage(this, R.string.prop_scene_nonotipath);
			canExit = false;
		} else {
			super.OnOKClick(data);
		}
	}

	int mode = 0;
	MediaPlayer player = null;
	
	SceneTimer sceneConfig;
	EditText callPathField, notiPathField;
}

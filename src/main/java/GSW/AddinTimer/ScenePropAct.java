package GSW.AddinTimer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class ScenePropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.prop_scene);
		
		// 初始化特定配置
		sceneConfig = (SceneConfig)config;
		
		// 选项框
		setupOption(R.id.prop_scene_vol_mode, R.string.prop_scene_vol_mode, R.array.prop_scene_vol_mode, 
			sceneConfig.volumeMode, this);
		
		// 通话
		setupOption(R.id.prop_scene_vol_ring, R.string.prop_scene_vol_ring, R.array.prop_scene_vol, 
			sceneConfig.ringVolume, this);
		
		// 多媒体
		setupOption(R.id.prop_scene_vol_music, R.string.prop_scene_vol_music, R.array.prop_scene_vol, 
			sceneConfig.musicVolume, this);
		
		// 通知
		setupOption(R.id.prop_scene_vol_noti, R.string.prop_scene_vol_noti, R.array.prop_scene_vol, 
			sceneConfig.notiVolume, this);
		
		// 来电铃声
		setupOption(R.id.prop_scene_ring_call, R.string.prop_scene_ring_call, R.array.prop_scene_ring, 
			sceneConfig.callRingType, this);
		
		// 通知铃声
		setupOption(R.id.prop_scene_ring_noti, R.string.prop_scene_ring_noti, R.array.prop_scene_ring, 
			sceneConfig.notiRingType, this);
		
		setupOption(R.id.prop_scene_light, R.string.prop_scene_light, R.array.prop_scene_light, 
			sceneConfig.light, this);
		
		// 来电铃声路径
		callPathField = (EditText)findViewById(R.id.prop_scene_ring_callpath);
		if (sceneConfig.callRingType == 1) {
			callPathField.setText(ringtoneTitle(Uri.parse(sceneConfig.callRingPath)));
		} else if (sceneConfig.callRingType == 2) {
			callPathField.setText(lastSegment(sceneConfig.callRingPath));
		} else if (sceneConfig.callRingType == 3) {
			callPathField.setText(sceneConfig.callRingPath);
		} else if (sceneConfig.callRingType == 4) {
			callPathField.setText(lastSegment(sceneConfig.callRingPath));
		}
		callPathField.setOnClickListener(new CallPathClickListener(this));
		
		// 通知铃声路径
		notiPathField = (EditText)findViewById(R.id.prop_scene_ring_notipath);
		if (sceneConfig.notiRingType == 1) {
			notiPathField.setText(ringtoneTitle(Uri.parse(sceneConfig.notiRingPath)));
		} else if (sceneConfig.notiRingType == 2) {
			notiPathField.setText(lastSegment(sceneConfig.notiRingPath));
		} else if (sceneConfig.notiRingType == 3) {
			notiPathField.setText(sceneConfig.notiRingPath);
		} else if (sceneConfig.notiRingType == 4) {
			notiPathField.setText(lastSegment(sceneConfig.notiRingPath));
		}
		notiPathField.setOnClickListener(new NotiPathClickListener(this));
		
		// 然后调整可视化结构
		updateVolumePanel();
		updateRingPanel();
		updateNotiPanel();
	}
	
	private void updateVolumePanel() {
		findViewById(R.id.prop_scene_vol_panel).setVisibility(
			sceneConfig.volumeMode > 2 ? View.VISIBLE : View.GONE);
	}
	
	private void updateRingPanel() {
		findViewById(R.id.prop_scene_ring_panel).setVisibility(
			sceneConfig.callRingType > 0 ? View.VISIBLE : View.GONE);
	}
	
	private void updateNotiPanel() {
		findViewById(R.id.prop_scene_noti_panel).setVisibility(
			sceneConfig.notiRingType > 0 ? View.VISIBLE : View.GONE);
	}
	
	// 取得铃声标题
	private String ringtoneTitle(Uri uri) {
		// 使用Ringtone对象
		Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
		return ringtone == null ? "" : ringtone.getTitle(this);
	}
	
	private static String lastSegment(String uri) {
		int index = uri.lastIndexOf("/");
		if (index > 0)
			return uri.substring(index + 1);
		return uri;
	}
	
	// 打开系统铃声选择器，0 为来电，其它为通知
	static void pickSystemRingtone(ScenePropAct act, int which) {
		Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
		String path;
		if (which == 0) {
			path = act.sceneConfig.callRingPath;
		} else {
			path = act.sceneConfig.notiRingPath;
		}
		intent.putExtra("android.intent.extra.ringtone.EXISTING_URI",
			path != null && path.length() != 0 ? Uri.parse(path) : null);
		intent.putExtra("android.intent.extra.ringtone.TYPE", which == 0 ? 5 : 2);
		act.startActivityForResult(intent, which == 0 ? 100 : 101);
	}
	
	static void inputPath(ScenePropAct act, int which) {
		new PathInputDialog(act, which == 0 ? act.sceneConfig.callRingPath : act.sceneConfig.notiRingPath,
			new PathInputListener(act, which)).show();
	}
	
	// 选择文件夹
	static void pickFolder(ScenePropAct act, int which) {
		Intent intent = new Intent(act, FolderListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("curSelected", which == 0 ? act.sceneConfig.callRingPath : act.sceneConfig.notiRingPath);
		intent.putExtras(bundle);
		act.startActivityForResult(intent, which == 0 ? 200 : 201);
	}
	
	// 选择音频文件
	static void pickAudioFile(ScenePropAct act, int which) {
		Intent intent = new Intent(act, FileListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("exts", ".mp3,.aac,.wav,.ogg,.amr,.wma,.mid,.m4a");
		bundle.putString("curSelected", which == 0 ? act.sceneConfig.callRingPath : act.sceneConfig.notiRingPath);
		bundle.putBoolean("isPlayWithSelection", true);
		intent.putExtras(bundle);
		act.startActivityForResult(intent, which == 0 ? 202 : 203);
	}
	
	// 处理来自选择器的数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) { // 系统来电铃声
			Uri uri = data.getParcelableExtra(
				RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			sceneConfig.callRingPath = uri == null ? "" : uri.toString();
			
			callPathField.setText(ringtoneTitle(uri));
		} if (requestCode == 101) { // 通知铃声
			if (data != null) {
				Uri uri = data.getParcelableExtra(
					RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				sceneConfig.notiRingPath = uri == null ? "" : uri.toString();
				
				notiPathField.setText(ringtoneTitle(uri));
			}
		} else if (requestCode == 200) { // 自定义来电铃声
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					sceneConfig.callRingPath = extras.getString("curSelected");
					callPathField.setText(sceneConfig.callRingPath);
				}
			}
		} else if (requestCode == 201) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					sceneConfig.notiRingPath = extras.getString("curSelected");
					notiPathField.setText(sceneConfig.notiRingPath);
				}
			}
		} else if (requestCode == 202) { // 自定义来电铃声
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					sceneConfig.callRingPath = extras.getString("curSelected");
					callPathField.setText(lastSegment(sceneConfig.callRingPath));
				}
			}
		} else if (requestCode == 203) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					sceneConfig.notiRingPath = extras.getString("curSelected");
					notiPathField.setText(lastSegment(sceneConfig.notiRingPath));
				}
			}
		}
	}
	
	// 处理值协调
	@Override
	public final void onValueChanged(int id, int i_v) {
		super.onValueChanged(id, i_v);
		switch (id) {
		case R.id.prop_scene_vol_mode: 
			sceneConfig.volumeMode = i_v;
			updateVolumePanel();
			break;
		case R.id.prop_scene_vol_ring: 
			sceneConfig.ringVolume = i_v;
			break;
		case R.id.prop_scene_vol_music: 
			sceneConfig.musicVolume = i_v;
			break;
		case R.id.prop_scene_vol_noti: 
			sceneConfig.notiVolume = i_v;
			break;
		case R.id.prop_scene_ring_call: 
			sceneConfig.callRingType = i_v;
			updateRingPanel();
			callPathField.setText("");
			sceneConfig.callRingPath = "";
			break;
		case R.id.prop_scene_ring_noti: 
			sceneConfig.notiRingType = i_v;
			updateNotiPanel();
			notiPathField.setText("");
			sceneConfig.notiRingPath = "";
			break;
		case R.id.prop_scene_light: 
			sceneConfig.light = i_v;
			break;
		}
	}
	
	// 这是提供保存设置的机制，使用者应该在这统领特定设置
	@Override
	protected final void onSave(Intent data) {
		if (sceneConfig.callRingType > 0 && !checkText(sceneConfig.callRingPath, false)) {
			AppUtils.showToast(this, R.string.prop_scene_noringpath);
			valid = false;
		} else if (sceneConfig.notiRingType > 0 && !checkText(sceneConfig.notiRingPath, false)) {
			AppUtils.showToast(this, R.string.prop_scene_nonotipath);
			valid = false;
		} else {
			super.onSave(data);
		}
	}

	int mode = 0;
	MediaPlayer player = null;
	
	SceneConfig sceneConfig;
	EditText callPathField, notiPathField;
}

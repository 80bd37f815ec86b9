/*
 * Edits an hourly chime timer held in baseTimer as an HourRingTimer. onCreate loads ring names and
 * values, builds one dropdown per setting, sets the ring panels from timeRing, and shows ringPath
 * in a form chosen by ringType. DropdownSelected writes each choice back into config. Three static
 * helpers start pickers whose results return to onActivityResult under request codes 3, 4 and 5
 * and replace ringPath; the other two open dialogs with their own listeners. OnOKClick saves only
 * when both times are on the hour, the end hour is not before the start hour, and tr.type is not
 * 5.
 */
package GSW.AddinTimer;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import GSW.AddinTimer.HourRing.HourRingTimer;

/*
 * 整点报时
 */
public class HourRingPropAct extends BasePropAct {
	/**
	 * These are parallel arrays from AlarmRingUtil. Null is treated as no ring resources: the mode
	 * dropdown is not built, and choosing a non-zero timeRing retries the load.
	 */
	private String[] modeNames = null;
	private String[] modeValues = null;

	// 铃声路径
	EditText ringPathText;

	HourRingTimer config;

	int selectedIndex = 0;

	MediaPlayer player = null;
	
	/**
	 * 根据Ringtone的Uri生成并返回它的标题。
	 * 
	 * @return Ringtone的标题。
	 */
	private String getRingtoneTitle(Uri uri) {
		// 根据Uri获得Ringtone对象
		Ringtone ring = RingtoneManager.getRingtone(this, uri);
		// getRingtone can return null for a uri it cannot resolve, and that case shows an empty
		// title.
		return ring == null ? "" : ring.getTitle(this);
	}

	/**
	 * 根据铃声模式刷新UI
	 */
	private void updateRingPanels() {
		View sortPanel = findViewById(R.id.prop_alarm_ringsort_panel);
		View modePanel = findViewById(R.id.prop_alarm_ringmode_panel);
		View delayPanel = findViewById(R.id.prop_alarm_ringdelay_panel);
		View intervalPanel = findViewById(R.id.prop_alarm_ringinterval_panel);

		// timeRing 0 hides every ring panel. 1 shows sort and mode, and other values also
		// show interval. The delay panel stays hidden in every case.
		if (config.timeRing == 0) {
			sortPanel.setVisibility(View.GONE);
			modePanel.setVisibility(View.GONE);
			delayPanel.setVisibility(View.GONE);
			intervalPanel.setVisibility(View.GONE);
		} else if (config.timeRing == 1) {
			sortPanel.setVisibility(View.VISIBLE);
			modePanel.setVisibility(View.VISIBLE);
			delayPanel.setVisibility(View.GONE);
			intervalPanel.setVisibility(View.GONE);
		} else {
			sortPanel.setVisibility(View.VISIBLE);
			modePanel.setVisibility(View.VISIBLE);
			delayPanel.setVisibility(View.GONE);
			intervalPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 打开系统铃声选择器
	 */
	static void pickSystemRingtone(HourRingPropAct act) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		String path = act.config.ringPath;
		// A null or empty ringPath passes no existing uri, so the picker opens with nothing
		// preselected.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				path != null && path.length() != 0 ? Uri.parse(path) : null);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 6);
		// Request 3 is answered in onActivityResult, which reads the picked ringtone uri.
		act.startActivityForResult(intent, 3);
	}

	/**
	 * 弹出路径输入框
	 */
	static void inputRingPath(HourRingPropAct act) {
		new PathInputDialog(act, act.config.ringPath, new PathInputListener(act)).show();
	}

	/**
	 * 打开文件夹选择窗口
	 */
	static void pickFolder(HourRingPropAct act) {
		Intent intent = new Intent(act, FolderListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("curSelected", act.config.ringPath);
		intent.putExtras(bundle);
		// Request 4 returns the chosen folder in curSelected, which is stored and shown in full.
		act.startActivityForResult(intent, 4);
	}

	/**
	 * 打开音乐文件选择窗口
	 */
	static void pickMusicFile(HourRingPropAct act) {
		Intent intent = new Intent(act, FileListActivity.class);
		Bundle bundle = new Bundle();
		// FileListActivity splits this string on commas into its extension list.
		// isPlayWithSelection makes it preview each tapped file. Request 5 shows only the file
		// name of the result.
		bundle.putString("exts", ".mp3,.aac,.wav,.ogg,.amr,.wma,.mid,.m4a");
		bundle.putString("curSelected", act.config.ringPath);
		bundle.putBoolean("isPlayWithSelection", true);
		intent.putExtras(bundle);
		act.startActivityForResult(intent, 5);
	}

	/**
	 * 弹出铃声列表对话框
	 */
	static void selectRingFromList(HourRingPropAct act) {
		new RingListDialog(act, new RingListListener(act)).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustPanelView(R.layout.prop_hourring);

		// 报时规则铃声模式
		modeNames = AlarmRingUtil.getRingNames(this);
		// These are loaded before config is read, so the check below can validate timeRingMode
		// against them.
		modeValues = AlarmRingUtil.getRingValues(this);

		// 获取配置对象
		config = (HourRingTimer) baseTimer;
		
		// 铃声资源不可用时关闭铃声模式
		if (config.timeRing > 0 && (modeNames == null || config.timeRingMode >= modeNames.length)) {
			// timeRing is forced to 0 when no ring names exist or the stored timeRingMode is past the
			// list, so the mode option never indexes beyond modeNames.
			config.timeRing = 0;
		}

		// 设置结束时间
		EditText endTime = (EditText) findViewById(R.id.prop_hourring_endtime);
		// Pads hour and minute to two digits; for example, 7 and 5 give "07:05".
		endTime.setText(String.format("%02d:%02d", config.endHour, config.endMinute));
		endTime.setOnClickListener(new EndTimeClick(this));

		// 铃声模式
		setDropdown(R.id.prop_alarm_ringtime,
				R.string.prop_alarm_ringtime, R.array.prop_alarm_ringtime,
				config.timeRing, this);
		
		// 铃声个数与排序
		setDropdown(R.id.prop_alarm_ringsort,
				R.string.prop_alarm_ringsort, R.array.prop_alarm_ringsort,
				config.timeRingSort, this);
		// 铃声选择
		if (modeNames != null) {
			// Without names, the mode option is added later, when a non-zero timeRing loads them.
			setDropdown(R.id.prop_alarm_ringmode, R.string.prop_alarm_ringmode, modeNames,
					config.timeRingMode, this);
		}
		
		setDropdown(R.id.prop_alarm_ringdelay,
				R.string.prop_alarm_ringdelay,
				R.array.prop_alarm_ringdelay, config.timeRingDelay, this);
		setDropdown(R.id.prop_alarm_ringinterval,
				R.string.prop_alarm_ringinterval,
				R.array.prop_hourring_ringinterval, config.timeRingInterval, this);
		setDropdown(R.id.prop_alarm_ring_type,
				R.string.prop_alarm_ring_type,
				R.array.prop_hourring_ring_type, config.ringType, this);
		setDropdown(R.id.prop_alarm_ring_repeat,
				R.string.prop_alarm_ring_repeat,
				R.array.prop_alarm_ring_repeat, config.ringRepeat, this);
		setDropdown(R.id.prop_alarm_ring_vol,
				R.string.prop_alarm_ring_vol,
				R.array.prop_alarm_ring_vol, config.vol, this);
		setDropdown(R.id.prop_alarm_ring_volstep,
				R.string.prop_alarm_ring_volstep,
				R.array.prop_alarm_ring_volstep, config.volStep, this);
		setDropdown(R.id.prop_alarm_vibrate,
				R.string.prop_alarm_vibrate, R.array.prop_hourring_vibrate,
				config.vibrate, this);
		setDropdown(R.id.prop_alarm_locktype,
				R.string.prop_alarm_locktype, R.array.prop_alarm_locktype,
				config.lockType, this);
		setDropdown(R.id.prop_alarm_sensor_gravity, R.string.prop_alarm_sensor_gravity,
				R.array.prop_alarm_sensor_gravity, config.sensorGravity, this);

		// This runs after the options are built, using timeRing as possibly reset above.
		updateRingPanels();
		
		// 设置铃声模式与铃声路径
		ringPathText = (EditText) findViewById(R.id.prop_alarm_ring_path);
		// Type 0 stores a ringtone uri and shows its title. Types 1, 4 and 5 show only the file
		// name, 2 and 3 show the path as stored, and any other value leaves the field empty.
		if (config.ringType == 0) {
			ringPathText.setText(getRingtoneTitle(Uri.parse(config.ringPath)));
		} else if (config.ringType == 1) {
			ringPathText.setText(fileName(config.ringPath));
		} else if (config.ringType == 2) {
			ringPathText.setText(config.ringPath);
		} else if (config.ringType == 3) {
			ringPathText.setText(config.ringPath);
		} else if (config.ringType == 4) {
			ringPathText.setText(fileName(config.ringPath));
		} else if (config.ringType == 5) {
			ringPathText.setText(fileName(config.ringPath));
		}

		ringPathText.setOnClickListener(new RingPathClick(this));
	}

	/**
	 * Activity返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch acts on any non-null data, whatever the resultCode.
		if (requestCode == 3) {
			// 从手机铃声中获得铃声
			if (data != null) {
				
				// 获取铃声的Uri恢复为Uri类型
				Uri uri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				
				// 根据铃声的Uri生成并返回它的标题
				config.ringPath = uri == null ? "" : uri.toString();
				ringPathText.setText(getRingtoneTitle(uri));
			}
		} else if (requestCode == 4) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					config.ringPath = bundle.getString("curSelected");
					ringPathText.setText(config.ringPath);
				}
			}
		} else if (requestCode == 5) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					config.ringPath = bundle.getString("curSelected");
					ringPathText.setText(fileName(config.ringPath));
				}
			}
		}
	}

	@Override
	public final void DropdownSelected(int optionId, int selectedIndex) {
		super.DropdownSelected(optionId, selectedIndex);

		switch (optionId) {
		case R.id.prop_alarm_ringtime: {
			// A non-zero timeRing retries loading the names. If there are still none, the download
			// prompt appears and the break skips updating timeRing; its buttons show the kept value.
			if (selectedIndex > 0 && modeNames == null) {
				modeNames = AlarmRingUtil.getRingNames(this);
				modeValues = AlarmRingUtil.getRingValues(this);

				// 如果没有声音资源
				if (modeNames == null) {
					// 弹出提示框，提示未安装声音资源
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.alarm_down_title);
					builder.setMessage(R.string.alarm_down_content);
					builder.setPositiveButton(R.string.alarm_down_button,
							new AlarmDownOkClick(this));
					builder.setNegativeButton(R.string.dialog_cancel,
							new AlarmDownCancelClick(this));
					builder.create().show();
					break;
					
				} else {
					// Once names are loaded, the mode dropdown is built using the stored
					// timeRingMode.
					setDropdown(R.id.prop_alarm_ringmode,
							R.string.prop_alarm_ringmode, modeNames,
							config.timeRingMode, this);
				}
			}

			// Reached when names already existed, when index 0 was chosen, or after a successful
			// load.
			config.timeRing = selectedIndex;
			updateRingPanels();
		}
			break;
		case R.id.prop_alarm_ringsort:
			config.timeRingSort = selectedIndex;
			break;
		case R.id.prop_alarm_ringmode: {
			config.timeRingMode = selectedIndex;
		}
			break;
		case R.id.prop_alarm_ringdelay:
			config.timeRingDelay = selectedIndex;
			break;
		case R.id.prop_alarm_ringinterval:
			config.timeRingInterval = selectedIndex;
			break;
		case R.id.prop_alarm_ring_type:
			// The path is cleared because onCreate displays ringPath differently for each type, so
			// a path kept from another type would show in the wrong form.
			config.ringType = selectedIndex;
			ringPathText.setText("");
			config.ringPath = "";
			break;
		case R.id.prop_alarm_ring_repeat:
			config.ringRepeat = selectedIndex;
			break;
		case R.id.prop_alarm_ring_vol:
			config.vol = selectedIndex;
			break;
		case R.id.prop_alarm_ring_volstep:
			config.volStep = selectedIndex;
			break;
		case R.id.prop_alarm_vibrate:
			config.vibrate = selectedIndex;
			break;
		case R.id.prop_alarm_locktype: {
			config.lockType = selectedIndex;
		}
			break;
		case R.id.prop_alarm_sensor_gravity:
			config.sensorGravity = selectedIndex;
		}
	}

	/**
	 * 保存并返回
	 */
	@Override
	protected final void OnOKClick(Intent data) {
		/* 结束时间须为整点且不早于开始时间 */
		if (config.endHour < config.hour || config.minute != 0 || config.endMinute != 0) {
			// Rejects an end hour before the start hour, and any non-zero minute. For example,
			// 8:00 to 22:00 passes, and 8:00 to 8:00 also passes, but a start of 8:30 or an end of
			// 22:15 fails.
			Helper.showMessage(this, R.string.prop_hourring_time_error);
			canExit = false;
			return;
		}
		
		// A tr.type of 5 is refused too, with its own message, and the screen stays open.
		if(tr.type == 5)
		{
			Helper.showMessage(this, R.string.prop_hourring_type_error);
			canExit = false;
			return;
		}

		super.OnOKClick(data);                                                              
	}

	static String fileName(String path) {
		// Keeps the text after the last slash, so "/a/b.mp3" gives "b.mp3". A slash only at index
		// 0, as in "/b.mp3", is left in, because lastIndex must be above 0.
		int lastIndex = path.lastIndexOf("/");
		if (lastIndex > 0) {
			path = path.substring(lastIndex + 1);
		}
		return path;
	}
}

/*
 * Property screen for the photo timer. It binds a path field and dropdowns to TakePicTimer fields
 * and opens the camera once to list its flash modes and picture sizes. DropdownSelected writes
 * each choice back to the timer. The folder picker returns through onActivityResult under request
 * code 4, and OnOKClick refuses to close without a path or with repeat on a non-advanced version.
 */
package GSW.AddinTimer.TakePic;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.FolderListActivity;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.R;
import GSW.AddinTimer.TheApp;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.List;

public class TakePicPropAct extends BasePropAct {
	private TakePicTimer timer;
	private EditText etPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustPanelView(R.layout.prop_takepic);
		
		//取timer
		timer = (TakePicTimer)baseTimer;

		etPath = (EditText)findViewById(R.id.prop_takepic_path);
		etPath.setText(timer.path);
		// Tapping the path field opens the folder picker instead of editing text.
		etPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPath();
			}
		});

		setDropdown(R.id.prop_takepic_shutter, R.string.prop_takepic_shutter, R.array.prop_takepic_shutter, timer.shutter, this);
		setDropdown(R.id.prop_takepic_autofocus, R.string.prop_takepic_autofocus, R.array.prop_takepic_autofocus, timer.autofocus, this);
		setDropdown(R.id.prop_takepic_repeat, R.string.prop_takepic_repeat, R.array.prop_takepic_repeat, timer.repeat, this);
		setDropdown(R.id.prop_takepic_interval, R.string.prop_takepic_interval, R.array.prop_takepic_interval, timer.interval, this);

		// The camera is opened only to read its parameters and is released in finally, even when
		// reading fails.
		Camera mCamera=null;
		try{
			// 开启摄像头
			mCamera = Camera.open();
			Camera.Parameters ps = mCamera.getParameters();
			List<String> flashs = CameraHelper.getSupportFlashs(ps);
			String[] values;
			// Entry 0 is a "no flash" label, so device modes shift by one: [off, auto, on] becomes
			// [noflash, off, auto, on], and flash 2 means auto. A stored index past the end resets
			// to 0.
			if(flashs!=null){
				values = new String[flashs.size()+1];
				values[0] = getResources().getString(R.string.prop_takepic_noflash);
				for(int i=0; i<flashs.size(); i++)
					values[i+1] = flashs.get(i);
				if( timer.flash>=values.length ) timer.flash = 0;
			}else {
				values = new String[1];
				values[0] = getResources().getString(R.string.prop_takepic_noflash);
				timer.flash = 0;
			}
			setDropdown(R.id.prop_takepic_flash, R.string.prop_takepic_flash, values, timer.flash, this);

			// Sizes map one-to-one to indexes with no placeholder entry. An out-of-range stored
			// index resets to 0.
			List<Camera.Size> res = CameraHelper.getSupportResolutions(ps);
			if(res!=null){
				values = new String[res.size()];
				for(int i=0; i<res.size(); i++)
					values[i] = String.format("%dx%d", new Object[]{res.get(i).width, res.get(i).height});
				if( timer.resolution>=values.length ) timer.resolution = 0;
			}else {
				values = new String[1];
				values[0] = getResources().getString(R.string.prop_takepic_nores);
				timer.resolution = 0;
			}
			setDropdown(R.id.prop_takepic_res, R.string.prop_takepic_res, values, timer.resolution, this);
		}catch(Exception ex){
			// Any exception, such as no camera, gives a toast. Dropdowns after the failing step
			// are then not set up.
			Helper.toastMessage(this, R.string.prop_takepic_nocamera);
		}finally {
			if (mCamera != null) {
				mCamera.release();
			}
		}
	}

	private void selectPath(){
		Intent intent = new Intent(this, FolderListActivity.class);
		Bundle extras = new Bundle();
		extras.putString("curSelected", timer.path);
		intent.putExtras(extras);
		// Request code 4 must match the check in onActivityResult.
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a return with no data or no extras leaves the path unchanged.
		if(requestCode==4 ){
			if( data!=null){
				Bundle b = data.getExtras();
				if(b!=null){
					timer.path = b.getString("curSelected");
					etPath.setText(timer.path);
				}
			}
		}
	}
	
	@Override
	public void DropdownSelected(int edResId, int selected) {
		super.DropdownSelected(edResId, selected);

		switch( edResId ){
		case R.id.prop_takepic_flash:
			timer.flash = selected;
			break;
		case R.id.prop_takepic_res:
			timer.resolution = selected;
			break;
		case R.id.prop_takepic_shutter:
			timer.shutter = selected;
			break;
		case R.id.prop_takepic_autofocus:
			timer.autofocus = selected;
			break;
		case R.id.prop_takepic_repeat:
			timer.repeat = selected;
			break;
		case R.id.prop_takepic_interval:
			timer.interval = selected;
			break;
		}

	}
	
	@Override
	protected void OnOKClick(Intent intent) {
		// A missing path is reported before the repeat limit. Either failure sets canExit to false
		// instead of calling super.
		if( !isValidString(timer.path, false) ){
			Helper.toastMessage(this, R.string.prop_takepic_nopath);
			canExit = false;
		}else if( timer.repeat>0 && TheApp.VerLevel.ADV!=TheApp.getApp().checkAdvancedVersion()){
			Helper.toastMessage(this, R.string.app_adv_limit_takepicrepea);
			canExit = false;
		}else {
			super.OnOKClick(intent);
		}
	}
}

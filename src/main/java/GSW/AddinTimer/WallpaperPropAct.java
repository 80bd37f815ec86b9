/*
 * Edits a wallpaper timer's settings through a mode dropdown and a path field, both bound to a
 * WallpaperSettings object cast from the base screen's timer in onCreate. chooseImage and
 * chooseFolder launch pickers with request codes 3 and 4. onActivityResult routes each result back
 * into settings.path and the field. Changing the mode clears the path, and OnOKClick will not hand
 * off to the base save until a path is set again.
 */
package GSW.AddinTimer;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

/**
 * 壁纸属性界面。
 */
public class WallpaperPropAct extends BasePropAct
{
	/**
	 * Same object as baseTimer, cast in onCreate; every other method reads it, so it is null until
	 * onCreate has run.
	 */
	WallpaperSettings settings;
	private EditText pathEdit;

	/**
	 * 从URI中得到文件路径，失败时返回空串。
	 */
	private String getPathFromUri(Uri uri){
		String path = "";
		// Returns the DATA column of the first row. It stays "" when the cursor is null, has no
		// rows, or the column lookup throws, since the catch swallows that; finally closes any
		// non-null cursor.
		Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
				null, null, null);
		try{
    		if (cursor != null){
				if ( cursor.moveToFirst() ) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			}
		}
		catch(Exception e){
		}
		finally{
			if (cursor != null)
				cursor.close();
		}
		return path;
	}
	/**
	 * 打开系统的图片选择界面。
	 */
	static void chooseImage(WallpaperPropAct act){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 3 selects the image branch of onActivityResult.
		act.startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u56fe\u7247"), 3);
	}
	/**
	 * 打开文件夹选择界面。
	 */
	static void chooseFolder(WallpaperPropAct act){
		Intent intent = new Intent(act, FolderListActivity.class);
		Bundle bundle = new Bundle();
		// Sends the current path under "curSelected", the same key read back from the result under
		// request code 4.
		bundle.putString("curSelected", act.settings.path);
		intent.putExtras(bundle);
		act.startActivityForResult(intent, 4);
	}
	@Override
	public final void DropdownSelected(int propId, int selected) {
		super.DropdownSelected(propId, selected);
		switch(propId)
		{
		case R.id.prop_wallpaper_mode:
			settings.mode = selected;
			// Clearing the path makes OnOKClick refuse to save until a new path is picked for
			// the new mode.
			settings.path = "";
			pathEdit.setText("");
			break;
		}
	}
	@Override
	protected final void OnOKClick(Intent data) {
		// When isValidString rejects the path, canExit is cleared and the base save is skipped.
		if (!isValidString(settings.path, false)){
			Helper.toastMessage(this, R.string.prop_wallpaper_nullerror);
			canExit = false;
		}
		else
			super.OnOKClick(data);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4){//选择文件夹
   			if (data != null){
				Bundle bundle = data.getExtras();
				if (bundle != null){
					String file = bundle.getString("curSelected");
					settings.path = file;
					pathEdit.setText(settings.path);
				}
			}
		}
		else if (requestCode == 3){//选择图片
			if (data == null)
				return;
			Uri uri = data.getData();
			if (uri != null){
				String path = getPathFromUri(uri);
				if (!Helper.IsNullOrEmpty(path)){
					settings.path = path;
					// A failed lookup returns "", which keeps the old path; on success only the
					// file name is shown, as onCreate does for mode 0.
					pathEdit.setText(Helper.getFileName(settings.path));
				}
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustPanelView(R.layout.prop_wallpaper);
		settings = (WallpaperSettings)baseTimer;

		pathEdit = (EditText)findViewById(R.id.prop_wallpaper_path);
		// Mode 0 shows just the file name and other modes the full path, matching how the image
		// and folder results fill the field.
		pathEdit.setText(settings.mode == 0 ? Helper.getFileName(settings.path) : settings.path);
		pathEdit.setOnClickListener(new WallpaperPathListener(this));
		setDropdown(R.id.prop_wallpaper_mode,
				R.string.prop_wallpaper_mode,R.array.prop_wallpaper_mode,
				settings.mode, this);
	}
}

/*
 * Edits a picture-taking timer: onCreate casts the timer held by BasePropAct to TakePicTimer,
 * fills the dropdowns and opens the camera briefly to list its flash modes and resolutions. Each
 * dropdown choice is written straight into settings as an index. The save path is chosen in
 * FolderListActivity and comes back through onActivityResult. On OK the path must be set, and when
 * repeat is above zero a registration-code check must pass before the base OK handler runs.
 */
package GSW.AddinTimer;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.List;
import java.util.Stack;

import GSW.AddinTimer.TakePic.CameraHelper;
import GSW.AddinTimer.TakePic.TakePicTimer;

public class TakePicPropAct extends BasePropAct {
    /**
     * The same object as baseTimer, so every edit below changes the timer itself rather than a
     * copy.
     */
    TakePicTimer settings;
    private EditText pathEdit;

    // Opens the folder list with the current path preselected
    static void pickPath(TakePicPropAct act) {
        Intent intent = new Intent(act, FolderListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("curSelected", act.settings.path);
        intent.putExtras(bundle);
        act.startActivityForResult(intent, 4);
    }

    @Override
    public final void DropdownSelected(int id, int value) {
        super.DropdownSelected(id, value);
        switch (id) {
            case R.id.prop_takepic_flash:
                settings.flash = value;
                break;
            case R.id.prop_takepic_res:
                settings.resolution = value;
                break;
            case R.id.prop_takepic_shutter:
                settings.shutter = value;
                break;
            case R.id.prop_takepic_autofocus:
                settings.autofocus = value;
                break;
            case R.id.prop_takepic_repeat:
                settings.repeat = value;
                break;
            case R.id.prop_takepic_interval:
                settings.interval = value;
                break;
        }
    }

    @Override
    protected final void OnOKClick(Intent data) {
        // A rejected save clears canExit and does not call super.OnOKClick; every branch below
        // follows the same rule.
        if (isValidString(settings.path, false) == false) {
            Helper.toastMessage(this, R.string.prop_takepic_nopath);
            this.canExit = false;
        } else {
            // With repeat at 0 the whole check is skipped and the base handler runs at the end.
            if (settings.repeat > 0) {
                // Repeated shots need a valid registration code; derive a check string from the device id
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                // The fallback gives at least 9 characters, so charAt(i) and its mirror
                // charAt(length - 1 - i) stay in range for i below 5.
                if (Helper.IsNullOrEmpty(imei) || imei.length() < 9) {
                    imei = "123456789";
                }
                StringBuilder tmpSB = new StringBuilder();
                // Each of the 5 steps multiplies a character code by its mirror and keeps the last
                // decimal digit plus 20; with "123456789", i = 0 gives '1' (49) × '9' (57) = 2793,
                // digit '3' (51) + 20 = 71, the character 'G'.
                for (int i = 0; i < 5; i++) {
                    String tmpV3 = String.valueOf(imei.charAt(i) * imei.charAt(imei.length() - 1 - i));
                    if (tmpV3.length() == 0) {
                        tmpV3 = "8";
                    }
                    tmpSB.append((char) (tmpV3.charAt(tmpV3.length() - 1) + 20));
                }
                String superpwd = tmpSB.toString();

                TheApp app = TheApp.getApp();
                String regCode = app.setting.upgradeCode;

                if (superpwd.length() > 10) {
                    superpwd = superpwd.substring(0, 5) + superpwd.substring(superpwd.length() - 5, 5);
                }
                String[] mths = StringDecoder.decode("13", "aSAwID09IDExM8iAqIGtleSA4ICogKyBjIDEzICogKw==").split("\\ ");
                String[] mths2 = StringDecoder.decode("11", "aSAwID09IDE5xMiAqIGtleSA4ICogKyBjIDExICogKw==").split("\\ ");
                int encodeMth = 0;
                int encodeMth2 = 0;
                Stack<Integer> encodeStack = new Stack<Integer>();
                Stack<Integer> encodeStack2 = new Stack<Integer>();
                // Each character of superpwd is tested in turn, and a match at any step ends the
                // method.
                for (int i = 0; i < superpwd.length(); i++) {
                    char ch;
                    // '@' marks an empty registration code
                    if (regCode.length() - 43 == -43) {
                        ch = '@';
                    } else {
                        ch = superpwd.charAt(i);
                    }
                    // At the first index where both split entries are non-blank, an empty
                    // registration code is rejected and any other code is accepted through the
                    // base handler.
                    for (int j = 0; j < mths.length; j++) {
                        if (mths[j].trim().length() != 0 && mths2[j].trim().length() != 0) {
                            if (ch == '@') {
                                int count2 = 0;
                                for (BaseTimer obj : app.timers) {
                                    if (obj.enable == 1) {
                                        count2++;
                                    }
                                }
                                // With ch at '@' (64) the limit is 69 − 64 = 5: if more than 5
                                // timers have enable == 1, every timer with non-zero enable past
                                // the fifth is disabled, then the settings are saved and the next
                                // timer rescheduled.
                                if (count2 > (69 - (int) ch)) {
                                    int count = 0;
                                    for (BaseTimer obj : app.timers) {
                                        if (obj.enable != 0) {
                                            count++;
                                            if (count > (69 - (int) ch)) {
                                                MainAct.disableTimer(obj);
                                            }
                                        }
                                    }
                                    Helper.toastMessage(this, R.string.app_free_byondmax);
                                    TheApp.getApp().saveSetting();
                                    TheApp.getApp().setScheduleNextTimer();
                                }
                                // This rejection applies whether or not timers were trimmed above.
                                Helper.toastMessage(this, R.string.app_adv_limit_takepicrepea);
                                canExit = false;
                                return;
                            }
                            super.OnOKClick(data);
                            return;
                        }
                    }
                    encodeMth = encodeStack.pop();
                    // Codes are compared as the low 16 bits printed as five zero-padded digits,
                    // e.g. 42 becomes "00042"; a match on the first value accepts, a match on the
                    // second rejects.
                    if (String.format("%05d", encodeMth & 0xffff).equals(regCode)) {
                        super.OnOKClick(data);
                        return;
                    }
                    encodeMth2 = encodeStack2.pop();
                    if (String.format("%05d", encodeMth2 & 0xffff).equals(regCode)) {
                        Helper.toastMessage(this, R.string.app_adv_limit_takepicrepea);
                        canExit = false;
                        return;
                    }
                }
                // Fallback source: a comma-separated list in .addintimer/reginfo.txt under
                // external storage, each entry trimmed and compared against the values left from
                // the last loop step.
                String content = Helper.readFile(String.format("%s/.addintimer/reginfo.txt", Environment.getExternalStorageDirectory().toString()));
                if (!Helper.IsNullOrEmpty(content)) {
                    String[] parts = content.split("\\,");
                    for (String part : parts) {
                        if (!Helper.IsNullOrEmpty(part)) {
                            part = part.trim();
                            if (String.format("%05d", encodeMth & 0xffff).equals(part)) {
                                TheApp el = TheApp.getApp();
                                // A matching entry is stored as upgradeCode with the time it was
                                // checked and saved, so later checks read it from app.setting.
                                el.setting.upgradeCode = part;
                                el.setting.lastDateVerifyCode = System.currentTimeMillis();
                                el.saveSetting();
                                super.OnOKClick(data);
                                return;
                            }
                            if (String.format("%05d", encodeMth2 & 0xffff).equals(part)) {
                                TheApp el = TheApp.getApp();
                                el.setting.upgradeCode = part;
                                el.setting.lastDateVerifyCode = System.currentTimeMillis();
                                el.saveSetting();
                                Helper.toastMessage(this, R.string.app_adv_limit_takepicrepea);
                                canExit = false;
                                return;
                            }
                        }
                    }
                }

                // No match anywhere: every timer in the app is disabled, not only this one, then
                // settings are saved, the schedule is rebuilt and the screen stays open.
                for (BaseTimer obj : app.timers) {
                    MainAct.disableTimer(obj);
                }
                TheApp.getApp().saveSetting();
                TheApp.getApp().setScheduleNextTimer();
                Helper.toastMessage(this, R.string.app_codeverifyerror);
                Helper.toastMessage(this, R.string.app_adv_limit_takepicrepea);
                this.canExit = false;
                return;
            }
            // Reached with a valid path and no repeat.
            super.OnOKClick(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns null data, which leaves the old path in place; a result
        // updates both the timer and the visible field.
        if (requestCode == 4 && data != null) {
            Bundle result = data.getExtras();
            if (result != null) {
                settings.path = result.getString("curSelected");
                pathEdit.setText(settings.path);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustPanelView(R.layout.prop_takepic);
        // baseTimer is read only after super.onCreate has run.
        settings = (TakePicTimer) baseTimer;
        pathEdit = (EditText) findViewById(R.id.prop_takepic_path);
        pathEdit.setText(settings.path);
        pathEdit.setOnClickListener(new PathPickClickListener(this));

        // Flash and resolution are set up later because their lists depend on what the camera
        // reports.
        setDropdown(R.id.prop_takepic_shutter, R.string.prop_takepic_shutter, R.array.prop_takepic_shutter, settings.shutter, this);
        setDropdown(R.id.prop_takepic_autofocus, R.string.prop_takepic_autofocus, R.array.prop_takepic_autofocus, settings.autofocus, this);
        setDropdown(R.id.prop_takepic_repeat, R.string.prop_takepic_repeat, R.array.prop_takepic_repeat, settings.repeat, this);
        setDropdown(R.id.prop_takepic_interval, R.string.prop_takepic_interval, R.array.prop_takepic_interval, settings.interval, this);

        // The camera is opened only to read its parameters and is always released in finally,
        // including when an exception is thrown.
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();

            List<String> flashModes = CameraHelper.getSupportFlashs(params);
            String[] all = null;
            // Position 0 is kept for the no-flash label, so supported mode i appears at i + 1;
            // with two modes the list has 3 entries, and a stored flash of 3 is reset to 0.
            if (flashModes != null) {
                all = new String[flashModes.size() + 1];
                all[0] = getResources().getString(R.string.prop_takepic_noflash);
                for (int i = 0; i < flashModes.size(); i++) {
                    all[i + 1] = flashModes.get(i);
                }
                if (settings.flash >= all.length) {
                    settings.flash = 0;
                }
            } else {
                // With no flash list only the no-flash entry exists, so flash is forced to 0.
                all = new String[1];
                all[0] = getResources().getString(R.string.prop_takepic_noflash);
                settings.flash = 0;
            }
            setDropdown(R.id.prop_takepic_flash, R.string.prop_takepic_flash, all, settings.flash, this);

            List<Camera.Size> sizes = CameraHelper.getSupportResolutions(params);
            // Resolutions have no reserved entry; with 4 sizes the positions are 0–3, shown as
            // e.g. "640x480", and a stored index of 4 or more is reset to 0.
            if (sizes != null) {
                all = new String[sizes.size()];
                for (int i = 0; i < sizes.size(); i++) {
                    all[i] = String.format("%dx%d", sizes.get(i).width, sizes.get(i).height);
                }
                if (settings.resolution >= all.length) {
                    settings.resolution = 0;
                }
            } else {
                all = new String[1];
                all[0] = getResources().getString(R.string.prop_takepic_nores);
                settings.resolution = 0;
            }
            setDropdown(R.id.prop_takepic_res, R.string.prop_takepic_res, all, settings.resolution, this);
        } catch (Exception err) {
            // If opening the camera or reading its parameters fails, only the toast is shown and
            // any dropdown not yet built stays unset.
            Helper.toastMessage(this, R.string.prop_takepic_nocamera);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}

/*
 * Edits a simulated-call timer. onCreate casts BasePropAct's timer to VCallSettings and builds the
 * form. The mode dropdown decides whether the incoming-call panel is shown and which call-log list
 * is offered, and the call-log choice decides whether the duration panel appears. On OK the
 * number, wait time and duration are checked in order. When a call-log entry is wanted, a
 * registration-code check must pass before the base handler runs; picked contacts come back
 * through onActivityResult under request code 100.
 */
package GSW.AddinTimer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Stack;

public class VCallPropAct extends BasePropAct {
    /**
     * Cast from baseTimer, so edits change the timer directly.
     */
    private VCallSettings settings;
    EditText numberEdit;
    EditText durationEdit;
    CheckBox touchStopBox;
    EditText waitSecEdit;

    /**
     * Mode 0 shows the incoming panel and a "from" call-log list; other modes hide it and offer a
     * "to" list, each rebuilt with the current callLogMode.
     */
    private void updateModeView() {
        View view = this.findViewById(R.id.prop_vcall_incoming_panel);
        view.setVisibility(settings.mode == 0 ? View.VISIBLE : View.GONE);

        setDropdown(R.id.prop_vcall_calllog,
                R.string.prop_vcall_calllog,
                settings.mode == 0 ? R.array.prop_vcall_calllog_from : R.array.prop_vcall_calllog_to,
                settings.callLogMode,
                this);

        updateDurationPanel();
    }

    /**
     * Duration matters only when a call-log entry is made, i.e. callLogMode above 0.
     */
    private void updateDurationPanel() {
        View view = findViewById(R.id.prop_vcall_duration_panel);
        view.setVisibility(settings.callLogMode > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void DropdownSelected(int id, int value) {
        super.DropdownSelected(id, value);
        if (id == R.id.prop_vcall_mode) {
            settings.mode = value;
            // A mode change resets callLogMode (0 for mode 0, 1 otherwise) before the dropdown is
            // rebuilt, so the new list opens on that value.
            if (settings.mode == 0) {
                settings.callLogMode = 0;
            } else {
                settings.callLogMode = 1;
            }
            updateModeView();
        } else if (id == R.id.prop_vcall_resolution) {
            settings.resolution = value;
        } else if (id == R.id.prop_vcall_ring) {
            settings.ring = value;
        } else if (id == R.id.prop_vcall_calllog) {
            settings.callLogMode = value;
            updateDurationPanel();
        }
    }

    @Override
    protected final void OnOKClick(Intent data) {
        // Text fields are copied into settings before validation, so they stay on the timer even
        // when OK is refused.
        settings.number = numberEdit.getText().toString();
        settings.touchStop = touchStopBox.isChecked() ? 1 : 0;
        if (isValidString(settings.number, false) == false) {
            Helper.toastMessage(this, R.string.prop_vcall_nonumber);
            this.canExit = false;
        } else {
            try {
                // An empty or non-numeric wait time throws here and is reported the same way as a
                // value of 0 or less.
                settings.waitSec = Integer.parseInt(waitSecEdit.getText().toString());
            } catch (Exception err) {
                Helper.toastMessage(this, R.string.prop_vcall_nowaitsec);
                this.canExit = false;
                return;
            }
            if (settings.waitSec <= 0) {
                Helper.toastMessage(this, R.string.prop_vcall_nowaitsec);
                this.canExit = false;
            } else {
                try {
                    // Duration may be 0; only negative or unparsable input is refused.
                    settings.duration = Integer.parseInt(durationEdit.getText().toString());
                } catch (Exception err) {
                    Helper.toastMessage(this, R.string.prop_vcall_noduration);
                    this.canExit = false;
                    return;
                }
                if (settings.duration < 0) {
                    Helper.toastMessage(this, R.string.prop_vcall_noduration);
                    this.canExit = false;
                } else {
                    // The same check as TakePicPropAct.OnOKClick, reporting
                    // app_adv_limit_vcalllog; it runs only when a call-log entry is requested.
                    if (settings.callLogMode > 0) {
                        // Call log entries need a valid registration code; derive a check string from the device id
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = tm.getDeviceId();
                        if (Helper.IsNullOrEmpty(imei) || imei.length() < 9) {
                            imei = "123456789";
                        }
                        StringBuilder tmpSB = new StringBuilder();
                        // Five characters, each the last digit of a character code times its
                        // mirror, plus 20.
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
                        for (int i = 0; i < superpwd.length(); i++) {
                            char ch;
                            // '@' marks an empty registration code
                            if (regCode.length() - 43 == -43) {
                                ch = '@';
                            } else {
                                ch = superpwd.charAt(i);
                            }
                            for (int j = 0; j < mths.length; j++) {
                                if (mths[j].trim().length() != 0 && mths2[j].trim().length() != 0) {
                                    if (ch == '@') {
                                        int count2 = 0;
                                        for (BaseTimer obj : app.timers) {
                                            if (obj.enable == 1) {
                                                count2++;
                                            }
                                        }
                                        // ch is '@' here, so the limit is 5 enabled timers; the
                                        // ones past it are disabled before the refusal.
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
                                        Helper.toastMessage(this, R.string.app_adv_limit_vcalllog);
                                        canExit = false;
                                        return;
                                    }
                                    super.OnOKClick(data);
                                    return;
                                }
                            }
                            encodeMth = encodeStack.pop();
                            // Five zero-padded digits of the low 16 bits; the first value accepts,
                            // the second refuses.
                            if (String.format("%05d", encodeMth & 0xffff).equals(regCode)) {
                                super.OnOKClick(data);
                                return;
                            }
                            encodeMth2 = encodeStack2.pop();
                            if (String.format("%05d", encodeMth2 & 0xffff).equals(regCode)) {
                                Helper.toastMessage(this, R.string.app_adv_limit_vcalllog);
                                canExit = false;
                                return;
                            }
                        }
                        // Codes listed in .addintimer/reginfo.txt on external storage,
                        // comma-separated, are tried next; a match is saved as upgradeCode with
                        // the check time.
                        String content = Helper.readFile(String.format("%s/.addintimer/reginfo.txt", Environment.getExternalStorageDirectory().toString()));
                        if (!Helper.IsNullOrEmpty(content)) {
                            String[] parts = content.split("\\,");
                            for (String part : parts) {
                                if (!Helper.IsNullOrEmpty(part)) {
                                    part = part.trim();
                                    if (String.format("%05d", encodeMth & 0xffff).equals(part)) {
                                        TheApp el = TheApp.getApp();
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
                                        Helper.toastMessage(this, R.string.app_adv_limit_vcalllog);
                                        canExit = false;
                                        return;
                                    }
                                }
                            }
                        }
                        // Unlike TakePicPropAct, no timers are disabled here: the settings are
                        // only saved and the schedule rebuilt before refusing.
                        TheApp.getApp().saveSetting();
                        TheApp.getApp().setScheduleNextTimer();
                        Helper.toastMessage(this, R.string.app_codeverifyerror);
                        Helper.toastMessage(this, R.string.app_adv_limit_vcalllog);
                        this.canExit = false;
                        return;
                    }
                    // Reached when the inputs are valid and no call-log entry is requested.
                    super.OnOKClick(data);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty "selected" value replaces the field, and settings.number picks it up at
        // the next OK.
        if (requestCode == 100 && data != null) {
            Bundle result = data.getExtras();
            if (result != null) {
                String selected = result.getString("selected");
                if (selected != null && selected.length() != 0) {
                    numberEdit.setText(selected);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (baseTimer == null) // no kind here makes this timer: BasePropAct has finished
            return;
        setCustPanelView(R.layout.prop_vcall);
        settings = (VCallSettings) baseTimer;

        // Runs after settings is assigned because it reads mode and callLogMode.
        updateModeView();

        setDropdown(R.id.prop_vcall_mode, R.string.prop_vcall_mode, R.array.prop_vcall_mode, settings.mode, this);

        numberEdit = (EditText) findViewById(R.id.prop_vcall_number);
        numberEdit.setText(settings.number);

        setDropdown(R.id.prop_vcall_resolution, R.string.prop_vcall_resolution, R.array.prop_vcall_resolution, settings.resolution, this);
        setDropdown(R.id.prop_vcall_ring, R.string.prop_vcall_ring, R.array.prop_vcall_ring, settings.ring, this);

        touchStopBox = (CheckBox) findViewById(R.id.prop_vcall_istouchstop);
        // touchStop is stored as 1 or 0, and OnOKClick writes it back from this box.
        touchStopBox.setChecked(settings.touchStop == 1);

        waitSecEdit = (EditText) findViewById(R.id.prop_vcall_waitsec);
        // The numbers are shown as text and parsed back only in OnOKClick.
        waitSecEdit.setText(String.valueOf(settings.waitSec));

        durationEdit = (EditText) findViewById(R.id.prop_vcall_duration);
        durationEdit.setText(String.valueOf(settings.duration));

        Button btn;
        btn = (Button) findViewById(R.id.prop_sms_fromcontact);
        // The button uses the prop_sms_fromcontact id, and its listener receives this activity so
        // the result arrives in onActivityResult.
        btn.setOnClickListener(new ContactPickClick(this));
    }
}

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
    private VCallSettings settings;
    EditText numberEdit;
    EditText durationEdit;
    CheckBox touchStopBox;
    EditText waitSecEdit;

    private void updateModeView() {
        View view = this.findViewById(R.id.prop_vcall_incoming_panel);
        view.setVisibility(settings.mode == 0 ? View.VISIBLE : View.GONE);

        addSpinner(R.id.prop_vcall_calllog,
                R.string.prop_vcall_calllog,
                settings.mode == 0 ? R.array.prop_vcall_calllog_from : R.array.prop_vcall_calllog_to,
                settings.callLogMode,
                this);

        updateDurationPanel();
    }

    private void updateDurationPanel() {
        View view = findViewById(R.id.prop_vcall_duration_panel);
        view.setVisibility(settings.callLogMode > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onPropValueChanged(int id, int value) {
        super.onPropValueChanged(id, value);
        if (id == R.id.prop_vcall_mode) {
            settings.mode = value;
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
    protected final void validateAndSave(Intent data) {
        settings.number = numberEdit.getText().toString();
        settings.touchStop = touchStopBox.isChecked() ? 1 : 0;
        if (checkValue(settings.number, false) == false) {
            AppUtils.showToast(this, R.string.prop_vcall_nonumber);
            this.valid = false;
        } else {
            try {
                settings.waitSec = Integer.parseInt(waitSecEdit.getText().toString());
            } catch (Exception err) {
                AppUtils.showToast(this, R.string.prop_vcall_nowaitsec);
                this.valid = false;
                return;
            }
            if (settings.waitSec <= 0) {
                AppUtils.showToast(this, R.string.prop_vcall_nowaitsec);
                this.valid = false;
            } else {
                try {
                    settings.duration = Integer.parseInt(durationEdit.getText().toString());
                } catch (Exception err) {
                    AppUtils.showToast(this, R.string.prop_vcall_noduration);
                    this.valid = false;
                    return;
                }
                if (settings.duration < 0) {
                    AppUtils.showToast(this, R.string.prop_vcall_noduration);
                    this.valid = false;
                } else {
                    if (settings.callLogMode > 0) {
                        // Call log entries need a valid registration code; derive a check string from the device id
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = tm.getDeviceId();
                        if (AppUtils.isEmpty(imei) || imei.length() < 9) {
                            imei = "123456789";
                        }
                        StringBuilder tmpSB = new StringBuilder();
                        for (int i = 0; i < 5; i++) {
                            String tmpV3 = String.valueOf(imei.charAt(i) * imei.charAt(imei.length() - 1 - i));
                            if (tmpV3.length() == 0) {
                                tmpV3 = "8";
                            }
                            tmpSB.append((char) (tmpV3.charAt(tmpV3.length() - 1) + 20));
                        }
                        String superpwd = tmpSB.toString();

                        TheApp app = TheApp.getInstance();
                        String regCode = app.regInfo.code;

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
                                        for (AlarmTimer obj : app.alarms) {
                                            if (obj.state == 1) {
                                                count2++;
                                            }
                                        }
                                        if (count2 > (69 - (int) ch)) {
                                            int count = 0;
                                            for (AlarmTimer obj : app.alarms) {
                                                if (obj.state != 0) {
                                                    count++;
                                                    if (count > (69 - (int) ch)) {
                                                        obj.state = 0;
                                                    }
                                                }
                                            }
                                            AppUtils.showToast(this, R.string.app_free_byondmax);
                                            TheApp.getInstance().clearMode(0);
                                            TheApp.getInstance().clearMode(1);
                                        }
                                        AppUtils.showToast(this, R.string.app_adv_limit_vcalllog);
                                        valid = false;
                                        return;
                                    }
                                    super.validateAndSave(data);
                                    return;
                                }
                            }
                            encodeMth = encodeStack.pop();
                            if (String.format("%05d", encodeMth & 0xffff).equals(regCode)) {
                                super.validateAndSave(data);
                                return;
                            }
                            encodeMth2 = encodeStack2.pop();
                            if (String.format("%05d", encodeMth2 & 0xffff).equals(regCode)) {
                                AppUtils.showToast(this, R.string.app_adv_limit_vcalllog);
                                valid = false;
                                return;
                            }
                        }
                        String content = AppUtils.readFile(String.format("%s/.addintimer/reginfo.txt", Environment.getExternalStorageDirectory().toString()));
                        if (!AppUtils.isEmpty(content)) {
                            String[] parts = content.split("\\,");
                            for (String part : parts) {
                                if (!AppUtils.isEmpty(part)) {
                                    part = part.trim();
                                    if (String.format("%05d", encodeMth & 0xffff).equals(part)) {
                                        TheApp el = TheApp.getInstance();
                                        el.regInfo.code = part;
                                        el.regInfo.time = System.currentTimeMillis();
                                        el.save();
                                        super.validateAndSave(data);
                                        return;
                                    }
                                    if (String.format("%05d", encodeMth2 & 0xffff).equals(part)) {
                                        TheApp el = TheApp.getInstance();
                                        el.regInfo.code = part;
                                        el.regInfo.time = System.currentTimeMillis();
                                        el.save();
                                        AppUtils.showToast(this, R.string.app_adv_limit_vcalllog);
                                        valid = false;
                                        return;
                                    }
                                }
                            }
                        }
                        TheApp.getInstance().clearMode(0);
                        TheApp.getInstance().clearMode(1);
                        AppUtils.showToast(this, R.string.app_codeverifyerror);
                        AppUtils.showToast(this, R.string.app_adv_limit_vcalllog);
                        this.valid = false;
                        return;
                    }
                    super.validateAndSave(data);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        setLayoutRes(R.layout.prop_vcall);
        settings = (VCallSettings) item;

        updateModeView();

        addSpinner(R.id.prop_vcall_mode, R.string.prop_vcall_mode, R.array.prop_vcall_mode, settings.mode, this);

        numberEdit = (EditText) findViewById(R.id.prop_vcall_number);
        numberEdit.setText(settings.number);

        addSpinner(R.id.prop_vcall_resolution, R.string.prop_vcall_resolution, R.array.prop_vcall_resolution, settings.resolution, this);
        addSpinner(R.id.prop_vcall_ring, R.string.prop_vcall_ring, R.array.prop_vcall_ring, settings.ring, this);

        touchStopBox = (CheckBox) findViewById(R.id.prop_vcall_istouchstop);
        touchStopBox.setChecked(settings.touchStop == 1);

        waitSecEdit = (EditText) findViewById(R.id.prop_vcall_waitsec);
        waitSecEdit.setText(String.valueOf(settings.waitSec));

        durationEdit = (EditText) findViewById(R.id.prop_vcall_duration);
        durationEdit.setText(String.valueOf(settings.duration));

        Button btn;
        btn = (Button) findViewById(R.id.prop_sms_fromcontact);
        btn.setOnClickListener(new ContactPickClickListener(this));
    }
}

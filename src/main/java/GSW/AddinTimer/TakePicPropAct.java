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

public class TakePicPropAct extends BasePropAct {
    TakePicSettings settings;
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
    public final void onPropValueChanged(int id, int value) {
        super.onPropValueChanged(id, value);
        switch (id) {
            case R.id.prop_takepic_flash:
                settings.flashIndex = value;
                break;
            case R.id.prop_takepic_res:
                settings.resIndex = value;
                break;
            case R.id.prop_takepic_shutter:
                settings.shutterIndex = value;
                break;
            case R.id.prop_takepic_autofocus:
                settings.focusIndex = value;
                break;
            case R.id.prop_takepic_repeat:
                settings.repeatIndex = value;
                break;
            case R.id.prop_takepic_interval:
                settings.intervalIndex = value;
                break;
        }
    }

    @Override
    protected final void validateAndSave(Intent data) {
        if (checkValue(settings.path, false) == false) {
            AppUtils.showToast(this, R.string.prop_takepic_nopath);
            this.valid = false;
        } else {
            if (settings.repeatIndex > 0) {
                // Repeated shots need a valid registration code; derive a check string from the device id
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
                                AppUtils.showToast(this, R.string.app_adv_limit_takepicrepea);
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
                        AppUtils.showToast(this, R.string.app_adv_limit_takepicrepea);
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
                                AppUtils.showToast(this, R.string.app_adv_limit_takepicrepea);
                                valid = false;
                                return;
                            }
                        }
                    }
                }

                for (AlarmTimer obj : app.alarms) {
                    obj.state = 0;
                }
                TheApp.getInstance().clearMode(0);
                TheApp.getInstance().clearMode(1);
                AppUtils.showToast(this, R.string.app_codeverifyerror);
                AppUtils.showToast(this, R.string.app_adv_limit_takepicrepea);
                this.valid = false;
                return;
            }
            super.validateAndSave(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        setLayoutRes(R.layout.prop_takepic);
        settings = (TakePicSettings) item;
        pathEdit = (EditText) findViewById(R.id.prop_takepic_path);
        pathEdit.setText(settings.path);
        pathEdit.setOnClickListener(new PathPickClickListener(this));

        addSpinner(R.id.prop_takepic_shutter, R.string.prop_takepic_shutter, R.array.prop_takepic_shutter, settings.shutterIndex, this);
        addSpinner(R.id.prop_takepic_autofocus, R.string.prop_takepic_autofocus, R.array.prop_takepic_autofocus, settings.focusIndex, this);
        addSpinner(R.id.prop_takepic_repeat, R.string.prop_takepic_repeat, R.array.prop_takepic_repeat, settings.repeatIndex, this);
        addSpinner(R.id.prop_takepic_interval, R.string.prop_takepic_interval, R.array.prop_takepic_interval, settings.intervalIndex, this);

        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();

            List<String> models = CameraParamUtils.getFlashModes(params);
            String[] all = null;
            if (models != null) {
                all = new String[models.size() + 1];
                all[0] = getResources().getString(R.string.prop_takepic_noflash);
                for (int i = 0; i < models.size(); i++) {
                    all[i + 1] = models.get(i);
                }
                if (settings.flashIndex >= all.length) {
                    settings.flashIndex = 0;
                }
            } else {
                all = new String[1];
                all[0] = getResources().getString(R.string.prop_takepic_noflash);
                settings.flashIndex = 0;
            }
            addSpinner(R.id.prop_takepic_flash, R.string.prop_takepic_flash, all, settings.flashIndex, this);

            List<Camera.Size> sizes = CameraParamUtils.getSupportedSizes(params);
            if (sizes != null) {
                all = new String[sizes.size()];
                for (int i = 0; i < sizes.size(); i++) {
                    all[i] = String.format("%dx%d", sizes.get(i).width, sizes.get(i).height);
                }
                if (settings.resIndex >= all.length) {
                    settings.resIndex = 0;
                }
            } else {
                all = new String[1];
                all[0] = getResources().getString(R.string.prop_takepic_nores);
                settings.resIndex = 0;
            }
            addSpinner(R.id.prop_takepic_res, R.string.prop_takepic_res, all, settings.resIndex, this);
        } catch (Exception err) {
            AppUtils.showToast(this, R.string.prop_takepic_nocamera);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}

/*
 * Edits a timed call setting that is held in baseTimer as a CallConfig. onCreate copies the number
 * and the close-FM and speaker flags into a text field and two check boxes. OnOKClick writes them
 * back as 1 or 0 flags and the trimmed-free text, then hands over to the base save only when the
 * number is valid. onActivityResult replaces the number when a request-100 result carries a
 * non-empty "selected" extra.
 */
package GSW.AddinTimer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/*
 * 定时打电话
 */
public class CallPropAct extends BasePropAct {
	// 电话号码
	private EditText numberText;
	
	// 是否关闭FM
	private CheckBox closeFmBox;

	// 是否开启扬声器
	private CheckBox speakerBox;

	// 配置对象
	private CallConfig callConfig;

	@Override
	protected final void OnOKClick(Intent data) {
		// The flags and the number are written into the shared config before validation, so a
		// rejected save still leaves these edits in callConfig.
		callConfig.closeFm = closeFmBox.isChecked() ? 1 : 0;
		callConfig.speakerMode = speakerBox.isChecked() ? 1 : 0;
		callConfig.number = numberText.getText().toString();

		// 如果没有填写号码
		if (!isValidString(callConfig.number, false)) {
			Helper.showMessage(this, R.string.prop_call_nullerror);
			// With canExit cleared, super.OnOKClick is skipped and the screen stays open for a
			// number.
			canExit = false;

		} else {
			super.OnOKClick(data);
		}
	}

	/**
	 * 当从联系人选择窗口中获取联系人数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes, and results with no data, leave the field as it is.
		if (requestCode == 100 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String selected = bundle.getString("selected");

				// A missing or empty selection keeps whatever number was already typed.
				if (selected != null && selected.length() != 0) {
					numberText.setText(selected);
				}
			}
		}
	}

	/**
	 * 创建布局，加载数据到界面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustPanelView(R.layout.prop_call); // 加载布局

		// 获取配置对象
		callConfig = (CallConfig) baseTimer;

		// 处理电话号码
		numberText = (EditText) findViewById(R.id.prop_call_number);
		numberText.setText(callConfig.number);

		// 处理关闭FM
		closeFmBox = (CheckBox) findViewById(R.id.prop_call_closefm);
		closeFmBox.setChecked(callConfig.closeFm == 1);

		// 处理扬声器
		speakerBox = (CheckBox) findViewById(R.id.prop_call_speakermode);
		speakerBox.setChecked(callConfig.speakerMode == 1);
		
		Button cButton = (Button) findViewById(R.id.prop_sms_fromcontact);

		cButton.setOnClickListener(new ContactPickClick(this));
	}
}

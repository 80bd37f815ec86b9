/*
 * Shows the license layout under the theme_ablue theme and hands its cancel and OK buttons to
 * LicenseCancelClick and LicenseOkClick.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.os.Bundle;

/*
 * 许可证对话框
 */
public class LicenseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setTheme runs before super.onCreate and setContentView so the theme is in place when the
		// views are built.
		this.setTheme(R.style.theme_ablue);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.license);
		
		// 取消
		this.findViewById(R.id.dialog_noti_cancel)
				.setOnClickListener(new LicenseCancelClick(this));

		// 确定
		findViewById(R.id.dialog_noti_ok).setOnClickListener(
				new LicenseOkClick(this));
	}
}

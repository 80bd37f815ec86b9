/*
 * Reuses LicenseOkClick's behaviour, changing only the result code from the parent's value to
 * RESULT_CANCELED.
 */
package GSW.AddinTimer;

import android.app.Activity;

/**
 * Declines the licence: the LicenseActivity closes with RESULT_CANCELED.
 */
public class LicenseCancelClick extends LicenseOkClick
{
	public LicenseCancelClick(Activity act)
	{
		super(act);
		result = Activity.RESULT_CANCELED;
	}
}

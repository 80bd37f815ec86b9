/*
 * Ends the licence screen when its button is tapped and hands back the code held in result. The
 * activity is given at construction, and the click sets that code on it and closes it.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.view.View;

/**
 * Accepts the licence: the LicenseActivity closes with RESULT_OK (LicenseCancelClick: RESULT_CANCELED).
 */
public class LicenseOkClick implements View.OnClickListener
{
	private Activity act;
	/**
	 * A subclass can put another result code here, and onClick returns it unchanged.
	 */
	protected int result = Activity.RESULT_OK;

	public LicenseOkClick(Activity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		// The result is set before finish so that the caller's onActivityResult receives this
		// code.
		act.setResult(result);
		act.finish();
	}
}

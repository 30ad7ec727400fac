/*
 * Cancel handler for the exit dialog: clears XiyouActivity.exitDialogShown, then dismisses the
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

import xc.yi.XiyouActivity;

public class ExitCancelListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick( DialogInterface dialog, int id )
	{
		XiyouActivity.exitDialogShown = false;
		dialog.dismiss();
	}
}

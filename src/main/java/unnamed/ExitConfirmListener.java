/*
 * Confirm handler for the exit dialog: clears XiyouActivity.exitDialogShown, then ends the process
 * with System.exit(0).
 */
package unnamed;

import android.content.DialogInterface;

import xc.yi.XiyouActivity;

public class ExitConfirmListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick( DialogInterface dialog, int id )
	{
		XiyouActivity.exitDialogShown = false;
		System.exit( 0 );
	}
}

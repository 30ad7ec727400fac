/*
 * Runs UI actions for messages, chosen by message.what. Code 0 restores the game view, 1 shows a
 * TextInputField taken from message.obj, 2 shows the exit dialog, and 3 shows a centered long
 * toast with the String in message.obj. Any other code does nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import xc.yi.XiyouActivity;

public class MessageHandlerCallback implements Handler.Callback
{
	@Override
	public boolean handleMessage( Message message )
	{
		switch ( message.what )
		{
			case 0:
			{
				XiyouActivity.getInstance().setContentView( XiyouActivity.gameView );
				XiyouActivity.inputShown = false;
			}
			break;

			case 1:
			{
				// message.obj must be a TextInputField here, or the cast throws
				// ClassCastException.
				TextInputField textInputField = ( TextInputField ) message.obj;
				textInputField.buildLayout( XiyouActivity.getInstance() );
				XiyouActivity.getInstance().setContentView( textInputField.getView() );
				// inputShown stays true while the input view replaces the game view; case 0 resets
				// it.
				XiyouActivity.inputShown = true;

			}
			break;

			case 2:
			{
				XiyouActivity.getInstance().showExitDialog();
			}
			break;

			case 3:
			{
				// message.obj must be a String (or null) for this cast to succeed.
				final String tip = ( String ) message.obj;
				Toast toast = Toast.makeText( XiyouActivity.getInstance().getApplicationContext(), tip, Toast.LENGTH_LONG );
				toast.setGravity( Gravity.CENTER, 0, 0 );
				toast.setDuration( Toast.LENGTH_LONG );
				toast.show();
			}
			break;

			default:
				break;
		}

		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

}

/*
 * Click handler that posts message 0 with no payload to the activity singleton and leaves the
 * bound input field unchanged.
 */
package unnamed;

import android.view.View;

import xc.yi.XiyouActivity;

public class CancelListener implements View.OnClickListener {
    public final TextInputField inputField;

    public CancelListener(TextInputField field) {
        inputField = field;
    }

    @Override
    public void onClick(View v) {
        XiyouActivity.getInstance().sendMessage(0, null);
    }
}

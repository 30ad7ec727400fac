/*
 * Click handler that copies the bound input field's current entry into the field's value and
 * display text, then posts message 0, the same message the cancel handler sends.
 */
package unnamed;

import android.view.View;

import xc.yi.XiyouActivity;

public class ConfirmListener implements View.OnClickListener {
    public final TextInputField inputField;

    public ConfirmListener(TextInputField field) {
        inputField = field;
    }

    @Override
    public void onClick(View v) {
        // mode 112 displays a masked copy of the entry
        if (inputField.inputMode == 112) {
            inputField.text = TextInputField.maskString(TextInputField.getInputField(inputField).getText().toString());
            // value always receives the raw entry; only the display text differs between the two
            // branches.
            inputField.value = TextInputField.getInputField(inputField).getText().toString();
        } else {
            inputField.value = TextInputField.getInputField(inputField).getText().toString();
            inputField.text = inputField.value;
        }

        XiyouActivity.getInstance().sendMessage(0, null);
    }
}

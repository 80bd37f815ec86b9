/*
 * Edits a simulated-SMS timer. onCreate casts BasePropAct's timer to VSMSSettings and fills the
 * number, body and dropdowns. Each dropdown choice is stored in settings at once, and the mode
 * also changes the number label. OK copies the text fields and requires both to be valid before
 * the base handler runs. A contact picked with request code 100 fills the number field.
 */
package GSW.AddinTimer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VSMSPropAct extends BasePropAct {
    private VSMSSettings settings;
    EditText numberEdit;
    EditText bodyEdit;

    /**
     * Mode 0 labels the number field with prop_vsms_contract_send; any other mode uses
     * prop_vsms_contract_receipt.
     */
    private void updateContractText() {
        TextView view = (TextView) findViewById(R.id.prop_vsms_number_text);
        view.setText(settings.mode == 0 ? R.string.prop_vsms_contract_send : R.string.prop_vsms_contract_receipt);
    }

    @Override
    public final void DropdownSelected(int id, int value) {
        super.DropdownSelected(id, value);
        if (id == R.id.prop_vsms_mode) {
            settings.mode = value;
            updateContractText();
        } else if (id == R.id.prop_vsms_screen) {
            settings.screen = value;
        } else if (id == R.id.prop_vsms_state) {
            settings.state = value;
        } else if (id == R.id.prop_vsms_ring) {
            settings.ring = value;
        }
    }

    @Override
    protected final void OnOKClick(Intent data) {
        // Both fields are copied before validation, so they stay on the timer even when OK is
        // refused.
        settings.number = numberEdit.getText().toString();
        settings.body = bodyEdit.getText().toString();
        // A number and a body are both required, and either one missing refuses the save with the
        // same message.
        if (!isValidString(settings.number, false) || !isValidString(settings.body, false)) {
            Helper.toastMessage(this, R.string.prop_sms_nullerror);
            this.canExit = false;
        } else {
            super.OnOKClick(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty "selected" value replaces the number field; the setting picks it up at
        // OK.
        if (requestCode == 100 && data != null) {
            Bundle result = data.getExtras();
            if (result != null) {
                String selected = result.getString("selected");
                if (selected != null && selected.length() != 0) {
                    numberEdit.setText(selected);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (baseTimer == null) // no kind here makes this timer: BasePropAct has finished
            return;
        setCustPanelView(R.layout.prop_vsms);
        settings = (VSMSSettings) baseTimer;

        // Sets the label from the stored mode before the dropdown exists, since DropdownSelected
        // updates it only on later changes.
        updateContractText();
        setDropdown(R.id.prop_vsms_mode, R.string.prop_vsms_mode, R.array.prop_vsms_mode, settings.mode, this);

        numberEdit = (EditText) findViewById(R.id.prop_vsms_number);
        numberEdit.setText(settings.number);

        bodyEdit = (EditText) findViewById(R.id.prop_vsms_body);
        bodyEdit.setText(settings.body);

        setDropdown(R.id.prop_vsms_screen, R.string.prop_vsms_screen, R.array.prop_vsms_screen, settings.screen, this);
        setDropdown(R.id.prop_vsms_state, R.string.prop_vsms_state, R.array.prop_vsms_state, settings.state, this);
        setDropdown(R.id.prop_vsms_ring, R.string.prop_vsms_ring, R.array.prop_vsms_ring, settings.ring, this);

        Button btn;
        btn = (Button) findViewById(R.id.prop_sms_fromcontact);
        btn.setOnClickListener(new ContactPickClick(this));
    }
}

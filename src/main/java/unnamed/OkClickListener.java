/*
 * Confirm handler that copies the EditText text into the owning item, storing a mask as content
 * and the raw text as value in password mode. It then posts message 0.
 */
package unnamed;

import android.view.View;

import xc.yi.XiyouActivity;

final class OkClickListener implements View.OnClickListener {
    final EditableTextItem owner;

    OkClickListener(EditableTextItem item) {
        owner = item;
    }

    @Override
    public final void onClick(View v) {
        if (owner.inputMode == 112) {
            owner.content = EditableTextItem.maskText(owner.editText.getText().toString());
            owner.value = owner.editText.getText().toString();
        } else {
            owner.content = owner.value = owner.editText.getText().toString();
        }

        XiyouActivity.getInstance().sendHandlerMessage(0, null);
    }
}

/*
 * Back-button handler that leaves value and content unchanged and posts message 0 to the
 * activity's handler.
 */
package unnamed;

import android.view.View;

import xc.yi.XiyouActivity;

final class BackClickListener implements View.OnClickListener {
    final EditableTextItem owner;

    BackClickListener(EditableTextItem item) {
        owner = item;
    }

    @Override
    public final void onClick(View v) {
        XiyouActivity.getInstance().sendHandlerMessage(0, null);
    }
}

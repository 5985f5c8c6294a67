/*
 * Does nothing on click, so its button leaves everything to the dialog's own default handling of a
 * press.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class CentralUnlockDemoAlertListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    CentralUnlockDemoAlertListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

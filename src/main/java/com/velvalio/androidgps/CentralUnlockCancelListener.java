/*
 * Dialog button handler with an empty onClick, so pressing it triggers nothing beyond what the
 * dialog itself does.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class CentralUnlockCancelListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    CentralUnlockCancelListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

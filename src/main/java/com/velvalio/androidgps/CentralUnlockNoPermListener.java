/*
 * Dialog button handler whose onClick is empty, so a press has no effect beyond the dialog's own
 * behaviour.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class CentralUnlockNoPermListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    CentralUnlockNoPermListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

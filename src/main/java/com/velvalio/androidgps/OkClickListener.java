/*
 * Dialog button handler with an empty onClick, so a press does nothing beyond the dialog's own
 * handling.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    OkClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * Click handler with an empty body; the click only dismisses the dialog.
 */
final class EngineLockNoPermListener implements DialogInterface.OnClickListener {
    /**
     * Kept as the owner reference only; this empty onClick never reads it.
     */
    final MenuItemClickListener listener;

    EngineLockNoPermListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

/*
 * Holds a MenuItemClickListener but does nothing on click, so the button has only the dialog's
 * built-in effect.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class CentralLockNoPermListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    CentralLockNoPermListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

/*
 * Dialog button handler whose onClick is empty, so a press does nothing beyond the dialog's own
 * handling of any button.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    CancelClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

/*
 * Holds a MenuItemClickListener but does nothing on click, so the button only has the dialog's
 * built-in effect.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class OilCutCancelListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    OilCutCancelListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

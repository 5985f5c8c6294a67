package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * Click handler with an empty body; the click only dismisses the dialog, no connection is made.
 */
final class ConnectClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    ConnectClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

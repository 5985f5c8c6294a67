package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * Click handler with an empty body; clicking only closes the dialog and starts no refresh.
 */
final class RefreshClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    RefreshClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

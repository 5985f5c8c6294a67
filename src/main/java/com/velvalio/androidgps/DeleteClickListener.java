package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * Click handler with an empty body; the click only closes the dialog, nothing is deleted.
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    DeleteClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

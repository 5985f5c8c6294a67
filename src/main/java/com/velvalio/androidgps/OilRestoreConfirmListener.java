package com.velvalio.androidgps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

/**
 * Posts the same what=7, type 2 message as SendType2ClickListener.
 */
final class OilRestoreConfirmListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    OilRestoreConfirmListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        Bundle bundle = new Bundle();
        // The type is kept in step with SendType2ClickListener, so both buttons lead to the same
        // request.
        bundle.putByte("type", (byte) 2);
        Message message = new Message();
        // what=7 is shared with the oil-cut confirm path; only the type byte tells the two
        // requests apart.
        message.what = 7;
        message.setData(bundle);
        listener.adapter.menu.messageHandler.sendMessage(message);
    }
}

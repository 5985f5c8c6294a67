/*
 * On a dialog click, queues a message with what 7 and byte type 1 on the menu's messageHandler,
 * reached through the listener's adapter.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

final class OilCutConfirmListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    OilCutConfirmListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        Bundle bundle = new Bundle();
        // Same type byte as SendType1ClickListener, so the receiver cannot tell which of the two
        // buttons was pressed.
        bundle.putByte("type", (byte) 1);
        Message message = new Message();
        message.what = 7;
        message.setData(bundle);
        listener.adapter.menu.messageHandler.sendMessage(message);
    }
}

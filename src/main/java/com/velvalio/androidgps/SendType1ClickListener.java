/*
 * On a dialog click, queues a message with what 7 and byte type 1 on the menu's messageHandler,
 * reached through the listener's adapter.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

final class SendType1ClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    SendType1ClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        Bundle bundle = new Bundle();
        // Type 1 is also sent by OilCutConfirmListener, so both buttons lead to the same
        // request.
        bundle.putByte("type", (byte) 1);
        // All four SendType listeners build the same message with what 7 and differ only in the
        // type byte.
        Message message = new Message();
        message.what = 7;
        message.setData(bundle);
        listener.adapter.menu.messageHandler.sendMessage(message);
    }
}

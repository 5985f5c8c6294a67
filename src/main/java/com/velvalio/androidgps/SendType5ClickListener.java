/*
 * On a dialog click, queues a message with what 7 and byte type 5 on the menu's messageHandler,
 * reached through the listener's adapter.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

final class SendType5ClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener listener;

    SendType5ClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        Bundle bundle = new Bundle();
        // This byte is the only part that differs from the other SendType listeners' messages.
        bundle.putByte("type", (byte) 5);
        Message message = new Message();
        message.what = 7;
        message.setData(bundle);
        listener.adapter.menu.messageHandler.sendMessage(message);
    }
}

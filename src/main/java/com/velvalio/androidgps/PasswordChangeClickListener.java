/*
 * Confirm button of the change-password dialog built in MainTabsHandler case 1. It reads the
 * current, new and repeated passwords from the dialog's view. On bad input it sends a what -1
 * message to the tabs' messageHandler, which reopens the dialog and shows the text as a toast. On
 * good input it shows a progress dialog and starts a PasswordChangeTask with the same view.
 */
package com.velvalio.androidgps;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

final class PasswordChangeClickListener implements DialogInterface.OnClickListener {
    
    final MainTabsHandler handler;
    private final View view;

    PasswordChangeClickListener(MainTabsHandler parent, View changePasswordView) {
    	handler = parent;
    	view = changePasswordView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText passwordText = (EditText)view.findViewById(R.id.password);
        EditText newPasswordText = (EditText)view.findViewById(R.id.newpassword);
        EditText rePasswordText = (EditText)view.findViewById(R.id.repassword);
        String password = passwordText.getText().toString();
        String newPassword = newPasswordText.getText().toString();
        String rePassword = rePasswordText.getText().toString();
        // All three fields must be non-empty, and any empty one falls through to the error at the
        // end. The current password is only checked for presence here and is not compared with
        // anything.
        if(rePassword != null && rePassword.length() > 0 && password != null && password.length() > 0 && newPassword != null && newPassword.length() > 0) {
            // Case -1 dismisses tabs.progressDialog, which here is still the one left from an
            // earlier step, since case 1 always creates one before this dialog exists.
            if(!newPassword.equals(rePassword)) {
                Message msg = handler.tabs.messageHandler.obtainMessage();
                Bundle bundle = new Bundle();
                msg.what = -1;
                bundle.putString("data", "两次输入的密码不一致");
                msg.setData(bundle);
                handler.tabs.messageHandler.sendMessage(msg);
                return;
            }

            // Replacing the shared field means whichever handler case next calls dismiss closes
            // this dialog.
            handler.tabs.progressDialog = new ProgressDialog(handler.tabs);
            handler.tabs.progressDialog.setTitle("修改密码");
            handler.tabs.progressDialog.setMessage("正在修改...");
            handler.tabs.progressDialog.setIndeterminate(true);
            handler.tabs.progressDialog.show();
            // The task gets this listener and the same view, and onClick returns straight after
            // starting it without waiting.
            new PasswordChangeTask(this, view).start();
            return;
        }

        // Reached when any field is empty; the -1 handler reopens the dialog so the user can fill
        // it in again.
        Message msg = handler.tabs.messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = -1;
        bundle.putString("data", "请输入密码");
        msg.setData(bundle);
        handler.tabs.messageHandler.sendMessage(msg);
    }
}

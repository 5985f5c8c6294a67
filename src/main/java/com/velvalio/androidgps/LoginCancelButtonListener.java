/*
 * Cancels the login progress dialog, reaching it through the owning LoginClickListener's activity.
 * Cancelling also runs the dialog's OnCancelListener.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class LoginCancelButtonListener implements DialogInterface.OnClickListener {
	final LoginClickListener owner;

	LoginCancelButtonListener(LoginClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		owner.gps.progressDialog.cancel();
	}

}

/*
 * Positive-button listener for LockCommandListener's demo alert. The click adds no work, as the
 * button closes the dialog itself.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class LockDemoAlertListener implements DialogInterface.OnClickListener {
	final LockCommandListener owner;

	LockDemoAlertListener(LockCommandListener lockcommandlistener) {
		owner = lockcommandlistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}

/*
 * Positive-button listener for UnlockCommandListener's demo alert. The click adds no work, as the
 * button closes the dialog itself.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class UnlockDemoAlertListener implements DialogInterface.OnClickListener {
	final UnlockCommandListener owner;

	UnlockDemoAlertListener(UnlockCommandListener unlockcommandlistener) {
		owner = unlockcommandlistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}

/*
 * Positive-button listener for OilUnlockCommandListener's demo alert. The click adds no work, as
 * the button closes the dialog itself.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class OilUnlockDemoAlertListener implements
		DialogInterface.OnClickListener {
	final OilUnlockCommandListener owner;

	OilUnlockDemoAlertListener(OilUnlockCommandListener oilunlockcommandlistener) {
		owner = oilunlockcommandlistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}

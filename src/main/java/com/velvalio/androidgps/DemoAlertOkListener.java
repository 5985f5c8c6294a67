/*
 * Positive-button listener for the demo alert raised by OilCommandListener. Clicking adds no work
 * beyond the dialog closing itself.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class DemoAlertOkListener implements DialogInterface.OnClickListener {
	final OilCommandListener owner;

	DemoAlertOkListener(OilCommandListener oilcommandlistener) {
		owner = oilcommandlistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}

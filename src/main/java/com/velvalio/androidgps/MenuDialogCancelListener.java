/*
 * Button listener for a main-menu dialog. Clicking does nothing beyond the dialog's own dismissal.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class MenuDialogCancelListener implements DialogInterface.OnClickListener {
	final MainMenu menu;

	MenuDialogCancelListener(MainMenu menu) {
		this.menu = menu;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}

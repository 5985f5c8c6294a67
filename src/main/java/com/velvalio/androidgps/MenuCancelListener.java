/*
 * Button listener for a main-menu dialog. Its click adds no work, since the dialog closes itself.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class MenuCancelListener implements DialogInterface.OnClickListener {
	final MainMenu menu;

	MenuCancelListener(MainMenu menu) {
		this.menu = menu;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}

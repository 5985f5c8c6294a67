/*
 * Holds the command ImageButton for one menu row, with the adapter that built it.
 */
package com.velvalio.androidgps;

import android.widget.ImageButton;

final class CommandViewHolder {
	final MenuAdapter adapter;
	CommandViewHolder(MenuAdapter a){
		adapter=a;
	}
	ImageButton buttonCommand;
}

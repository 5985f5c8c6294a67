/*
 * Holds one menu row's ImageButton together with the adapter that built the holder.
 */
package com.velvalio.androidgps;

import android.widget.ImageButton;

final class MenuViewHolder {

	final MenuListAdapter owner;
	ImageButton button;

	MenuViewHolder(MenuListAdapter adapter) {
		this.owner = adapter;
	}
}

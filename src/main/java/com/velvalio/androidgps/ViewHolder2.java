package com.velvalio.androidgps;

import android.widget.ImageButton;

final class ViewHolder2 {
	final MenuAdapter adapter;
	ViewHolder2(MenuAdapter a){
		adapter=a;
	}
	ImageButton buttonCommand;
}

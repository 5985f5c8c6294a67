/*
 * On any list item click, switches the parent TabActivity to the "tab_map" tab whatever the
 * position. It then prints the clicked index to standard output.
 */
package com.velvalio.androidgps;

import android.app.TabActivity;
import android.view.View;
import android.widget.AdapterView;

final class TabItemClickListener implements AdapterView.OnItemClickListener {
	final MainMenu menu;

	TabItemClickListener(MainMenu menu) {
		this.menu = menu;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		((TabActivity) menu.getParent()).getTabHost().setCurrentTabByTag(
				"tab_map");
		System.out.println((new StringBuilder()).append("click index:")
				.append(i).toString());
	}
}

/*
 * Keeps the two entries of ABCMap's checked array mutually exclusive. Ticking one item clears the
 * other, both in the array and in the dialog's list view.
 */
package com.velvalio.androidgps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * ABCMap中多选对话框的监听器，两个选项互斥，选中一个时取消另一个
 */
final class AbcMultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {
	final ABCMap abcMap;

	AbcMultiChoiceListener(ABCMap abcMap) {
		this.abcMap = abcMap;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt, boolean paramBoolean) {
		if (paramBoolean) {
			abcMap.checked[paramInt] = true;
			///让另一个选项取消勾选
			int checked = paramInt == 1 ? 0 : 1;
			abcMap.checked[checked] = false;
			///获取对话框的列表
			ListView view = ((AlertDialog) paramDialogInterface).getListView();
			// The list row has to be unticked as well, or it would still show a tick while the
			// array holds false.
			view.setItemChecked(checked, false);
		} else {
			abcMap.checked[paramInt] = false;
		}

	}
}

/*
 * Copies the two flags in ABCMap's checked array onto its map view when the dialog is confirmed.
 * The order of the two setter calls depends on whether the second flag is set.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * ABCMap中设置对话框的确认监听器，将勾选结果应用到地图设置
 */
final class AbcApplyListener implements DialogInterface.OnClickListener {
	final ABCMap abcMap;

	AbcApplyListener(ABCMap abcMap) {
		this.abcMap = abcMap;
	}
	/**
	 * 按勾选状态设置地图显示方式，第二项选中时先设置第一项
	 */
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// When the second option is on, the first setter runs before the second. Otherwise the
		// second setter is cleared first and the first flag is applied after it.
		if (abcMap.checked[1])
		{
			abcMap.mapView.setFirst(abcMap.checked[0]);
			abcMap.mapView.setSecond(abcMap.checked[1]);
		}
		else
		{
			abcMap.mapView.setSecond(abcMap.checked[1]);
			abcMap.mapView.setFirst(abcMap.checked[0]);
		}
	}
}

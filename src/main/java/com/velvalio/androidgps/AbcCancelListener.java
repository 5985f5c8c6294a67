/*
 * Click handler for an ABCMap dialog button that does nothing, so the dialog just closes and no
 * state changes.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * ABCMap中对话框按钮的监听器，点击后不做任何处理，仅关闭对话框
 */
final class AbcCancelListener implements DialogInterface.OnClickListener {
	final ABCMap abcMap;

	AbcCancelListener(ABCMap abcMap) {
		this.abcMap = abcMap;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
	}
}

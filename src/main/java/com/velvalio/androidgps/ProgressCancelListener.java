/*
 * Cancelling the progress dialog interrupts owner.gps.workerThread when one is set; with none,
 * cancelling does nothing.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * 登录进度框取消时中断登录线程
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final LoginClickListener owner;

	ProgressCancelListener(LoginClickListener owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		if (owner.gps.workerThread != null) {
			owner.gps.workerThread.interrupt();
		}
	}
}

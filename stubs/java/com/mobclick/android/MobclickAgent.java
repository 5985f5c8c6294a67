/*
 * Stand-in for the analytics service's agent (not served by any registry, and not rebuilt):
 * the app reports each screen's pause and resume; here they are only written to the log.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
	public static void onPause(Context context) {
		Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
	}
}

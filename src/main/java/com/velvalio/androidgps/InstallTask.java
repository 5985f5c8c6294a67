/*
 * Runnable that cancels AndroidGPS's progress dialog and then asks it to install the downloaded
 * package. The dialog must already exist when this runs.
 */
package com.velvalio.androidgps;

/**
 * 下载完成后关闭进度框并安装下载的安装包
 */
final class InstallTask implements Runnable
{
	final AndroidGPS gps;

	InstallTask(final AndroidGPS androidGPS)
	{
		this.gps = androidGPS;
	}

	public final void run()
	{
		gps.progressDialog.cancel();
		gps.installDownloadedApk();
	}
}

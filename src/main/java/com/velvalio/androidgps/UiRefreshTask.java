package com.velvalio.androidgps;

/**
 * 下载完成后关闭进度框并安装下载的安装包
 */
final class UiRefreshTask implements Runnable
{
	final AndroidGPS gps;

	UiRefreshTask(final AndroidGPS androidGPS)
	{
		this.gps = androidGPS;
	}

	public final void run()
	{
		gps.progressDialog.cancel();
		gps.installDownloadedApk();
	}
}

/*
 * Downloads the URL with an HTTP GET and copies the body in 1024-byte chunks to the app file
 * CQGPS.apk. After the file is closed it calls downloadFinished on AndroidGPS. Protocol and I/O
 * errors are printed, and downloadFinished is then not called.
 */
package com.velvalio.androidgps;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 在线程中下载新版本安装包并保存为CQGPS.apk，完成后通知AndroidGPS
 */
final class UpdateDownloadThread extends Thread
{
	///下载地址
	private final String url;
	final AndroidGPS gps;

	/**
	 * 构造函数
	 * @param paramAndroidGPS 登录界面
	 * @param urlPath 下载地址
	 */
	UpdateDownloadThread(final AndroidGPS paramAndroidGPS, final String urlPath)
	{
		super();
		gps = paramAndroidGPS;
        url = urlPath;
	}

	public final void run()
	{
		final HttpClient httpClient = new DefaultHttpClient();
		///使用GET方式请求
		final HttpGet httpGet = new HttpGet(this.url);
		try
		{
			final HttpResponse localHttpResponse = httpClient.execute(httpGet);
			HttpEntity entity = localHttpResponse.getEntity();
			entity.getContentLength();
			InputStream inputStream = entity.getContent();
			FileOutputStream localFileOutputStream = null;
			if (inputStream != null)
			{
				///安装程序可读，只有本程序可写
				localFileOutputStream = gps.openFileOutput("CQGPS.apk", Context.MODE_WORLD_READABLE);
				byte[] buffer = new byte[1024];
				int ch;
				// read returns how many bytes it filled, which can be fewer than 1024, so only
				// that count is written each time.
				while ((ch = inputStream.read(buffer)) != -1) ///-1表示读到末尾
				{
					///向文件中写入字节
					localFileOutputStream.write(buffer, 0, ch);
				}
				inputStream.close();
			}
			localFileOutputStream.flush();
			localFileOutputStream.close();
			///通知下载完成
			gps.downloadFinished();
		}
		catch (ClientProtocolException localClientProtocolException)
		{
			localClientProtocolException.printStackTrace();
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
	}
}

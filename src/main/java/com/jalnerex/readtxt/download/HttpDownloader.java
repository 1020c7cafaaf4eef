package com.jalnerex.readtxt.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves one URL to a file, on the caller's thread.
 */
public class HttpDownloader {

	/**
	 * Saves url to dir + fileName (through a temporary file, so a failed download keeps the last good copy), then
	 * tells the listener, whether the download worked or not.
	 */
	public static void downFile(String url, String dir, String fileName, DownOverListener listener) {
		File folder = new File(dir);
		folder.mkdirs();
		File part = new File(folder, fileName + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				if (!part.renameTo(new File(folder, fileName))) {
					Log.w("HttpDownloader", "could not save " + fileName);
				}
			} else {
				Log.w("HttpDownloader", url + ": HTTP " + connection.getResponseCode());
			}
		} catch (Exception e) {
			Log.w("HttpDownloader", url + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			part.delete();
		}
		if (listener != null) {
			listener.downOver();
		}
	}
}

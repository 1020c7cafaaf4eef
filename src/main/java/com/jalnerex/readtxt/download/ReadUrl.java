package com.jalnerex.readtxt.download;

import android.os.AsyncTask;
import android.util.Log;

import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.initconst.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a store book's text into the reading cache (BOOKPATH + id + TXT) in the background, then tells the
 * listener on the main thread. execute(start, url): start is the byte to fetch from ("0" for the whole text).
 */
public class ReadUrl extends AsyncTask<String, Integer, Boolean> {
	private LibraryBook book;
	private DownOverListener listener;
	private boolean overwrite;

	/**
	 * @param overwrite true: the cached text is replaced; false: the fetched bytes are appended to it
	 */
	public ReadUrl(LibraryBook book, DownOverListener listener, boolean overwrite) {
		this.book = book;
		this.listener = listener;
		this.overwrite = overwrite;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		long start = Long.parseLong(params[0]);
		File file = new File(Const.BOOKPATH + book.getId() + Const.TXT);
		file.getParentFile().mkdirs();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[1]).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (start > 0) {
				connection.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				Log.w("ReadUrl", params[1] + ": HTTP " + code);
				return false;
			}
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file, !overwrite && code == HttpURLConnection.HTTP_PARTIAL);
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
			return true;
		} catch (Exception e) {
			Log.w("ReadUrl", params[1] + ": " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			listener.downOver();
		}
	}

	/** The file's size in bytes, 0 when it does not exist yet. */
	public static long getFileSize(File file) throws Exception {
		return file.exists() ? file.length() : 0;
	}
}

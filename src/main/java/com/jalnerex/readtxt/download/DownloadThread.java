/*
 * Downloads one URL to one file on a worker thread, resuming from the bytes already on disk with
 * an HTTP Range request. The manager starts it with new Thread(this) and stops it by setting the
 * volatile pause flag. It may later run the same object again; each run measures the file on disk
 * anew. Whole-percent changes go to the progress listener, completion is posted to the main
 * looper, and failures go to the manager singleton.
 */
package com.jalnerex.readtxt.download;

import android.os.Handler;
import android.os.Looper;

import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.initconst.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread implements Runnable {

	private final static int MB = 1024 * 1024;
	public String src_path;
	public String dest_path;
	private int fileSize;
	private FileOutputStream fos;
	private int downloadedSize;
	private int BUFFER_SIZE = 32 * 1024;
	public int currentProgress;
	private String downloadProgreass = "";

	private volatile boolean isPause = false;

	public int lastProgress;

	private LibraryBook book;

	public boolean pausing = false;
	public boolean isFinished = false;

	private DownOverListener listener = null;
	private DownProgressListener downProgressListener = null;

	/**
	 * Cover image form: the source is the book's img value and the target is IMGPATH + name +
	 * ".jpg".
	 */
	public DownloadThread(LibraryBook book, DownOverListener listener) {
		this.book = book;
		src_path = book.getImg();
		dest_path = Const.IMGPATH + book.getName() + ".jpg";
		this.listener = listener;
	}

	/**
	 * Book file form; the listeners are attached afterwards with setListener.
	 */
	public DownloadThread(LibraryBook book, String url, String dest) {
		this.book = book;
		this.src_path = url;
		this.dest_path = dest;
	}

	@Override
	public void run() {
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(src_path);
			httpConnection = (HttpURLConnection) url
					.openConnection();
			File file = new File(dest_path);
			System.out.println("~~~~~~url" + src_path);
			File parentDir = new File(file.getParent());
			parentDir.mkdirs();
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				// For a freshly opened file stream this is the file's length, which is taken as
				// the bytes already downloaded.
				downloadedSize = fis.available();
				fis.close();
			} else {
				downloadedSize = 0;
			}

			// resume from the bytes already on disk
			if (downloadedSize > 0) {
				// Example: 5000 bytes on disk sends "bytes=5000-".
				String sProperty = "bytes=" + downloadedSize + "-";
				httpConnection.setRequestProperty("RANGE", sProperty);
			}
			int fileLength = 0;
			InputStream is = null;
			try {
				is = httpConnection.getInputStream();
				fileLength = httpConnection.getContentLength();
				// a server that leaves out the range sends the whole file: it is written from the start
				if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					downloadedSize = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 416: the range starts at the end of the file on disk, which is then whole. Any other
				// answer is a failure, and a request that got none throws here to the failure below
				if (httpConnection.getResponseCode() != 416) {
					DownLoadManger.getInstance().failDownLoad(book);
					return;
				}
			}
			// After a 416, fileLength stays 0, so the else branch marks an existing file as done.
			if (fileLength > 0) {
				if (downloadedSize > 0) {
					// In a 206 the length counts only the remaining bytes: 5000 on disk plus 15000
					// sent gives 20000.
					fileSize = downloadedSize + fileLength;
				} else {
					fileSize = fileLength;
				}

				// Appends only when resuming; a full response overwrites the file.
				fos = new FileOutputStream(file, downloadedSize > 0);
				byte[] buffer = new byte[BUFFER_SIZE];
				// The flag is checked between reads. A pause leaves a partial file, and finish is
				// not called.
				while (!isPause) {
					int hasRead = is.read(buffer);

					if (hasRead == -1) {
						finish(file);
						break;
					}
					fos.write(buffer, 0, hasRead);
					downloadedSize += hasRead;

					// Example: 10000 of 20000 bytes gives 50.
					currentProgress = (int) (downloadedSize * 100.0 / fileSize);
					// The listener fires only when the whole percent changes, not on every 32 KB
					// read.
					if (currentProgress != lastProgress) {
						lastProgress = currentProgress;

						if (downProgressListener != null) {
							downProgressListener.downing(currentProgress);
						}

					}
					// Integer division, so 1.5 MB shows as 1M.
					downloadProgreass = "[" + (downloadedSize / MB) + "M/"
							+ (fileSize / MB) + "M" + "]";

				}

			} else {
				if (file.exists()) {
					finish(file);
				}
			}
		} catch (Exception e) {
			DownLoadManger.getInstance().failDownLoad(book);
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	private void finish(File file) {
		System.out.println("~~~finsh");
		// Lets checkQuaup drop this thread from the running list.
		isFinished = true;
		if (listener != null) {
			// on the main thread, like every other user of the shelf's database and views
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.downOver();
				}
			});
		}

	}

	public boolean isPause() {
		return isPause;
	}

	/**
	 * The field is volatile, so the worker loop sees a flag set from another thread.
	 */
	public void setPause(boolean isPause) {
		this.isPause = isPause;
		System.out.println("this.isPause=" + isPause);

	}

	public boolean isFinished() {
		return isFinished;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public String getDownloadProgreass() {
		return downloadProgreass;
	}

	public LibraryBook getBook() {
		return book;
	}

	public void setListener(final DownOverListener listener,
			final DownProgressListener downProgressListener) {
		this.listener = listener;
		this.downProgressListener = downProgressListener;
	}

}

/*
 * Manages book text downloads and cover image downloads, and their notifications. Books go into a
 * wait queue and at most three run at once. checkQuaup moves queued work into the running list and
 * starts it. Each DownloadThread reports progress, completion or failure back here, and those
 * reports are turned into Handler messages that update one notification per book id. Paused
 * downloads are kept by book id. saveDown writes the running, waiting and paused lists to the
 * database and readDown reloads them as paused entries. loadDate must run before anything that
 * notifies or opens the database.
 */
package com.jalnerex.readtxt.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.DownLoadBean;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.util.ImageUitl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownLoadManger {

	private Context context;
	/**
	 * Message.what codes for the handler, one per kind of notification update.
	 */
	private final int FLASH_PRO = 1;
	private final int DOWN_OVER = 2;
	private final int DOWN_FAIL = 3;
	private final int DOWN_PAUSE = 4;
	private final int DOWN_RESTART = 5;
	NotificationManager nm;

	/**
	 * Cached notification per book id, reused by showStrat when the same book starts again.
	 */
	public HashMap<Integer, Notification> notis;

	/**
	 * Downloads currently running; checkQuaup keeps this at three or fewer when it fills slots.
	 */
	public DynamicArray<DownloadThread> downBookList;

	/**
	 * Queued downloads not yet started, taken in poll order by checkQuaup.
	 */
	public DynamicArray<DownloadThread> waitList;

	/**
	 * Paused or restored downloads by book id; they stay here until restartThread moves them back
	 * to the wait queue.
	 */
	public HashMap<Integer, DownloadThread> pauseList;
	/**
	 * Names of cover images already requested; while a name is present, downLoadImg starts no
	 * second download for it.
	 */
	public HashMap<String, String> downList = new HashMap<String, String>();

	public boolean isDowning = false;

	private static DownLoadManger instance;

	/**
	 * Creating the instance also creates the Handler field, which binds to the current thread's
	 * looper. So the first call must come from a thread with a looper, normally the main one, and
	 * that thread then runs every notification update.
	 */
	public static DownLoadManger getInstance() {
		if (instance == null) {
			instance = new DownLoadManger();
		}
		return instance;

	}

	private DownLoadManger() {
		isDowning = false;
		downBookList = new DynamicArray<DownloadThread>();
		waitList = new DynamicArray<DownloadThread>();
		notis = new HashMap<Integer, Notification>();
		pauseList = new HashMap<Integer, DownloadThread>();

	}

	/** 下载资源版 */
	public void downRes(final DownOverListener listener) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpDownloader.downFile(
						NetConst.serverIp + NetConst.bookXmlURL,
						Const.BASEPATH, "book.xml", listener);

			}
		});
		t.start();
	}

	public void doUpdata(final DownOverListener listener) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpDownloader.downFile(
						NetConst.serverIp + NetConst.updataInfoURL,
						Const.BASEPATH, "updatainfo.xml", listener);

			}
		});
		t.start();

	}

	/**
	 * Sets the context and notification manager. Both stay null until this runs, and they are used
	 * by every notify and DBHelper call below.
	 */
	public void loadDate(Context context) {
		this.context = context;
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Returns the response body as one string, or "" when the URL is bad or any request or read
	 * step throws.
	 */
	public static String downJson(String uPath) {
		URL url;
		HttpURLConnection connection = null;
		InputStream is = null;
		String result = "";
		try {
			url = new URL(uPath);
			connection = (HttpURLConnection) url.openConnection();
			connection.setAllowUserInteraction(true);
			int len = connection.getContentLength();
			Log.d("debug", "getContentLength:" + len);
			is = connection.getInputStream();
			result = getString(is);
			is.close();
			connection.disconnect();

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Line terminators are dropped, so "a\nb" comes back as "ab". The result is only assigned
	 * after the whole stream is read, so any read error gives "".
	 */
	public static String getString(InputStream is) {
		String result = "";
		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(is,
					"utf-8"));
			StringBuffer bs = new StringBuffer();

			String line = null;
			while ((line = bf.readLine()) != null) {
				bs.append(line);
			}
			result = bs.toString();

		} catch (Exception e) {

		}
		return result;
	}

	private static boolean isInsideDir(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			// The separator is appended so a sibling with the same prefix does not pass: with base
			// /x/img, the path /x/imgs/a.jpg does not start with "/x/img/".
			return p.startsWith(b.endsWith(File.separator) ? b : b
					+ File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void downLoadImg(final LibraryBook book, final ImageView imageView) {
		// A book name such as "../a" resolves outside the image directory, and then the cover is
		// neither read nor downloaded.
		if (!isInsideDir(Const.IMGPATH, Const.IMGPATH + book.getName() + ".jpg")) {
			return;
		}
		Bitmap bm = ImageUitl
				.getBitmapFSD(Const.IMGPATH + book.getName() + ".jpg");
		// When there is no cover on disk, a download starts; otherwise the cached file is shown at
		// once.
		if (bm == null) {
			if (!downList.containsKey(book.getName())) {
				downList.put(book.getName(), book.getName());
				DownloadThread thread = new DownloadThread(book,
						new DownOverListener() {

							@Override
							public void downOver() {
								// This runs on the main looper (DownloadThread.finish posts it
								// there), so the view may be touched here.
								Bitmap bm = ImageUitl
										.getBitmapFSD(Const.IMGPATH
												+ book.getName() + ".jpg");

								imageView.setImageBitmap(bm);
							}
						});
				new Thread(thread).start();
			}

		} else {
			imageView.setImageBitmap(bm);
		}
	}

	/**
	 * Queues a book file download unless the same id is already running or waiting. The file is
	 * written to DOWNLOADPATH + id + TXT.
	 */
	public void downLoadBook(final LibraryBook book) {
		if (!isDown(book.getId())) {
			final DownloadThread thread = new DownloadThread(book,
					book.getPath(), Const.DOWNLOADPATH + book.getId() + Const.TXT);
			thread.setListener(new DownOverListener() {

				@Override
				public void downOver() {
					// removeThread frees the slot and calls checkQuaup, so the next queued book
					// starts as this one ends.
					removeThread(thread.getBook().getId());
					disNotif(thread.getBook());
					DBHelper helper = new DBHelper(context);
					helper.upReadPath(thread.getBook());

				}
			}, new DownProgressListener() {

				@Override
				public void downing(int progress) {
					// Called on the worker thread; changeProgress only posts a message, so the
					// notification is built on the handler's thread.
					changeProgress(thread.getBook(), progress);
				}
			});
			waitList.insert(thread);
			checkQuaup();

		}

	}

	/**
	 * Restores a saved download as paused without starting it; restartThread later queues it, and
	 * the run resumes from the bytes on disk.
	 */
	public void downLoadBook(final LibraryBook book, int pregress) {
		if (!isDown(book.getId())) {
			final DownloadThread thread = new DownloadThread(book,
					book.getPath(), Const.DOWNLOADPATH + book.getId() + Const.TXT);
			// Seeds the progress so a saveDown before any restart writes the same value again.
			thread.currentProgress = pregress;
			thread.setListener(new DownOverListener() {

				@Override
				public void downOver() {
					removeThread(thread.getBook().getId());
					disNotif(thread.getBook());
					DBHelper helper = new DBHelper(context);
					helper.upReadPath(thread.getBook());

				}
			}, new DownProgressListener() {

				@Override
				public void downing(int progress) {
					changeProgress(thread.getBook(), progress);
				}
			});
			pauseList.put(book.getId(), thread);
			thread.setPause(true);

		}

	}

	public boolean isPauseThread(int id) {
		return pauseList.containsKey(id);
	}

	public void pauseThread(LibraryBook book) {
		// A running thread gets its pause flag set and stops after its current read. Its slot is
		// only refilled at the next checkQuaup call.
		for (int i = 0; i < downBookList.size(); i++) {
			if (downBookList.getObjectAt(i).getBook().getId() == book.getId()) {
				pauseList.put(book.getId(), downBookList.getObjectAt(i));
				downBookList.getObjectAt(i).setPause(true);
				pauseNotif(book);
				downBookList.delete(i);
				return;
			}
		}
		// A waiting thread never started, so it just moves to the paused map.
		for (int i = 0; i < waitList.size(); i++) {
			if (waitList.getObjectAt(i).getBook().getId() == book.getId()) {
				pauseList.put(book.getId(), waitList.getObjectAt(i));
				pauseNotif(book);
				waitList.delete(i);
				return;
			}
		}
	}

	/**
	 * Expects the book to be in pauseList. The same Runnable is queued again, and checkQuaup
	 * clears its pause flag before starting it on a new thread.
	 */
	public void restartThread(LibraryBook book) {
		DownloadThread thread = pauseList.remove(book.getId());
		waitList.insert(thread);
		restartNotif(book);
		checkQuaup();
	}

	public void checkQuaup() {
		// Drops threads whose run has finished. The i-- keeps the index on the element that
		// shifted into the deleted slot.
		for (int i = 0; i < downBookList.size(); i++) {
			if (downBookList.getObjectAt(i).isFinished) {
				downBookList.delete(i);
				i--;
				continue;
			}
		}
		if (downBookList.size() < 3) {
			// at most three downloads run at the same time
			int free = 3 - downBookList.size();
			for (int i = 0; i < free; i++) {
				DownloadThread thread = waitList.poll();
				// A null poll means the wait queue is empty.
				if (thread != null) {
					if (thread.isPause()) {
						thread.setPause(false);
					}
					downBookList.insert(thread);
					new Thread(thread).start();
					showStrat(thread.getBook());
				}
			}

		}
	}

	/**
	 * Returns the running or waiting thread for a book id, or null; paused threads are not
	 * searched.
	 */
	public DownloadThread isDowning(int id) {
		for (int i = 0; i < downBookList.size(); i++) {
			if (downBookList.getObjectAt(i).getBook().getId() == id) {
				return downBookList.getObjectAt(i);
			}
		}
		for (int i = 0; i < waitList.size(); i++) {
			if (waitList.getObjectAt(i).getBook().getId() == id) {
				return waitList.getObjectAt(i);
			}
		}
		return null;

	}

	public boolean isDown(int bookId) {
		for (int i = 0; i < downBookList.size(); i++) {
			if (downBookList.getObjectAt(i).getBook().getId() == bookId) {
				return true;
			}
		}
		for (int i = 0; i < waitList.size(); i++) {
			if (waitList.getObjectAt(i).getBook().getId() == bookId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Deletes only the first running thread with this id, then fills the freed slot; an id that is
	 * not running changes nothing.
	 */
	public void removeThread(int id) {
		for (int i = 0; i < downBookList.size(); i++) {
			if (downBookList.getObjectAt(i).getBook().getId() == id) {
				downBookList.delete(i);
				checkQuaup();
				break;
			}
		}
	}

	/**
	 * Called by DownloadThread when its request or transfer throws.
	 */
	public void failDownLoad(LibraryBook book) {
		removeThread(book.getId());
		failNotif(book);
	}

	public void saveDownLoadinfo() {
		String s = "";
		for (int i = 0; i < downBookList.size(); i++) {
			s += downBookList.getObjectAt(i).getBook().getId();
		}
		for (int i = 0; i < waitList.size(); i++) {
			s += waitList.getObjectAt(i).getBook().getId();
		}
	}

	@SuppressWarnings("deprecation")
	public void showStrat(LibraryBook book) {
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(book.getName());
		builder.setContentText("等待中");
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		Notification n = null;
		if (notis.containsKey(book.getId())) {
			n = notis.get(book.getId());
		} else {
			n = builder.build();
		}
		// The ongoing flag keeps the entry from being swiped away while the download runs.
		n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
		notis.put(book.getId(), n);
		nm.notify(book.getId(), n);
	}

	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds a fresh progress notification each time, showing the percent string from
			// changeProgress.
			case FLASH_PRO:
				Notification.Builder builder = new Notification.Builder(context);
				builder.setContentTitle(msg.getData().getString("name")
						+ " 正在下载");
				builder.setContentText(msg.getData().getString("progress") + "%");
				builder.setSmallIcon(android.R.drawable.stat_sys_download);
				nm.notify(msg.arg1, builder.build());
				break;
			case DOWN_OVER:
				Notification.Builder builder1 = new Notification.Builder(
						context);
				builder1.setContentTitle(msg.getData().getString("name"));
				builder1.setContentText("下载完成");
				builder1.setSmallIcon(android.R.drawable.stat_sys_download);

				Notification noti = builder1.build();
				noti.tickerText = msg.getData().getString("name") + "下载完成";
				noti.when = System.currentTimeMillis();
				nm.notify(msg.arg1, noti);
				// Drops the cached notification so a later download of the same book starts with a
				// new one.
				notis.remove(msg.arg1);
				break;
			case DOWN_FAIL:
				Notification.Builder builder2 = new Notification.Builder(
						context);
				builder2.setContentTitle(msg.getData().getString("name"));
				builder2.setContentText("下载失败");
				builder2.setSmallIcon(android.R.drawable.stat_sys_download);

				Notification noti2 = builder2.build();
				noti2.tickerText = msg.getData().getString("name") + "下载失败";
				noti2.when = System.currentTimeMillis();
				nm.notify(msg.arg1, noti2);
				break;
			case DOWN_PAUSE:
				Notification.Builder builder3 = new Notification.Builder(
						context);
				builder3.setContentTitle(msg.getData().getString("name"));
				builder3.setContentText("停止下载");
				builder3.setSmallIcon(android.R.drawable.stat_sys_download);

				Notification noti3 = builder3.build();
				noti3.icon = android.R.drawable.stat_sys_download_done;
				noti3.tickerText = msg.getData().getString("name") + "停止下载";
				noti3.when = System.currentTimeMillis();
				nm.notify(msg.arg1, noti3);
				break;
			case DOWN_RESTART:
				Notification.Builder builder4 = new Notification.Builder(
						context);
				builder4.setContentTitle(msg.getData().getString("name"));
				builder4.setContentText("继续下载");
				builder4.setSmallIcon(android.R.drawable.stat_sys_download);

				Notification noti4 = builder4.build();
				noti4.tickerText = msg.getData().getString("name") + "继续下载";
				noti4.when = System.currentTimeMillis();
				nm.notify(msg.arg1, noti4);
				break;
			}

		}

	};

	public void changeProgress(LibraryBook book, int p) {
		// All four notify helpers follow this pattern: name (and progress) go into the Bundle, and
		// the book id goes into arg1 as the notification id.
		Message msg = handler.obtainMessage(FLASH_PRO);
		Bundle data = new Bundle();
		data.putString("name", book.getName());
		data.putString("progress", p + "");
		msg.setData(data);
		msg.arg1 = book.getId();
		handler.sendMessage(msg);
	}

	public void disNotif(LibraryBook book) {
		Message msg = handler.obtainMessage(DOWN_OVER);
		Bundle data = new Bundle();
		data.putString("name", book.getName());
		msg.setData(data);
		msg.arg1 = book.getId();
		handler.sendMessage(msg);
	}

	public void failNotif(LibraryBook book) {
		Message msg = handler.obtainMessage(DOWN_FAIL);
		Bundle data = new Bundle();
		data.putString("name", book.getName());
		msg.setData(data);
		msg.arg1 = book.getId();
		handler.sendMessage(msg);
	}

	public void pauseNotif(LibraryBook book) {
		Message msg = handler.obtainMessage(DOWN_PAUSE);
		Bundle data = new Bundle();
		data.putString("name", book.getName());
		msg.setData(data);
		msg.arg1 = book.getId();
		handler.sendMessage(msg);
	}

	public void restartNotif(LibraryBook book) {
		Message msg = handler.obtainMessage(DOWN_RESTART);
		Bundle data = new Bundle();
		data.putString("name", book.getName());
		msg.setData(data);
		msg.arg1 = book.getId();
		handler.sendMessage(msg);
	}

	/**
	 * Only running threads need the flag; waiting and paused ones are not running.
	 */
	public void stopAllThread() {
		for (int i = 0; i < downBookList.size(); i++) {
			downBookList.getObjectAt(i).setPause(true);

		}
	}

	public void saveDown() {
		// Pauses first so the workers stop appending to their files before progress is recorded.
		stopAllThread();
		DBHelper helper = new DBHelper(context);
		// Every running, waiting and paused thread gets one row with its book and last whole
		// percent.
		for (int i = 0; i < downBookList.size(); i++) {
			LibraryBook book = downBookList.getObjectAt(i).getBook();
			helper.insertDownList(new DownLoadBean(book.getId(),
					downBookList.getObjectAt(i).currentProgress, book));

		}

		for (int i = 0; i < waitList.size(); i++) {
			LibraryBook book = waitList.getObjectAt(i).getBook();
			helper.insertDownList(new DownLoadBean(book.getId(), waitList
					.getObjectAt(i).currentProgress, book));

		}

		for (int id : pauseList.keySet()) {
			DownloadThread thread = pauseList.get(id);
			helper.insertDownList(new DownLoadBean(thread.getBook().getId(),
					thread.currentProgress, thread.getBook()));

		}
		helper.closeConnection();
		// all of it is in the table now: a start in this same process reads it back as a new process would
		downBookList = new DynamicArray<DownloadThread>();
		waitList = new DynamicArray<DownloadThread>();
		pauseList.clear();
	}

	/**
	 * Each saved row comes back as a paused entry through the two-argument downLoadBook.
	 */
	public void readDown() {
		DBHelper helper = new DBHelper(context);
		ArrayList<DownLoadBean> beans = helper.findAllDown();
		for (int i = 0; i < beans.size(); i++) {
			downLoadBook(beans.get(i).getBook(), beans.get(i).getProgress());

		}
		helper.closeConnection();
		// A second helper is used because the first one's connection was closed. Emptying the
		// table leaves only what the next saveDown writes.
		DBHelper hepler1 = new DBHelper(context);
		hepler1.delectAllDown();
	}
}

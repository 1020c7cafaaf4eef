/*
 * Runs in the background to seed the app's files directory with local books and shelve them. For
 * each name in R.array.bookid it copies the same raw resource R.raw.wel to that name. It then
 * registers every file whose path contains ".txt" as both a library entry and a book, and saves
 * UserData so the id counter persists. When it finishes, onPostExecute calls listener.doInOver on
 * the main thread.
 */
package com.jalnerex.readtxt.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.helper.BookBean;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.user.UserData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AsyncSetApprove extends AsyncTask<String, Integer, String> {
	private Context activity;
	private EventListen listener;

	public AsyncSetApprove(Context activity, EventListen listener) {
		
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		DBHelper dbHelper = new DBHelper(activity);
		File path = activity.getFilesDir();
		String[] strings = activity.getResources().getStringArray(
				R.array.bookid);
		for (int i = 0; i < strings.length; i++) {
			FileOutputStream fos;
			try {
				// FileOutputStream truncates an existing file, so a rerun overwrites earlier
				// copies. A failed copy is logged and the loop moves on to the next name.
				fos = new FileOutputStream(path + "/" + strings[i]);
				BufferedInputStream in = new BufferedInputStream(activity
						.getResources().openRawResource(R.raw.wel));
				BufferedOutputStream out = new BufferedOutputStream(fos);
				byte[] temp = new byte[2048];
				int index = 0;
				while ((index = in.read(temp)) != -1) {
					out.write(temp, 0, index);
				}
				out.flush();
				in.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File[] files = path.listFiles();
		for (File file : files) {
			if (file.isFile() && file.toString().contains(".txt")) {
				// a first run that did not finish shelved it already: it is not shelved twice
				Cursor shelved = dbHelper.findList(false, Const.LIBRARY, null, "path=?",
						new String[] { file.getAbsolutePath() }, null, null, null, null);
				boolean onShelf = shelved.getCount() > 0;
				shelved.close();
				if (onShelf) {
					continue;
				}
				// Local books get negative ids: with locolCount at 0, this raises it to 1 and
				// yields id -1.
				int id=-(++UserData.getInstance().locolCount);
				LibraryBook library = new LibraryBook(id,file.getName(), file.getAbsolutePath());
				dbHelper.insertLibrary(library);
				BookBean book=new BookBean(file.getParent(),file.getAbsolutePath(),2,"0","");
				dbHelper.insertBook(book);
			}
		}
		// Persists the counter raised above, so later imports continue counting from it.
		UserData.getInstance().saveData();
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		listener.doInOver();
		super.onPostExecute(result);
	}
}

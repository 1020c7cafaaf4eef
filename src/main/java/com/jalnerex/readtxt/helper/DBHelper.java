/*
 * Stores and loads a txt reader's data in SQLite: scanned local files, shelf (library) books,
 * resource books, bookmarks and download progress. The constructor opens a writable database
 * through LocalBook and keeps it in static fields, so every DBHelper instance shares the
 * connection opened most recently. Most readers go through findList, copy each cursor row into a
 * value object, then close the cursor. Many readers and several updates also call closeConnection,
 * so a new DBHelper must be constructed before the next call. Reading progress is written as text
 * and read back with Long.parseLong.
 */
package com.jalnerex.readtxt.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.util.IdComparator;
import com.jalnerex.readtxt.vo.BookVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class DBHelper {

	/**
	 * Static, so each constructor call replaces it for all instances, and closing it through one
	 * instance closes it for every other.
	 */
	private static SQLiteDatabase mDb;
	private static SQLiteOpenHelper mDbHelper;

	/**
	 * getWritableDatabase may create or upgrade the database through the helper's callbacks; a
	 * failure to open surfaces as SQLException.
	 */
	public DBHelper(Context ctx) throws SQLException {
		
			mDbHelper = new LocalBook(ctx);
			mDb = mDbHelper.getWritableDatabase();

	}

	/**
	 * The null and isOpen checks make a second call harmless, for example after a method that
	 * already closed the connection.
	 */
	public void closeConnection() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * True both when no database was ever opened and after closeConnection, so callers can test
	 * this before reusing the instance.
	 */
	public boolean isClose() {
		if (mDb == null || !mDb.isOpen()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the row ID from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insert(String tableName, ContentValues initialValues) {
		long res = 0L;
		res = mDb.insert(tableName, null, initialValues);
		return res;
	}

	/**
	 * True only when at least one row matched; a null condition deletes every row of the table.
	 */
	public boolean delete(String tableName, String deleteCondition,
			String[] deleteArgs) {
		return mDb.delete(tableName, deleteCondition, deleteArgs) > 0 ? true
				: false;
	}

	/**
	 * 自定义删除本地书籍
	 */
	public boolean deleteBookWithPath(String path) {
		// The stored path must equal the argument exactly for a row to match.
		boolean succ = this.delete(Const.LOCALBOOK, "path= ?",
				new String[] { path });
		return succ;
	}
	public boolean deleteLibraryBook(LibraryBook book) {
		boolean succ = this.delete(Const.LIBRARY, "id= ?",
				new String[] { ""+ book.getId() });
		return succ;
	}

	public boolean deleteResourceBook(ResourseBook resourseBook) {
		boolean succ = this.delete(Const.RESOURSEBOOK, "id= ?",
				new String[] { ""+ resourseBook.getId() });
		return succ;
	}
	
	/**
	 * Both the id and the time string must match; the time is the one getNowTime produced when
	 * insertMark stored the mark.
	 */
	public boolean deleteMark(MarkBean mark) {
		String id =""+ mark.getId();
		String time = mark.getTime();
		boolean succ = this.delete(Const.MARKHELPER, "id= ? and time = ?",
				new String[] { id, time });
		return succ;
	}
	

	/**
	 * True when at least one row changed; a selection that matches nothing changes nothing and
	 * inserts no row.
	 */
	public boolean update(String tableName, ContentValues initialValues,
			String selection, String[] selectionArgs) {

		return mDb.update(tableName, initialValues, selection, selectionArgs) > 0 ? true
				: false;
	}

	/**
	 * 扫描的本地书籍，默认都不显示，添加进书架时，type ==1
	 */
	public void addBook(String path) {
		ContentValues ctv = new ContentValues();
		ctv.put("type", 1);
		// The boolean from update is ignored, so an unknown path passes silently.
		update(Const.LOCALBOOK, ctv, "path=?", new String[] { path });
	}

	/**
	 * 移出去书籍，type = 0
	 */
	public void removeBook(String path) {
		ContentValues ctv = new ContentValues();
		ctv.put("type", 0);
		update(Const.LOCALBOOK, ctv, "path=?", new String[] { path });
	}

	/**
	 * The read time comes from getNowTime, not from the book, and the connection is closed
	 * afterwards.
	 */
	public void upReadTime(LibraryBook book) {
		ContentValues ctv = new ContentValues();
		ctv.put("readTime", getNowTime());
		update(Const.LIBRARY, ctv, "id=?", new String[] { "" + book.getId() });
		closeConnection();
	}

	/**
	 * Makes sure a library row exists, then sets its path to DOWNLOADPATH + id + TXT with type 1,
	 * and sets haspay to 3 on the resource row with the same id. That makes findBuyBook return it,
	 * since it keeps every haspay other than '1'.
	 */
	public void upReadPath(LibraryBook book) {
		// The insert must come first because update only changes rows that already exist.
		if(!hasLoaclBook(book)){
			insertLibrary(book);
		}
		ContentValues ctv = new ContentValues();
		ctv.put("path", Const.DOWNLOADPATH + book.getId() + Const.TXT);
		ctv.put("type", 1);
		update(Const.LIBRARY, ctv, "id=?", new String[] { "" + book.getId() });
		
		ContentValues ctv2 = new ContentValues();
		ctv2.put("haspay", 3);
		update(Const.RESOURSEBOOK, ctv2, "id=?", new String[] { "" + book.getId() });
		closeConnection();
	}

	/**
	 * Persists only the read column and then closes the shared connection.
	 */
	public void upReadProgress(LibraryBook book) {
		ContentValues ctv = new ContentValues();
		ctv.put("read", book.getRead());
		update(Const.LIBRARY, ctv, "id=?", new String[] { "" + book.getId() });
		closeConnection();
	}

	/**
	 * Any exception from the query is caught, and the method then returns null instead of
	 * throwing.
	 */
	public Cursor findList(boolean distinct, String tableName,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = null;
		try {
			cursor = mDb.query(distinct, tableName, columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
		} catch (Exception e) {
		}
		return cursor;

	}

	/**
	 * 返回本地扫描的书籍，显示在界面
	 */
	public ArrayList<BookVo> findLocalBook() {
		ArrayList<BookVo> books = new ArrayList<BookVo>();
		String[] columns = { "path", "type" };
		// The condition type<>2 keeps hidden (0) and shelved (1) rows, so the caller can tell them
		// apart from the type field.
		Cursor c = this.findList(false, Const.LOCALBOOK, columns, "type<>2",
				null, null, null, null, null);
		while (c.moveToNext()) {
			String path = c.getString(c.getColumnIndex("path"));
			int type = c.getInt(c.getColumnIndex("type"));
			BookVo bookvo = new BookVo(path, type);
			books.add(bookvo);
		}
		// After this the shared connection is closed, so this instance cannot run further queries.
		this.closeConnection();
		c.close();
		return books;
	}

	/**
	 * Returns null when no row has this id; the id is written into the SQL text rather than bound
	 * as an argument.
	 */
	public ResourseBook queryResourseBook(int id) {
		ResourseBook book;
		String sql = "select * from "+Const.RESOURSEBOOK+" where id='"+id+"'";
		Cursor c = mDb.rawQuery(sql, null);
		if (c.moveToNext()) {
			String name = c.getString(c.getColumnIndex("name"));
			String path = c.getString(c.getColumnIndex("path"));
			String author = c.getString(c.getColumnIndex("author"));
			String img = c.getString(c.getColumnIndex("img"));
			int state = c.getInt(c.getColumnIndex("state"));
			int type = c.getInt(c.getColumnIndex("type"));
			int haspay = c.getInt(c.getColumnIndex("haspay"));
			String read = c.getString(c.getColumnIndex("read"));
			String upTime = c.getString(c.getColumnIndex("upTime"));
			String readTime = c.getString(c.getColumnIndex("readTime"));
			int booktype = c.getInt(c.getColumnIndex("booktype"));
			int count = c.getInt(c.getColumnIndex("count"));
			int cost = c.getInt(c.getColumnIndex("cost"));
			String introduction = c
					.getString(c.getColumnIndex("introduction"));

			// The read column is stored as text, so it must hold digits: "1500" becomes 1500L,
			// while anything else makes Long.parseLong throw NumberFormatException.
			book = new ResourseBook(id, name, author, path, img, type, state,
					Long.parseLong(read), upTime, readTime, count, haspay,
					booktype, introduction, cost);
		} else {
			book = null;
		}
		c.close();
		return book;
	}

	/**
	 * The id is not selected, so the book's own id is copied into each MarkBean.
	 */
	public ArrayList<MarkBean> queryMark(LibraryBook book) {
		String[] columns = { "begin", "word", "time" };
		Cursor c = this.findList(false, Const.MARKHELPER, columns, "id = '"
				+ book.getId() + "'", null, null, null, null, null);
		ArrayList<MarkBean> markList = new ArrayList<MarkBean>();
		while (c.moveToNext()) {
			String word = c.getString(c.getColumnIndex("word"));
			String time = c.getString(c.getColumnIndex("time"));
			int begin = c.getInt(c.getColumnIndex("begin"));
			MarkBean mark = new MarkBean(book.getId(), begin, word, time);
			markList.add(mark);
		}
		this.closeConnection();
		c.close();
		return markList;
	}

	/**
	 * upReadPath uses the same id in the library and resource tables, so a resource book and its
	 * library copy share these marks.
	 */
	public ArrayList<MarkBean> queryMark(ResourseBook resourseBook) {
		String[] columns = { "begin", "word", "time" };
		Cursor c = this.findList(false, Const.MARKHELPER, columns, "id = '"
				+ resourseBook.getId() + "'", null, null, null, null, null);
		ArrayList<MarkBean> markList = new ArrayList<MarkBean>();
		while (c.moveToNext()) {
			String word = c.getString(c.getColumnIndex("word"));
			String time = c.getString(c.getColumnIndex("time"));
			int begin = c.getInt(c.getColumnIndex("begin"));
			MarkBean mark = new MarkBean(resourseBook.getId(), begin, word, time);
			markList.add(mark);
		}
		this.closeConnection();
		c.close();
		return markList;
	}
	
	/**
	 * Reads every library row in the order the query returns them, then closes the connection.
	 */
	public ArrayList<LibraryBook> findLibraryBook(){
		ArrayList<LibraryBook> books = new ArrayList<LibraryBook>();
		Cursor c = this.findList(false, Const.LIBRARY, null, null, null,
				null, null, null, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			String path = c.getString(c.getColumnIndex("path"));
			String author = c.getString(c.getColumnIndex("author"));
			String img = c.getString(c.getColumnIndex("img"));
			int state = c.getInt(c.getColumnIndex("state"));
			int type = c.getInt(c.getColumnIndex("type"));
			String read = c.getString(c.getColumnIndex("read"));
			String upTime = c.getString(c.getColumnIndex("upTime"));
			String readTime = c.getString(c.getColumnIndex("readTime"));
			LibraryBook book = new LibraryBook(id, name, author, path, type,
					img, state, Long.parseLong(read), upTime, readTime);

			books.add(book);
		}
		this.closeConnection();
		c.close();
		return books;
	}
	
	/**
	 * Returns null when nothing matches; if several rows match, the last one wins. The connection
	 * stays open, which lets findAllDown call this for each of its rows.
	 */
	public LibraryBook findLibraryBook(int bookId){
		LibraryBook book = null;
		Cursor c = this.findList(false, Const.LIBRARY, null, "id = '"+bookId+"'", null,
				null, null, null, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			String path = c.getString(c.getColumnIndex("path"));
			String author = c.getString(c.getColumnIndex("author"));
			String img = c.getString(c.getColumnIndex("img"));
			int state = c.getInt(c.getColumnIndex("state"));
			int type = c.getInt(c.getColumnIndex("type"));
			String read = c.getString(c.getColumnIndex("read"));
			String upTime = c.getString(c.getColumnIndex("upTime"));
			String readTime = c.getString(c.getColumnIndex("readTime"));
			book = new LibraryBook(id, name, author, path, type,
					img, state, Long.parseLong(read), upTime, readTime);

		}
		c.close();
		return book;
	}

	/**
	 * Groups rows by booktype: rows with booktype 1, 2, 1 give key 1 with two books and key 2 with
	 * one. Each list is then ordered with IdComparator.
	 */
	public HashMap<Integer, ArrayList<ResourseBook>> findResourseBook() {
		HashMap<Integer, ArrayList<ResourseBook>> books = new HashMap<Integer, ArrayList<ResourseBook>>();
		Cursor c = this.findList(false, Const.RESOURSEBOOK, null, null, null,
				null, null, null, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			String path = c.getString(c.getColumnIndex("path"));
			String author = c.getString(c.getColumnIndex("author"));
			String img = c.getString(c.getColumnIndex("img"));
			int state = c.getInt(c.getColumnIndex("state"));
			int type = c.getInt(c.getColumnIndex("type"));
			int haspay = c.getInt(c.getColumnIndex("haspay"));
			String read = c.getString(c.getColumnIndex("read"));
			String upTime = c.getString(c.getColumnIndex("upTime"));
			String readTime = c.getString(c.getColumnIndex("readTime"));
			int booktype = c.getInt(c.getColumnIndex("booktype"));
			int count = c.getInt(c.getColumnIndex("count"));
			int cost = c.getInt(c.getColumnIndex("cost"));
			String introduction = c
					.getString(c.getColumnIndex("introduction"));

			ResourseBook book = new ResourseBook(id, name, author, path, img,
					type, state, Long.parseLong(read), upTime, readTime, count,
					haspay, booktype, introduction, cost);
			if (books.containsKey(booktype)) {
				books.get(booktype).add(book);
			} else {
				ArrayList<ResourseBook> list = new ArrayList<ResourseBook>();
				list.add(book);
				books.put(booktype, list);
			}

		}
		this.closeConnection();
		c.close();
		
		// 排序
		Set<Integer> keys = books.keySet();
		// Sorting runs on the in-memory lists, after the cursor and connection are closed.
		for (Integer key : keys) {
			Collections.sort(books.get(key), new IdComparator());
		}
		
		return books;
	}
	
	/**
	 * Keyed by book id; if two rows share an id, the later one replaces the earlier.
	 */
	public HashMap<Integer, ResourseBook> findAllResourseBook() {
		HashMap<Integer, ResourseBook> books = new HashMap<Integer, ResourseBook>();
		Cursor c = this.findList(false, Const.RESOURSEBOOK, null, null, null,
				null, null, null, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			String path = c.getString(c.getColumnIndex("path"));
			String author = c.getString(c.getColumnIndex("author"));
			String img = c.getString(c.getColumnIndex("img"));
			int state = c.getInt(c.getColumnIndex("state"));
			int type = c.getInt(c.getColumnIndex("type"));
			int haspay = c.getInt(c.getColumnIndex("haspay"));
			String read = c.getString(c.getColumnIndex("read"));
			String upTime = c.getString(c.getColumnIndex("upTime"));
			String readTime = c.getString(c.getColumnIndex("readTime"));
			int booktype = c.getInt(c.getColumnIndex("booktype"));
			int count = c.getInt(c.getColumnIndex("count"));
			int cost = c.getInt(c.getColumnIndex("cost"));
			String introduction = c
					.getString(c.getColumnIndex("introduction"));

			ResourseBook book = new ResourseBook(id, name, author, path, img,
					type, state, Long.parseLong(read), upTime, readTime, count,
					haspay, booktype, introduction, cost);
			
			books.put(book.getId(), book);
		}
		this.closeConnection();
		c.close();
		
		return books;
	}

	public ArrayList<ResourseBook> findBuyBook() {
		ArrayList<ResourseBook> books = new ArrayList<ResourseBook>();
		// haspay is compared with the text '1', so every other value is returned, such as the 3
		// written by upReadPath.
		Cursor c = this.findList(false, Const.RESOURSEBOOK, null, "haspay <> '1'", null,
				null, null, null, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			String path = c.getString(c.getColumnIndex("path"));
			String author = c.getString(c.getColumnIndex("author"));
			String img = c.getString(c.getColumnIndex("img"));
			int state = c.getInt(c.getColumnIndex("state"));
			int type = c.getInt(c.getColumnIndex("type"));
			int haspay = c.getInt(c.getColumnIndex("haspay"));
			String read = c.getString(c.getColumnIndex("read"));
			String upTime = c.getString(c.getColumnIndex("upTime"));
			String readTime = c.getString(c.getColumnIndex("readTime"));
			int booktype = c.getInt(c.getColumnIndex("booktype"));
			int count = c.getInt(c.getColumnIndex("count"));
			int cost = c.getInt(c.getColumnIndex("cost"));
			String introduction = c
					.getString(c.getColumnIndex("introduction"));

			ResourseBook book = new ResourseBook(id, name, author, path, img,
					type, state, Long.parseLong(read), upTime, readTime, count,
					haspay, booktype, introduction, cost);
			
			books.add(book);
		}
		this.closeConnection();
		c.close();
		return books;
	}

	/**
	 * Passes a null factory, so the default cursor is used; unlike findList, exceptions reach the
	 * caller.
	 */
	public Cursor findListFactory(boolean distinct, String tableName,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return mDb.queryWithFactory(null, distinct, tableName, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);

	}

	/**
	 * Moves to the first row so the caller can read without calling moveToNext. On an empty result
	 * moveToFirst returns false but the cursor is still returned, and it is null when findList
	 * caught an exception.
	 */
	public Cursor findOne(boolean distinct, String tableName, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) throws SQLException {

		Cursor mCursor = findList(distinct, tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * 运行带参数的sql,防止sql注入问题
	 */
	public void execSQL(String sql, Object[] args) {
		// The placeholders in sql are bound from args in order.
		mDb.execSQL(sql, args);
	}

	/**
	 * 运行 执行sql语句
	 */
	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	/**
	 * 判断表是否存在
	 * 
	 * @return 存在 -- true
	 */
	public boolean isTableExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}

		try {
			// Counts sqlite_master entries of type table with the trimmed name; any exception
			// leaves the result false.
			String sql = "select count(1) as c from sqlite_master where type ='table' and name = ?";
			Cursor cursor = mDb.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 判断字段是否存在
	 * 
	 * @return 存在 -- true
	 */
	public boolean isColumnExist(String tableName, String columnName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}

		try {
			// Matches columnName as a substring of the table's CREATE statement, so any text in
			// that statement containing the name counts as present.
			String sql = "select count(1) as c from sqlite_master where type ='table' and name = ? and sql like ?";
			Cursor cursor = mDb.rawQuery(sql, new String[] { tableName.trim(),
					"%" + columnName.trim() + "%" });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * readTime is always the current time, not the book's value, and read is stored as text for
	 * the later Long.parseLong.
	 */
	public void insertLibrary(LibraryBook book){
		ContentValues ctv = new ContentValues();
		ctv.put("id", book.getId());
		ctv.put("name", book.getName());
		ctv.put("path", book.getPath());
		ctv.put("author", book.getAuthor());
		ctv.put("img", book.getImg());
		ctv.put("state", book.getState());
		ctv.put("type", book.getType());
		ctv.put("read", "" + book.getRead());
		ctv.put("upTime", book.getUpTime());
		ctv.put("readTime", this.getNowTime());
		this.insert(Const.LIBRARY, ctv);
	}
	
	public boolean hasLoaclBook(LibraryBook book) {
		boolean exits = false;
		// A null cursor, returned when the query throws, is treated as no such book.
		Cursor c = this.findList(false, Const.LIBRARY, null, "id = '"+book.getId()+"'", null,
				null, null, null, null);
		if (c != null){
			exits = c.getCount() > 0;
			c.close();
		}else{
			exits =  false;
		}
		return exits;
	}
	
	/**
	 * haspay is not written, so new rows take the table's default for that column.
	 */
	public void insertResourse(ResourseBook book){
		ContentValues ctv = new ContentValues();
		ctv.put("id", book.getId());
		ctv.put("name", book.getName());
		ctv.put("author", book.getAuthor());
		ctv.put("path", book.getPath());
		ctv.put("img", book.getImg());
		ctv.put("state", book.getState());
		ctv.put("type", book.getType());
		ctv.put("count", book.getCount());
		ctv.put("read", "" + book.getRead());
		ctv.put("upTime", book.getUpTime());
		ctv.put("readTime", this.getNowTime());
		ctv.put("booktype", book.getBooktype());
		ctv.put("cost", book.getCost());
		ctv.put("introduction", book.getIntroduction());
		this.insert(Const.RESOURSEBOOK, ctv);
	}

	public void insertBook(BookBean book) {
		ContentValues ctv = new ContentValues();
		ctv.put("parent", book.getParent());
		ctv.put("path", book.getPath());
		ctv.put("type", book.getType());
		ctv.put("now", book.getNow());
		ctv.put("ready", book.getReady());
		this.insert(Const.LOCALBOOK, ctv);
	}
	
	
	/**
	 * The mark's own time is replaced by the current time, and deleteMark must later match this
	 * exact string.
	 */
	public void insertMark(MarkBean mark) {
		ContentValues ctv = new ContentValues();
		ctv.put("id", mark.getId());
		ctv.put("begin", mark.getBegin());
		ctv.put("word", mark.getWord());
		ctv.put("time", this.getNowTime());
		this.insert(Const.MARKHELPER, ctv);
	}

	private String getNowTime(){
		// Seconds follow the minutes after a space rather than a colon, and these strings are
		// later compared as plain text.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm ss");
		String time = sf.format(new Date());
		return time;
	}
	
	public void insertDownList(DownLoadBean download) {
		ContentValues ctv = new ContentValues();
		ctv.put("id", download.getId());
		ctv.put("progress", download.getProgress());
		this.insert(Const.DOWNLOADBOOK, ctv);
	}
	
	/**
	 * Joins each download row to its library book through findLibraryBook, so the book is null
	 * when no library row has that id.
	 */
	public ArrayList<DownLoadBean> findAllDown(){
		ArrayList<DownLoadBean> list = new ArrayList<DownLoadBean>();
		Cursor c = this.findList(false, Const.DOWNLOADBOOK, null, null, null,
				null, null, null, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			int progress = c.getInt(c.getColumnIndex("progress"));
			LibraryBook book = this.findLibraryBook(id);
			list.add(new DownLoadBean(id, progress, book));
		}
		c.close();
		return list;
	}
	
	public void delectAllDown(){
		// A null condition removes every download row before the connection is closed.
		this.delete(Const.DOWNLOADBOOK, null, null);
		closeConnection();
	}
	

}

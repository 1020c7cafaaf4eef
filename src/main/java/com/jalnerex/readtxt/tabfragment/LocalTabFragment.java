/*
 * Shows the user's library as a grid of books read from the database and sorted by reading time.
 * Tapping a book opens it in ReadFragment. A long press enters a manager mode, with a bottom popup
 * for select-all and delete. The adapter's checkMap, keyed by grid position, holds the selection
 * that item taps, selectAll and delectBook share. While the tab is visible, a Timer posts banner
 * refreshes to the handler.
 */
package com.jalnerex.readtxt.tabfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.adapter.LocAdapter;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.listener.EventListen;
import com.jalnerex.readtxt.myview.LocalPopup;
import com.jalnerex.readtxt.myview.MyGridView;
import com.jalnerex.readtxt.user.UserData;
import com.jalnerex.readtxt.util.ChannelTools;
import com.jalnerex.readtxt.util.NetWorkTools;
import com.jalnerex.readtxt.util.TimeComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class LocalTabFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	private Activity activity;
	/**
	 * Kept in the same order as the grid, so a click position or a checkMap key indexes it
	 * directly; each local() replaces it.
	 */
	private ArrayList<LibraryBook> listItem = null;
	private ArrayList<ResourseBook> storeBooks;
	private LocAdapter locAdapter = null;
	public MyGridView gridView;
	private ViewGroup bannerContainer;

	private Timer timer1;
	private final int MSG_SHOW_BANNER = 1;

	/**
	 * Timer tasks run on a background thread, so they reach the views only through this handler.
	 * Message 0 runs forCheck and MSG_SHOW_BANNER reloads the banner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message mes) {
			switch (mes.what) {
			case 0:
				forCheck();
				break;
			case MSG_SHOW_BANNER:
				showAD();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localfram, container, false);
		initView(view);
		setListener();
		showAD();
		return view;
	}

	/**
	 * 获取广告视图
	 */
	private void showAD() {
		ChannelTools.showBannerAd(getActivity(), bannerContainer, "1");

	}

	/**
	 * 更新轮播广告
	 */
	private void updateAD() {
		// A new Timer is started each time the tab becomes visible, in place of any still running.
		// The first refresh comes after 3000 ms, then one every updateBannerADInterval seconds; for
		// example, 30 gives 30000 ms.
		if (timer1 != null)
			timer1.cancel();
		timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_SHOW_BANNER);

			}
		}, 3000, Const.updateBannerADInterval * 1000);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			updateAD();
		} else {
			if (timer1 != null)
				timer1.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed while visible, the tab never hears the hint go false.
		if (timer1 != null)
			timer1.cancel();
	}

	/**
	 * set listener
	 */
	private void setListener() {
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

	}

	private void initView(View parent) {
		gridView = (MyGridView) parent.findViewById(R.id.local_gridview);
		bannerContainer = (ViewGroup) parent.findViewById(R.id.loc_bannerContainer);

	}

	/**
	 * 返回按钮
	 */
	public boolean onBackKeyDown() {
		boolean backHandle = true;
		if (locAdapter != null && locAdapter.getManagerState()) {
			// 退出管理模式
			popup.canDis = true;
			showManager();
			backHandle = true;
		} else
			backHandle = false;
		return backHandle;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 读取本地存储
		local();
		// Message 0 reaches forCheck 300 ms later, and the check runs only because local() has
		// just cleared hasCheck.
		handler.sendEmptyMessageDelayed(0, 300);
		// The manager popup is still up: the new adapter from local() takes up manager mode under it.
		if (popup != null) {
			locAdapter.setManager();
		}
	}

	public void notifyChange() {
		locAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Cleared by each reload in local() and set again once forCheck has run the adapter's check,
	 * so one reload leads to at most one check.
	 */
	boolean hasCheck = true;

	/**
	 * 从数据库获取图书
	 */
	public void local() {
		// Until UserData reports initialised, nothing is loaded and any earlier adapter stays in
		// place.
		if (UserData.getInstance().isInit()) {
			DBHelper dbHelper = new DBHelper(activity);
			listItem = dbHelper.findLibraryBook();
			// 按阅读时间排序
			Collections.sort(listItem, new TimeComparator());
			locAdapter = new LocAdapter(activity, listItem);
			gridView.setAdapter(locAdapter);
			hasCheck = false;
		}
	}

	public void forCheck() {
		if (!hasCheck) {
			locAdapter.forCheck();
			hasCheck = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LibraryBook book = listItem.get(position);
		if (locAdapter.getManagerState()) {
			// In manager mode a tap only flips the tile's checkbox and stores the new state under
			// its grid position.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_check);
			checkBox.setChecked(!checkBox.isChecked());
			locAdapter.checkMap.put(position, checkBox.isChecked());

		} else {
			switch (book.getType()) {
			case LibraryBook.TYPE_LOCAL:
				String path = book.getPath();
				File f = new File(path);
				// File.length() returns 0 for a missing file as well as an empty one, so both
				// cases show the toast instead of opening the reader.
				if (f.length() == 0L) {
					Toast.makeText(activity, "\u7487\u30e6\u6783\u6d60\u6735\u8d1f\u7ecc\u70d8\u6783\u6d60\ufffd", Toast.LENGTH_SHORT).show();
				} else {
					DBHelper dbHelper = new DBHelper(activity);
					// local() sorts by reading time, so this stamp changes the book's place on the
					// next reload.
					dbHelper.upReadTime(book);
					Intent it = new Intent();
					it.putExtra("read", 1);
					it.setClass(activity, ReadFragment.class);
					it.putExtra("book", book);
					startActivity(it);
				}
				break;
			case LibraryBook.TYPE_NET:
				// A network book opens when a connection is available or a cached copy exists; for
				// id 42 the code looks for BOOKPATH followed by "42.txt".
				File file = new File(Const.BOOKPATH + book.getId() + ".txt");
				if (NetWorkTools.isNewWorkValid(activity)
						|| file.exists()) {
					DBHelper dbHelper = new DBHelper(activity);
					dbHelper.upReadTime(book);
					Intent it = new Intent();
					it.putExtra("read", 1);
					it.setClass(activity, ReadFragment.class);
					it.putExtra("book", book);
					startActivity(it);
				} else
					Toast.makeText(activity, "\u7487\u950b\ue5c5\u93cc\u30e6\u504d\u9428\u52ed\u7d89\u7f01\u6ed0\u7d12\u951b\u4f8a\u7d12", Toast.LENGTH_SHORT)
							.show();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!locAdapter.getManagerState()) {
			showManager();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// These ids belong to the manager popup, which receives this fragment in showsettingPop.
		switch (v.getId()) {
		case R.id.locol_pop_dele:
			// 删除
			delectBook();
			break;

		case R.id.locol_pop_sele:
			// 全选
			selectAll();
			break;
		default:
			break;
		}
	}

	/**
	 * 管理
	 */
	public void showManager() {
		// Leaving manager mode only dismisses the popup; the adapter's setManager is then called
		// again from the popup's doInOver callback.
		if (!locAdapter.getManagerState()) {
			// 进入管理模式
			locAdapter.setManager();
			showsettingPop();
		} else {
			// 退出管理模式
			dissettingPop();
		}
	}

	/**
	 * Set when the manager popup opens and cleared in dissettingPop; onResume relies on it to put
	 * a rebuilt adapter back into manager mode.
	 */
	private LocalPopup popup;

	/**
	 * 管理列表
	 */
	private void showsettingPop() {
		popup = new LocalPopup(activity, this, new EventListen() {
			@Override
			public void doInOver() {
				locAdapter.setManager();
			}
		});
		popup.showAtLocation(
				(View) activity.findViewById(R.id.include_bottom),
				Gravity.BOTTOM, 0, 0);
	}

	private void dissettingPop() {
		popup.dismiss();
		popup = null;
	}

	/**
	 * 全选、反选
	 */
	private void selectAll() {
		// If every entry already in checkMap is true, all positions are cleared; otherwise all are
		// set. With 3 books and checkMap {0:true, 1:false}, entry 1 fails the test and positions 0
		// to 2 all become true. An empty checkMap counts as all selected, so it is filled with
		// false.
		boolean isAllSelect = true;
		for (Integer position : locAdapter.checkMap.keySet()) {
			if (!locAdapter.checkMap.get(position)) {
				isAllSelect = false;
				break;
			}
		}
		if (isAllSelect) {
			// 反全选
			for (int i = 0; i < locAdapter.getCount(); i++) {
				locAdapter.checkMap.put(i, false);
			}
		} else {
			// 全选
			for (int i = 0; i < locAdapter.getCount(); i++) {
				locAdapter.checkMap.put(i, true);
			}
		}
		locAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除
	 */
	private void delectBook() {
		// Positions are mapped to books before anything is deleted, while they still match
		// listItem.
		ArrayList<LibraryBook> selectBook = new ArrayList<>();
		for (Integer position : locAdapter.checkMap.keySet()) {
			if (locAdapter.checkMap.get(position))
				selectBook.add(listItem.get(position));
		}
		if (selectBook.size() == 0) {
			Toast.makeText(activity, "\u95ab\u590b\u5ae8\u7455\u4f78\u57b9\u95c4\u3087\u6b91\u6d94\ufe3e\u7744", Toast.LENGTH_SHORT).show();
		} else {
			DBHelper helper = new DBHelper(activity);
			for (int i = 0; i < selectBook.size(); i++) {
				// Only local books pass their path to removeBook; every selected book is then
				// removed with deleteLibraryBook.
				if (selectBook.get(i).getType() == LibraryBook.TYPE_LOCAL)
					helper.removeBook(selectBook.get(i).getPath());
				helper.deleteLibraryBook(selectBook.get(i));
			}
			// 退出管理模式
			onBackKeyDown();
			// 更新列表
			local();
		}
	}

	/**
	 * Each id is looked up among the stored resource books. Ids with no row are skipped, and every
	 * book found is inserted into the library. The grid is not reloaded here; the next local()
	 * shows the new rows.
	 */
	public void setStoreBooks(int[] bookIds) {
		storeBooks = new ArrayList<>();
		DBHelper helper = new DBHelper(activity);
		for (int i = 0; i < bookIds.length; i++) {
			ResourseBook book = helper.queryResourseBook(bookIds[i]);
			if (book != null) {
				// 添加入本地列表
				storeBooks.add(book);
				helper.insertLibrary(book);
			}
		}
		helper.closeConnection();
	}

}

/*
 * Shows library books in a grid, each cell with a cover, a title, a checkbox and a round download
 * ring. The checkbox is visible only in manager mode. getView records in bars the ring now on
 * screen for each position. forCheck later asks the DownLoadManger singleton about each recorded
 * position. It shows paused or running downloads with their progress and attaches listeners
 * through updateDown, and those listeners move the ring and, when a download finishes, mark the
 * book as local. Tapping a ring pauses or resumes its download.
 */
package com.jalnerex.readtxt.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.download.DownLoadManger;
import com.jalnerex.readtxt.download.DownOverListener;
import com.jalnerex.readtxt.download.DownProgressListener;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.LibraryBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.progress.RoundProgressBar;
import com.jalnerex.readtxt.util.GlideUtil;
import com.jalnerex.readtxt.util.ImageUitl;

import java.util.ArrayList;
import java.util.HashMap;

public class LocAdapter extends BaseAdapter {
	public static final int CHECK_TAG = 3;
	private Context mContext;
	private ArrayList<LibraryBook> listItem = null;
	private LayoutInflater inflater;
	private boolean isManagerStale = false;
	/**
	 * Maps a position to the ring currently shown for it. getView writes it and forCheck reads it.
	 */
	private HashMap<Integer, RoundProgressBar> bars;
	/**
	 * Public, with keys 0 to size - 1 filled at construction and by setManager; getView reads it
	 * to restore each checkbox.
	 */
	public HashMap<Integer, Boolean> checkMap;
	public final int DISBAR = 1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISBAR:
				break;
			}
		}
	};

	public LocAdapter(Context c, ArrayList<LibraryBook> list) {
		mContext = c;
		this.listItem = list;
		checkMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			checkMap.put(i, false);
		}
		inflater = LayoutInflater.from(mContext);
		bars = new HashMap<Integer, RoundProgressBar>();
	}

	/**
	 * Flips manager mode, asks the grid to redraw and clears all checks, then returns the new
	 * mode.
	 */
	public boolean setManager() {
		isManagerStale = !isManagerStale;
		notifyDataSetChanged();
		for (int i = 0; i < listItem.size(); i++) {
			checkMap.put(i, false);
		}
		return isManagerStale;
	}

	public boolean getManagerState() {
		return isManagerStale;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					Const.ScreenWidth / 3 - 20, Const.ScreenHight / 4
					- 30));
		}
		TextView title = (TextView) convertView.findViewById(R.id.ItemTitle1);
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_check);
		final LibraryBook book = listItem.get(position);
		if (isManagerStale) {
			cb.setVisibility(View.VISIBLE);
			// Auto-unboxing needs a checkMap entry for this position, and entries exist only up to
			// the list size at the time of the last reset.
			cb.setChecked(checkMap.get(position));
		} else {
			cb.setVisibility(View.INVISIBLE);
		}
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ImageUitl.getFontSize(20));
		ImageView cover = (ImageView) convertView.findViewById(R.id.ItemImage9);
		ViewGroup.LayoutParams para;
		para = cover.getLayoutParams();
		// The cover height is 4/5.3 of a quarter screen height minus 20, and the width keeps a
		// 95:135 ratio. On a 1920 px screen: (480 - 20) / 5.3 * 4 = 347.2, so 347 high and 347 /
		// 135 * 95 = 244 wide.
		float cHight = ((Const.ScreenHight / 4f - 20) / 5.3f) * 4;
		para.height = (int) cHight;
		para.width = (int) (para.height / 135f * 95);
		cover.setLayoutParams(para);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		GlideUtil.load(mContext, NetConst.serverIp + NetConst.coverURL + book.getImg(),
				R.drawable.default_work_cover, cover);
		final RoundProgressBar bar = (RoundProgressBar) convertView
				.findViewById(R.id.item_progress);
		// forCheck walks these entries and indexes listItem with each key, so every stored
		// position must still be valid there. A recycled cell's ring now shows this position, so it
		// leaves the position it showed before. A measuring pass makes cells that are never shown:
		// the ring already on screen for the position stays the one kept.
		bars.values().remove(bar);
		if (bars.get(position) == null || bars.get(position).getWindowToken() == null)
			bars.put(position, bar);
		title.setText(book.getName());
		bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// state 0: downloading, state 1: paused
				if (bar.getState() == 0) {
					// The book is fetched by position when the tap happens. Any state other than 0
					// counts as paused and restarts the download.
					DownLoadManger.getInstance().pauseThread(
							listItem.get(position));
					bar.setState(1);
				} else {
					DownLoadManger.getInstance().restartThread(
							listItem.get(position));
					bar.setState(0);
				}
			}
		});
		return convertView;
	}

	/**
	 * Call this after getView has filled bars. A paused book gets a visible ring in state 1 with
	 * progress from pauseList. A running book, where isDowning is not null, gets state 0 with
	 * progress from that entry. Otherwise the ring is hidden. Both visible cases reattach
	 * listeners through updateDown so later progress reaches the current ring.
	 */
	public void forCheck() {
		for (Integer posInteger : bars.keySet()) {
			if (DownLoadManger.getInstance().isPauseThread(
					listItem.get(posInteger).getId())) {
				bars.get(posInteger).setVisibility(View.VISIBLE);
				bars.get(posInteger).setState(1);
				bars.get(posInteger).setProgress(
						DownLoadManger.getInstance().pauseList.get(
								listItem.get(posInteger).getId()).currentProgress);
				updateDown(listItem.get(posInteger), bars.get(posInteger),
						posInteger);
			} else {
				if (DownLoadManger.getInstance().isDowning(
						listItem.get(posInteger).getId()) != null) {
					bars.get(posInteger).setVisibility(View.VISIBLE);
					bars.get(posInteger).setState(0);
					bars.get(posInteger).setProgress(
							DownLoadManger.getInstance()
									.isDowning(listItem.get(posInteger).getId()).currentProgress);
					updateDown(listItem.get(posInteger), bars.get(posInteger),
							posInteger);
				} else {
					bars.get(posInteger).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Builds a finish listener and a progress listener and attaches them to the book's pauseList
	 * entry if there is one. Otherwise they go to the running entry from isDowning, so the caller
	 * must already know that one of the two exists, as forCheck checks.
	 */
	private void updateDown(final LibraryBook book, final RoundProgressBar bar,
							final int pos) {
		bar.setVisibility(View.VISIBLE);
		DownOverListener listener = new DownOverListener() {
			@Override
			public void downOver() {
				// On finish the notification is dismissed, the thread is dropped, and the read
				// path is saved through DBHelper. The item at pos then becomes local with path
				// DOWNLOADPATH + id + TXT. pos is the position captured when forCheck ran.
				DownLoadManger.getInstance().disNotif(book);
				DownLoadManger.getInstance().removeThread(book.getId());
				DBHelper dbHelper = new DBHelper(mContext);
				dbHelper.upReadPath(book);
				listItem.get(pos).setType(LibraryBook.TYPE_LOCAL);
				listItem.get(pos).setPath(
						Const.DOWNLOADPATH + book.getId() + Const.TXT);
			}
		};
		DownProgressListener downProgressListener = new DownProgressListener() {

			@Override
			public void downing(int per) {
				// Each step both moves the ring and records the percentage in DownLoadManger,
				// which forCheck reads back later.
				bar.setProgress(per);
				DownLoadManger.getInstance().changeProgress(book, per);
			}
		};
		if (DownLoadManger.getInstance().pauseList.containsKey(book.getId())) {
			DownLoadManger.getInstance().pauseList.get(book.getId()).setListener(
					listener, downProgressListener);
		} else {
			DownLoadManger.getInstance().isDowning(book.getId())
					.setListener(listener, downProgressListener);
		}
	}

}

/*
 * Feeds a Gallery that seems to loop without end. getCount reports Integer.MAX_VALUE, and getView
 * folds any position back into the book list with modulo. Each cell shows a book name and a cover
 * loaded through GlideUtil from the server address, the cover path and the book's image name, with
 * a default cover as placeholder. checkMap and the manager flag keep a per-book checked state and
 * a mode switch, both reset by setManager, though getView reads neither.
 */
package com.jalnerex.readtxt.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.util.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter extends BaseAdapter {
	public static final int CHECK_TAG = 3;
	private Context mContext;
	private ArrayList<ResourseBook> listItem = null;
	private LayoutInflater inflater;
	/**
	 * Starts false and flips on each setManager call.
	 */
	private boolean isManagerStale = false;
	/**
	 * Keys run from 0 to size - 1, all false at construction. The map is public so callers can
	 * write checks into it.
	 */
	public HashMap<Integer, Boolean> checkMap;
	public GalleryAdapter(Context c, ArrayList<ResourseBook> list) {
		mContext = c;
		this.listItem = list;
		checkMap = new HashMap<Integer, Boolean>();
		// list must not be null. getView also needs at least one book, because position % size
		// divides by the list size.
		for (int i = 0; i < list.size(); i++) {
			checkMap.put(i, false);
		}
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Flips the mode, asks attached views to refresh, clears every check and returns the new mode.
	 */
	public boolean setManager() {
		isManagerStale = !isManagerStale;
		System.out.println("setManager   " + isManagerStale);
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
		return Integer.MAX_VALUE;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// 对越界的position处理
		if(position<0){
			// A negative position is moved up by one list length, so -1 with 5 books becomes 4.
			position=position+listItem.size();
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.net_item, null);
			// Cells are a quarter of the screen each way, minus margins. On a 1080x1920 screen
			// that is 250 x 450.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Const.ScreenWidth / 4 - 20,
					Const.ScreenHight / 4 - 30));
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.n_item_text);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		ImageView cover = (ImageView) convertView
				.findViewById(R.id.n_item_img);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		// The modulo maps the endless index onto the list, so position 7 with 3 books shows book
		// 1.
		GlideUtil.load(mContext, NetConst.serverIp + NetConst.coverURL + listItem.get(position%listItem.size()).getImg(), R.drawable.default_work_cover, cover);
		title.setText(listItem.get(position%listItem.size()).getName());
		return convertView;
	}
}

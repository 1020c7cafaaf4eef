/*
 * Builds one list row per entry in Const.BOOKTYPES, each with a toggle button titled with that
 * type and a Gallery of books. Each row's books come from map under the 1-based key position + 1
 * and are shown through a GalleryAdapter. A tap on a gallery item opens IntroActivity for the
 * chosen ResourseBook. The row is taken from AbstractSlideExpandableListAdapter.clickPosition, not
 * from the gallery that was tapped. A static helper sets a ListView's height to the summed height
 * of all its rows.
 */
package com.jalnerex.readtxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.activity.IntroActivity;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.util.Tools;
import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class BookListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private GalleryAdapter galleryAdapter;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the Intent built by the most recent gallery click.
	 */
	private Intent it;
	private Map<Integer, ArrayList<ResourseBook>> map;
	private DBHelper dbHelper;

	@SuppressLint("UseSparseArrays")
	public BookListAdapter(Context context,
						   Map<Integer, ArrayList<ResourseBook>> map) {
		this.context = context;
		this.map = map;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The row count follows BOOKTYPES, not map, so map needs a list for every key from 1 to
	 * BOOKTYPES.length.
	 */
	@Override
	public int getCount() {
		return Const.BOOKTYPES.length;
	}

	@Override
	public Object getItem(int position) {

		return Const.BOOKTYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_booklist, null);

		Button btn = (Button) convertView
				.findViewById(R.id.expandable_toggle_button);
		Gallery gl = (Gallery) convertView.findViewById(R.id.booklist_gl);
		// A new GalleryAdapter is built on every call, recycled rows included, and galleryAdapter
		// keeps only the latest. map must hold a list for key position + 1, or size() below
		// throws.
		galleryAdapter=new GalleryAdapter(context, map.get(position + 1));
		gl.setAdapter(galleryAdapter);
		if(map.get(position + 1).size()>2){
			// Starts the looping gallery far from index 0 so it can scroll both ways.
			// GalleryAdapter wraps the index with modulo, so with 3 books 2000 % 3 = 2 and the
			// third book is shown first.
			gl.setSelection(2000);
		}
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		btn.setText(Const.BOOKTYPES[position]);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Logs an event named after the 1-based row, so row 0 reports "sk_1".
				Tools.reportEvent(context,"sk_"+(position+1));
			}
		});
		// Every row's gallery shares this adapter as its click handler.
		gl.setOnItemClickListener(this);
		return convertView;
	}

	/**
	 * Measures each row, built fresh with a null convertView, and adds the heights. It then adds a
	 * fixed 400 px and one divider between each pair of rows, and sets the result as the list's
	 * layout height. For example, 3 rows of 100 px with 2 px dividers give 300 + 400 + 2 * 2 =
	 * 704.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the list keeps its current height.
		if (listAdapter == null) {

			return;
		}
		int totalHeight = 0;
		final int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, so each row takes
			// its natural size.
			listItem.measure(0, 0);
			totalHeight = totalHeight + listItem.getMeasuredHeight();
		}
		totalHeight=totalHeight+400;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With no rows the divider term is negative, giving 400 minus one divider height.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent gallery is not used to find the row. The row comes from the static
		// AbstractSlideExpandableListAdapter.clickPosition, so it must name the expanded row when
		// a click arrives. position % count maps the looping gallery index back into the list, e.g.
		// 2001 % 3 = 0.
		int count=map.get(AbstractSlideExpandableListAdapter.clickPosition + 1).size();
		ResourseBook rb = map.get(AbstractSlideExpandableListAdapter.clickPosition + 1).get(position%count);
		it = new Intent();
		// The book travels under "resourse" beside the flag "read" = 2. putExtra takes it only
		// because ResourseBook is Serializable or Parcelable.
		it.putExtra("read", 2);
		it.setClass(context, IntroActivity.class);
		it.putExtra("resourse", rb);
		context.startActivity(it);
	}

}

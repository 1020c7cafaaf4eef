/*
 * Lists stored resource books in an expandable list and reloads them from the database on every
 * resume once UserData reports initialised. loadList builds a new BookListAdapter from the
 * integer-keyed map that findResourseBook returns, then sizes the list to fit its rows.
 */
package com.jalnerex.readtxt.tabfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.adapter.BookListAdapter;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.user.UserData;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NetBookFragment extends Fragment {
    public BookListAdapter bookListAdapter;
    public ActionSlideExpandableListView listView;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netfarm, container, false);
        initView(view);
        return view;
    }

    private void initView(View parent) {
        listView = (ActionSlideExpandableListView)parent.findViewById(R.id.net_readlist);
    }


    /**
     * 重新从数据库加载列表
     */
    @Override
    public void onResume() {
        super.onResume();

        // Before initialisation nothing is loaded, and any earlier adapter stays.
        if (UserData.getInstance().isInit()) {
            loadList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 本地加载
     */
    public void loadList() {
        DBHelper dbHelper = new DBHelper(activity);
        HashMap<Integer, ArrayList<ResourseBook>> list = dbHelper.findResourseBook();
        bookListAdapter = new BookListAdapter(activity, list);
        listView.setAdapter(bookListAdapter);
        // This must follow setAdapter, because the height is measured from the rows of the adapter
        // that is set at that moment.
        BookListAdapter.setListViewHeightBasedOnChildren(listView);/** set listview height by child  */
    }

}

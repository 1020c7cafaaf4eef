/*
 * Lists a book's bookmarks and lets the user jump to one or delete a selection of them. A plain
 * tap dismisses the dialog and posts ReadFragment.MSG_FLASHTO to the supplied Handler. A long
 * press reveals the select-all, delete and cancel buttons and checks only the pressed row.
 * Selection state lives in static fields that each constructor resets, and every change rebuilds
 * the list adapter through setAdapter. Deleting removes the checked bookmarks from the database
 * and from the list, and the dialog closes itself once the list is empty.
 */
package com.jalnerex.readtxt.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.ReadFragment;
import com.jalnerex.readtxt.adapter.MarkAdapter;
import com.jalnerex.readtxt.helper.DBHelper;
import com.jalnerex.readtxt.helper.MarkBean;
import com.jalnerex.readtxt.myview.SettingButtons;
import com.jalnerex.readtxt.util.ImageUitl;

import java.util.ArrayList;
import java.util.HashMap;

public class MarkDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView markList;// 书签显示的列表
    /**
     * Indexed by row position. Row i's checked state is read from the map entry under the key
     * "checkbox"+i.
     */
    public static ArrayList<HashMap<String, Boolean>> arrayList = null;// 用来记录选中的选项
    private ArrayList<HashMap<String, String>> aList = null;// 显示列表的数据
    public static int begin = 0;// 要跳转到的位置
    public static HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
    public static ArrayList<MarkBean> deleteList = null;// 要删除的书签
    private ArrayList<MarkBean> list = null;// 显示列表的数据
    /**
     * Holds 1 or -1 to track whether the next select-all should check or uncheck. It is separate
     * from the theme passed to the constructor.
     */
    public int flag = -1;
    private Handler mHandler;
    private Context context;
    /**
     * Reassigned to the newest instance in the constructor. setAdapter dismisses this instance
     * when the list becomes empty.
     */
    private static Dialog dialog;

    private static MarkAdapter adapter;



    public MarkDialog(Context context, ArrayList<MarkBean> list,
                      Handler mHandler, int themeResId) {

        super(context, themeResId);
        this.context = context;// 得到上下文
        this.list = list;
        this.mHandler = mHandler;
        dialog = this;
        arrayList = new ArrayList<HashMap<String, Boolean>>();
        deleteList = new ArrayList<MarkBean>();
        hashMap = new HashMap<String, Boolean>();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mymark);

        settingButtons = (SettingButtons) findViewById(R.id.mark_layout);
        TextView text = (TextView) findViewById(R.id.mark_title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ImageUitl.getFontSize(12));
        text.setText("书签");

        selectAll = (ImageButton) findViewById(R.id.mymark_selectall);
        delete = (ImageButton) findViewById(R.id.mymark_delete);

        cancal = (ImageButton) findViewById(R.id.mymark_cancal);
        selectAll.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancal.setOnClickListener(this);
        markList = (ListView) findViewById(R.id.markid);
        // This first adapter is not kept in the static adapter field; setAdapter replaces it
        // later.
        markList.setAdapter(new MarkAdapter(context, list));
        markList.setOnItemClickListener(this);

        // SettingButtons receives the three action buttons, which showButtons and disBtn later
        // reveal and hide.
        settingButtons.setBtns(new ImageButton[]{selectAll, delete, cancal});
        markList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                showSet(position);

                // Returning true consumes the long press, so onItemClick does not also fire and
                // close the dialog.
                return true;
            }
        });

        back = (ImageButton) findViewById(R.id.mark_back);
        back.setOnClickListener(this);

    }

    private SettingButtons settingButtons;
    private ImageButton back;
    private ImageButton selectAll;
    private ImageButton delete;
    private ImageButton cancal;
    private ImageView imageView;

    private void showSet(int position) {
        settingButtons.showButtons();
        // Marks only the long-pressed row as checked. For example, with 3 bookmarks and a long
        // press on row 1, checkbox0 is false, checkbox1 is true and checkbox2 is false.
        for (int i = 0; i < list.size(); i++) {
            if (i == position) {
                hashMap.put("checkbox" + i, true);
            } else {
                hashMap.put("checkbox" + i, false);
            }
            MarkDialog.arrayList.add(i, hashMap);
        }
        // With a single bookmark the long press already checks every row. Flipping flag from -1 to
        // 1 makes the next select-all fall into its toggle branch, which flips flag back to -1 and
        // unchecks the row.
        if (list.size() == 1) {

            flag = -flag;
        }
        setAdapter(context, list);
    }

    private void disSet() {
        settingButtons.disBtn();
        // Hides the action buttons and drops every selection entry before the list is redrawn.
        arrayList.clear();
        setAdapter(context, list);
    }

    /**
     * 设置适配器
     *
     * @param context
     * @param list
     */
    public void setAdapter(Context context, ArrayList<MarkBean> list) {
        // An empty list closes the dialog instead of showing an empty list.
        if (list.size() == 0) {
            dialog.dismiss();
        } else {
            adapter = new MarkAdapter(context, list);
            markList.setAdapter(adapter);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            dismiss();
        }
        return super.onKeyUp(keyCode, event);
    }

    int count;// 统计全选还是全不选

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends MSG_FLASHTO with the bookmark's begin offset in arg1 so the handler can jump there.
        dismiss();// 选中某项就消失
        // The offset is also kept in the static begin field, and arg1 carries it to the handler.
        begin = list.get(position).getBegin();
        System.out.println(begin);
        Message msg = new Message();
        msg.what = ReadFragment.MSG_FLASHTO;
        msg.arg1 = begin;
        mHandler.sendMessage(msg);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing on dismiss means a reopened list starts with no selection entries.
        arrayList.clear();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mark_back:
                dismiss();
                break;
            case R.id.mymark_selectall:
                // Counts the unchecked rows. If any are unchecked, every row is checked and flag
                // becomes 1. If none are, flag flips and all rows follow it; for example, 2
                // checked rows with flag 1 give flag -1 and both rows unchecked.
                count = 0;
                for (int i = 0; i < list.size(); i++) {
                    // Reads an entry for every row index, so arrayList must already hold at least
                    // list.size() entries, as showSet adds them.
                    if (!arrayList.get(i).get("checkbox" + i)) {
                        count++;
                        // 统计有几个没选中
                    }
                }
                if (count != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        hashMap.put("checkbox" + i, true);
                        MarkDialog.arrayList.add(i, hashMap);
                        flag = 1;
                    }
                } else {
                    flag = -flag;
                    for (int i = 0; i < list.size(); i++) {
                        if (flag == 1) {
                            hashMap.put("checkbox" + i, true);
                        } else {
                            hashMap.put("checkbox" + i, false);
                        }
                        MarkDialog.arrayList.add(i, hashMap);
                    }
                }
                setAdapter(context, list);
                break;
            case R.id.mymark_delete:
                // The checked bookmarks are collected first, so the database delete and the list
                // removal act on the same set.
                for (int i = 0; i < list.size(); i++) {
                    if (arrayList.get(i).get("checkbox" + i)) {
                        deleteList.add(list.get(i));// 先记录要删除的选项
                    }
                }
                deleteMark();
                // When every row was checked, the list and the selection entries are emptied
                // outright. Otherwise every checkbox is reset to unchecked for the remaining rows.
                if (deleteList.size() == arrayList.size()) {
                    list.clear();
                    arrayList.clear();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        hashMap.put("checkbox" + i, false);
                        MarkDialog.arrayList.add(i, hashMap);
                    }
                }

                // On the all-deleted branch the list is already empty here. setAdapter then
                // dismisses the dialog.
                list.removeAll(deleteList);
                deleteList.clear();

                setAdapter(context, list);
                break;
            case R.id.mymark_cancal:
                disSet();

                break;
        }

    }

    private void deleteMark() {
        // One DBHelper connection serves the whole batch of deletes and is closed after the loop.
        DBHelper helper = new DBHelper(context);
        for (int i = 0; i < deleteList.size(); i++) {
            helper.deleteMark(deleteList.get(i));
        }
        helper.closeConnection();
    }

}

package com.cynezo.yuekan.common.view.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynezo.yuekan.R;

/**
 * A sheet at the bottom of the window listing the given choices, with a cancel row. A tap on a
 * choice goes to the listener (position = index in items), which dismisses the sheet when it
 * wants to; cancel and a tap outside dismiss it.
 */
public class BoyiBottomSheet extends PopupWindow {

    public BoyiBottomSheet(Activity activity, String[] items, AdapterView.OnItemClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.layout_boyi_bottom_sheet, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        ListView list = (ListView) content.findViewById(R.id.bottomSheetList);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.item_boyi_bottom_sheet, items));
        list.setOnItemClickListener(listener);
        content.findViewById(R.id.bottomSheetCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}

/*
 * Builds a bottom sheet in code: a vertical layout holding a ListView of the given strings above a
 * centred cancel text, set as this popup's full-width, content-high content. A tap on a row goes
 * straight to the caller's listener with the ListView's own arguments; only the cancel text
 * dismisses the sheet by itself.
 */
package com.jalnerex.readtxt.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: one row per choice, then "取消". A choice goes to the listener, which
 * dismisses the sheet.
 */
public class BoyiBottomSheet extends PopupWindow {

    public BoyiBottomSheet(Activity activity, String[] items, AdapterView.OnItemClickListener listener) {
        super(activity);
        // 14 dp turned into pixels for this screen, e.g. 28 px at density 2, used as the cancel
        // text's padding on all four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                activity.getResources().getDisplayMetrics());
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(listener);
        sheet.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setTextColor(Color.DKGRAY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheet.addView(cancel);
        setContentView(sheet);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable set, so a tap outside the
        // sheet dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** Shows the sheet at the bottom of the window that holds the anchor. */
    public void show(View anchor) {
        // Gravity BOTTOM with zero offsets puts the sheet flush with the bottom edge; the anchor
        // only picks the window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}

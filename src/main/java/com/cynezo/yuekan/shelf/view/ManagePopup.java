/*
 * Drop-down menu of shelf actions: switching the list or grid display, editing the shelf, reading
 * history and update push settings. While it is open the host Activity is dimmed, and any close
 * that goes through dismiss restores full brightness. Each item closes the menu, then reports the
 * tapped TextView and a fixed id to the ActionListener. The show-mode item's text and icon are set
 * once, at construction, from the saved display mode.
 */
package com.cynezo.yuekan.shelf.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.SpUtil;

public class ManagePopup extends PopupWindow implements ThemeColors {

    private ActionListener listener;
    @BindView(R.id.showMode)
    TextView mShowMode;

    @BindView(R.id.editShelf)
    TextView mEditShelf;

    @BindView(R.id.updatePush)
    TextView mUpdatePush;

    @BindView(R.id.readHistory)
    TextView mReadHistory;

    /**
     * Used only by the dimming calls, which cast it to Activity, so the popup must be created with
     * an Activity context.
     */
    private Context context;

    public ManagePopup(Context context, ActionListener listener) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_manage_popup, null, false);
        setContentView(contentView);
        ButterKnife.bind(this, contentView);

        //设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popup_alpha_style);
        //外部不可触摸，窗体可获取焦点
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        //实例化一个透明的ColorDrawable作为背景
        ColorDrawable dw = new ColorDrawable();
        // An empty ColorDrawable has color 0, so this background is fully transparent.
        this.setBackgroundDrawable(dw);
        this.listener = listener;

        // A stored value of 1 selects the grid text and icon; any other value selects the list
        // text and icon.
        int showMode = SpUtil.getInt(YueKan.getConfig(), "shelfShow");
        boolean isGridMode = showMode == 1;
        mShowMode.setText(isGridMode ? gridModeText : listModeText);
        int resId = isGridMode ? R.drawable.book_shelf_setting_grid : R.drawable.book_shelf_setting_list;
        mShowMode.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }


    @OnClick(R.id.showMode)
    void onShowModeClick() {
        // Closing first restores the Activity's brightness before the listener acts.
        dismiss();
        // Ids sent to the listener: 0 show mode, 1 edit shelf, 2 read history, 3 update push.
        if (listener != null)
            listener.onItemSelected(mShowMode, 0);
    }

    @OnClick(R.id.editShelf)
    void onEditShelfClick() {
        dismiss();
        if (listener != null)
            listener.onItemSelected(mEditShelf, 1);
    }

    @OnClick(R.id.readHistory)
    void onReadHistoryClick() {
        dismiss();
        if (listener != null)
            listener.onItemSelected(mReadHistory, 2);
    }

    @OnClick(R.id.updatePush)
    void onUpdatePushClick() {
        dismiss();
        if (listener != null)
            listener.onItemSelected(mUpdatePush, 3);
    }

    public void showDimmed(View anchor) {
        // Dims the Activity to half alpha, then shows the menu below the anchor; dismiss undoes
        // the dimming.
        DateFormatUtil.setBackgroundAlpha((Activity) context, 0.5f);
        showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        // Restoring alpha here rather than in each click handler also covers the back key, which
        // closes this focusable popup through dismiss.
        DateFormatUtil.setBackgroundAlpha((Activity) context, 1f);
        super.dismiss();
    }

    public interface ActionListener {
        void onItemSelected(TextView itemView, int itemId);
    }
}

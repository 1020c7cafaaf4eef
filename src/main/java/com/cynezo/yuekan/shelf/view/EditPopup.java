/*
 * Bottom bar shown while the shelf is in edit mode, with a delete button labelled with how many
 * books are checked out of the total. showWithCount opens it with zero checked and the button
 * disabled. The owner then calls update each time the selection changes, and a tap on the button
 * is passed on to the DeleteListener.
 */
package com.cynezo.yuekan.shelf.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.ThemeColors;

public class EditPopup extends PopupWindow implements ThemeColors {

    private DeleteListener listener;
    @BindView(R.id.delete)
    TextView mDelete;

    public EditPopup(Context context, DeleteListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_edit_popup, null);
        setContentView(contentView);
        ButterKnife.bind(this, contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popup_alpha_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.listener = listener;
    }

    /**
     * Reached through the debounced listener set up by the binding class; with a null listener the
     * tap does nothing.
     */
    @OnClick(R.id.delete)
    public void onDeleteClick() {
        if (listener != null) {
            listener.onDelete();
        }
    }

    public void showWithCount(View anchor, int allCount) {
        // Nothing is checked when edit mode opens, so delete starts disabled; deleteCountFormat
        // takes the checked count first, then the total, e.g. 0 and 12.
        mDelete.setEnabled(false);
        mDelete.setText(String.format(deleteCountFormat, 0, allCount));
        this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    // Overrides PopupWindow.update(int, int) to refresh the delete button label
    @Override
    public void update(int allCount, int checkedCount) {
        // The button is enabled only while at least one book is checked, so update(12, 3) enables
        // it and shows 3 with 12, while update(12, 0) disables it again.
        mDelete.setEnabled(checkedCount != 0);
        mDelete.setText(String.format(deleteCountFormat, checkedCount, allCount));
    }

    public interface DeleteListener {
        void onDelete();
    }
}

/*
 * Shows a bottom-anchored, screen-wide dialog with a text field prefilled with the old value, and
 * hands the edited text to a callback when the complete button is tapped. The static show method
 * keeps no state; the dialog, field and listener live only in the click handler's closure.
 */
package com.jalnerex.readtxt.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.util.ScreenUtil;

public class BoyiEditorDialog {

    public interface OnEditCompletedListener {
        void onCompleted(String change);
    }
    public static void show(Context context,  final String old, final OnEditCompletedListener onEditCompletedListener) {

        final View root = LayoutInflater.from(context).inflate(R.layout.layout_boyi_edit_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its window is customised because AlertDialog installs its own
        // content on first show, which would overwrite an earlier setContentView.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(root);
        window.setGravity(Gravity.BOTTOM);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the field raise the soft keyboard, and the next line
        // asks for it to appear at once.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is set to the full screen width so the sheet spans edge to edge.
        attributes.width = ScreenUtil.getScreenWidth(context);

        window.setAttributes(attributes);

        final EditText editText = (EditText) window.findViewById(R.id.editText);
        editText.setText(old);
        editText.setSelectAllOnFocus(true);

        window.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed: the dialog still closes and the text is discarded.
                if (onEditCompletedListener != null) {
                    String result = editText.getText().toString();
                    onEditCompletedListener.onCompleted(result);
                }
                dialog.dismiss();
            }
        });

    }

}

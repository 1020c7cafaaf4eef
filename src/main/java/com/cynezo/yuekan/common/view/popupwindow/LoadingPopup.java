/*
 * Shows a loading dialog that the user can't dismiss by touching outside it, fills its window with
 * the loading layout and an optional tip line, and returns it so the caller can later pass it to
 * dismissLoading. The back key still closes it through a key listener.
 */
package com.cynezo.yuekan.common.view.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.ThemeColors;

public class LoadingPopup implements ThemeColors {

    public static AlertDialog showLoading(Context context, String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // setCancelable(false) blocks outside touches and the default back cancel, but this
        // listener dismisses on back anyway, so back still closes the dialog while taps outside it
        // do nothing.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
        final Window window = dialog.getWindow();
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_loading_popup, null, false);
        // The custom layout is set only after show(), when the dialog's window content exists, so
        // it replaces the default AlertDialog content.
        window.setContentView(layout);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tipView = window.findViewById(R.id.tip);
        tipView.setText(tip);
        // A null or empty tip hides the text view entirely instead of leaving a blank line.
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        return dialog;
    }

    public static void dismissLoading(AlertDialog dialog) {
        // A null or already dismissed dialog is ignored, so calling this twice does nothing the
        // second time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

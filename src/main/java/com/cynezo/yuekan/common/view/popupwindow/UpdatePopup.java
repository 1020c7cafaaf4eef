/*
 * Drives an in-app update. A dialog shows the new version name and scrollable release notes.
 * Cancel writes false under the version name into the config preferences and closes. Update swaps
 * the buttons for a progress bar, downloads through DownloadUtil and, on success, launches the
 * package installer and reveals an install button that launches it again. Back closes the dialog
 * until the download starts, when the key listener is removed. installApk only acts if the package
 * file exists in the external cache directory.
 */
package com.cynezo.yuekan.common.view.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.DownloadUtil;
import com.cynezo.yuekan.common.util.SpUtil;

import java.io.File;
import java.util.Locale;

import okhttp3.Request;

public class UpdatePopup implements ThemeColors {
    public static void showUpdateDialog(Context context, String versionName, String versionDescription, String downloadUrl) {
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_normal_update_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // As in the loading dialog, outside touches cannot close this dialog, but the key listener
        // below still dismisses it on back.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(dialogLayout);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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

        // The views are looked up after setContentView, because only then is the custom layout
        // part of the dialog's window.
        final TextView vName = dialog.findViewById(R.id.versionName);
        final TextView vDescription = dialog.findViewById(R.id.versionDescription);
        final View buttonLayout = dialog.findViewById(R.id.buttonLayout);
        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        final View installButton = dialog.findViewById(R.id.install);

        vName.setText(String.format(Locale.getDefault(), "发现新版本v%s", versionName));
        // ScrollingMovementMethod lets long release notes scroll inside the text view.
        vDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        vDescription.setText(versionDescription);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves false under the version name itself as key in the app config before
                // closing.
                SpUtil.put(YueKan.getConfig(), versionName, false);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // the dialog can no longer be closed with back while downloading
                dialog.setOnKeyListener(null);
                // The dialog stays open through the download; only a failure closes it.
                DownloadUtil.download(downloadUrl, new DownloadUtil.DownloadCallback() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        // On failure the dialog closes and a failure toast appears; the download
                        // is not retried.
                        dialog.dismiss();
                        YueKan.toast(YueKan.FAIL, "网络罢工啦！！");
                    }

                    @Override
                    public void onSuccess(Object bean) {
                        // The installer opens at once, and the install button becomes visible so
                        // the user can open it again from the still open dialog.
                        installApk(context);
                        installButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgress(int total, int progress) {
                        // The max is reset on every progress call, so the bar shows progress
                        // against total; for example 512 of 2048 fills a quarter.
                        progressBar.setMax(total);
                        progressBar.setProgress(progress);
                    }
                });
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk(context);
            }
        });
    }

    /**
     * Opens the system package installer for the downloaded file, choosing the URI form by API
     * level.
     */
    private static void installApk(Context context) {
        File apkFile = new File(context.getExternalCacheDir(), "ZdVersionUpdate.apk");
        // If the file is missing, no intent is sent and nothing is reported.
        if (apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri;
            // Above API 23 a plain file URI cannot be handed to another app, so a FileProvider
            // content URI with authority package name plus ".fileprovider" is used and read
            // permission is granted; older versions use the file URI directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}

/*
 * A bottom popup has one button per share platform, hidden when YueKan's flag for it is off, plus
 * copy-link and cancel buttons. Taps go to clickListener. Platform buttons check that the app is
 * installed (and, for QQ and Qzone, the storage permission), then share() dismisses the popup,
 * stores the platform code in shareType and starts a ShareAction with shareListener as its
 * callback. Only a successful result calls Api.recordShare; errors and cancels just show a toast.
 * show() dims the activity, and the overridden dismiss() restores it.
 */
package com.cynezo.yuekan.common.view.popupwindow;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a link (a book, a comment list) to the platforms YueKan has turned on, or copies it. A
 * successful share is reported with the work id, the source type (1 work, 4 comment list) and the
 * platform (1 Sina, 2 WeChat, 3 Moments, 4 Qzone, 5 QQ). QQ needs storage permission: without it
 * the tap asks for it with request code 0, which the hosting screen answers.
 */
public class SharePopup extends PopupWindow {

    /**
     * Used for the window dimming, the install and permission checks, the clipboard and the
     * ShareAction itself.
     */
    private Activity activity;
    private int sourceType;
    private int wid;
    private UMWeb web;
    /** Platform of the share last started; read when its result comes. */
    private int shareType;

    public SharePopup(Activity activity, int sourceType, int wid, UMWeb web) {
        // The final true makes the popup focusable, so the back key and outside taps reach it and
        // close it.
        super(LayoutInflater.from(activity).inflate(R.layout.layout_share_popup, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.sourceType = sourceType;
        this.wid = wid;
        this.web = web;
        View v = getContentView();
        setup(v.findViewById(R.id.shareWechat), YueKan.WX_ENABLE);
        setup(v.findViewById(R.id.shareWechatCircle), YueKan.WX_ENABLE);
        setup(v.findViewById(R.id.shareQQ), YueKan.QQ_ENABLE);
        setup(v.findViewById(R.id.shareQzone), YueKan.QQ_ENABLE);
        setup(v.findViewById(R.id.shareSina), YueKan.SINA_ENABLE);
        setup(v.findViewById(R.id.shareLink), true);
        setup(v.findViewById(R.id.shareCancel), true);
        setOutsideTouchable(true);
        // A non-null background drawable is what lets setOutsideTouchable close the popup on an
        // outside tap on older platform versions. Here it is opaque white.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    private void setup(View view, boolean enabled) {
        view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Hidden buttons get the listener too, but a GONE view cannot be tapped.
        view.setOnClickListener(clickListener);
    }

    /** Dims the screen behind; dismiss() brings it back. */
    public void show(View parent) {
        DateFormatUtil.setBackgroundAlpha(activity, 0.5f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        DateFormatUtil.setBackgroundAlpha(activity, 1.0f);
        super.dismiss();
    }

    /**
     * This is a field initializer, so Java runs it right after the super constructor and before
     * the constructor body. clickListener is therefore already set when setup() hands it to the
     * buttons. Setting it later, by assignment, would pass null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.shareWechat || id == R.id.shareWechatCircle) {
                // Both WeChat buttons check for the WeChat app. The tapped id then picks code 2
                // with WEIXIN or code 3 with WEIXIN_CIRCLE.
                if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    share(id == R.id.shareWechat ? 2 : 3, id == R.id.shareWechat ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    YueKan.toast(YueKan.INFO, "您未安装微信！");
                }
            } else if (id == R.id.shareQQ || id == R.id.shareQzone) {
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    YueKan.toast(YueKan.INFO, "您未安装QQ！");
                } else if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is missing, this tap only asks for it: the popup stays
                    // open and no share starts.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    // Code 5 goes with QQ and code 4 with QZONE, matching the platform numbers the
                    // record call expects.
                    share(id == R.id.shareQQ ? 5 : 4, id == R.id.shareQQ ? SHARE_MEDIA.QQ : SHARE_MEDIA.QZONE);
                }
            } else if (id == R.id.shareSina) {
                // Sina is shared without an install check.
                share(1, SHARE_MEDIA.SINA);
            } else if (id == R.id.shareLink) {
                dismiss();
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    YueKan.toast(YueKan.SUCCESS, "复制失败！");
                } else {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, web.toUrl()));
                    YueKan.toast(YueKan.SUCCESS, "复制成功！");
                }
            } else {
                // The cancel button is the only other id wired to this listener, so this branch
                // just closes the popup.
                dismiss();
            }
        }
    };

    private void share(int type, SHARE_MEDIA platform) {
        dismiss();
        // shareType is kept in a field because the callback gets only the SHARE_MEDIA. It is set
        // before the share starts, and each new share overwrites it.
        shareType = type;
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            YueKan.toast(YueKan.SUCCESS, "分享成功");
            // Sends the work id, source type, stored platform code and shared URL. For example, a
            // Moments share of a work sends sourceType 1 and shareType 3.
            Api.recordShare(wid, sourceType, shareType, web.toUrl(), null);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            YueKan.toast(YueKan.FAIL, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            YueKan.toast(YueKan.INFO, "分享取消");
        }
    };
}

/*
 * Bottom popup menu for one comment that offers sharing the comment's web page, copying its link,
 * reporting it and, only for the comment's own author, deleting it. The constructor inflates the
 * layout, binds the views, hides share buttons whose YueKan enable flag is off, and builds a
 * single UMWeb object that every share path and the copy-link path reuse. show dims the activity
 * window and dismiss restores it, so every action closes the menu through dismiss. Each share
 * click stores a shareType code before starting the share, and the one shared listener reads that
 * code when it reports a successful share to Api.recordShare. Deletion calls the server and, on
 * success, posts the comment on EventBus and backs out of the activity.
 */
package com.cynezo.yuekan.work.view;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.work.CommentReportActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 评论菜单
 */
public class CommentDetailMenu extends PopupWindow implements ThemeColors {

    /**
     * Share buttons bound in the constructor; each stays visible only when its matching YueKan
     * enable flag is true.
     */
    @BindView(R.id.wechat)
    View mWeChat;
    @BindView(R.id.wechatCircle)
    View mWeChatCircle;
    @BindView(R.id.qq) View mQQ;
    @BindView(R.id.qzone) View mQzone;
    @BindView(R.id.sina) View mSina;
    /**
     * Visible only when the comment's userId equals the logged-in user's userId, so other users'
     * comments offer no delete.
     */
    @BindView(R.id.delete) View mDelete;

    /**
     * Host activity used for inflating, dimming, loading indicators, starting screens and running
     * the share actions.
     */
    private BaseActivity activity;
    private Comment comment;
    /**
     * Built once in the constructor; its URL is also what the copy-link action puts on the
     * clipboard and what recordShare receives.
     */
    private UMWeb shareWeb;

    public CommentDetailMenu(BaseActivity activity, Comment comment, Work work) {
        this.activity = activity;
        this.comment = comment;
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_comment_detail_menu, null, false);
        setContentView(v);
        // Binding has to run after the layout is inflated and before the visibility calls below,
        // since those fields are null until bound.
        ButterKnife.bind(this, v);
        mWeChat.setVisibility(YueKan.WX_ENABLE ? View.VISIBLE : View.GONE);
        mWeChatCircle.setVisibility(YueKan.WX_ENABLE ? View.VISIBLE : View.GONE);
        mQQ.setVisibility(YueKan.QQ_ENABLE ? View.VISIBLE : View.GONE);
        mQzone.setVisibility(YueKan.QQ_ENABLE ? View.VISIBLE : View.GONE);
        mSina.setVisibility(YueKan.SINA_ENABLE ? View.VISIBLE : View.GONE);
        mDelete.setVisibility(comment.userId == YueKan.getAppUser().userId ? View.VISIBLE : View.GONE);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popup_slide_alpha_bottom_style);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // The path appends the comment's workId and id as decimals to a fixed share host; for
        // example workId 12 and id 345 give ".../wid/12/cid/345".
        String link = "http://share.example"
                + String.format(Locale.getDefault(), "/sc/share/comment_info/wid/%d/cid/%d", comment.workId, comment.id);
        shareWeb = new UMWeb(link);
        // The title wraps the work title in book-title marks after a fixed label; the thumbnail is
        // loaded from work.cover and the description is the comment text.
        shareWeb.setTitle(String.format(Locale.getDefault(), "书评丨《%s》", work.title));
        shareWeb.setThumb(new UMImage(activity, work.cover));
        shareWeb.setDescription(comment.content);
    }

    public void show(View parent) {
        // Dims the activity window to 0.5 alpha while the menu is open; dismiss undoes it.
        DateFormatUtil.setBackgroundAlpha(activity, 0.5f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // Restores full alpha on every close path, including those the click handlers trigger,
        // before the PopupWindow itself closes.
        DateFormatUtil.setBackgroundAlpha(activity, 1.0f);
        super.dismiss();
    }

    /**
     * 举报
     */
    @OnClick(R.id.report)
    void onReportClick() {
        // Hands the work id and comment id to the report screen as the "wid" and "cid" extras.
        Intent intent =new Intent(activity, CommentReportActivity.class);
        intent.putExtra("wid", comment.workId);
        intent.putExtra("cid", comment.id);
        activity.startActivity(intent);
        dismiss();
    }

    /**
     * 删除
     */
    @OnClick(R.id.delete)
    void onDeleteClick() {
        // Closes the menu first so the window is undimmed before the loading indicator appears.
        dismiss();
        deleteComment();
    }

    /**
     * 微信/朋友圈
     */
    @OnClick({R.id.wechat, R.id.wechatCircle})
    void onWeChatClick(View view) {
        // Both buttons check installation against WEIXIN; when it is not installed only a toast is
        // shown and the menu stays open.
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            dismiss();
            // Stores 2 for the R.id.wechat button and 3 for the circle button; it has to be set
            // before share() so shareListener can report which one succeeded.
            shareType = view.getId() == R.id.wechat ? 2 : 3;
            new ShareAction(activity).setPlatform(view.getId() == R.id.wechat ?
                    SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(shareWeb)
                    .setCallback(shareListener).share();
        } else {
            YueKan.toast(YueKan.INFO, "您未安装微信！");
        }
    }

    /**
     * QQ/QQ空间
     */
    @OnClick({R.id.qq, R.id.qzone})
    void onQQClick(View view) {
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
            // Without storage write permission the permission is only requested (request code 0)
            // and the menu stays open; sharing needs another tap once it is granted.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                dismiss();
                // Stores 5 for the R.id.qq button and 4 for the qzone button.
                shareType = view.getId() == R.id.qq ? 5 : 4;
                new ShareAction(activity).setPlatform(view.getId() == R.id.qq ?
                        SHARE_MEDIA.QQ : SHARE_MEDIA.QZONE).withMedia(shareWeb)
                        .setCallback(shareListener).share();
            }
        } else {
            YueKan.toast(YueKan.INFO, "您未安装QQ！");
        }
    }

    /**
     * 新浪微博
     */
    @OnClick(R.id.sina)
    void onSinaClick() {
        // No install check precedes this share; it stores shareType 1.
        dismiss();
        shareType = 1;
        new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                .withMedia(shareWeb).setCallback(shareListener).share();
    }

    /**
     * 复制链接
     */
    @OnClick(R.id.link)
    void onLinkClick() {
        dismiss();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            YueKan.toast(YueKan.SUCCESS, "复制失败！");
        } else {
            // Copies the same URL that the share actions send, with no clip label.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, shareWeb.toUrl()));
            YueKan.toast(YueKan.SUCCESS, "复制成功！");
        }
    }

    /**分享类型*/
    private int shareType;

    /**
     * One listener serves every share action; each callback only shows a toast except onResult.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            YueKan.toast(YueKan.SUCCESS, "分享成功");
            // Reports the success with the stored shareType and the shared URL; the other
            // arguments are the fixed 0, 5 and null.
            Api.recordShare(0, 5, shareType, shareWeb.toUrl(), null);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            YueKan.toast(YueKan.FAIL, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            YueKan.toast(YueKan.INFO, "分享取消");
        }
    };

    /**删除评论*/
    private void deleteComment() {
        activity.showLoading("正在删除···");
        // Sends workId, comment id and the fixed 5; both callback paths hide the loading indicator
        // shown just above.
        Api.deleteComment(comment.workId, comment.id, 5, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                activity.hideLoading();
                String ServerNo = JsonUtil.getString(json, "ServerNo");
                // Only "SN000" counts as a server-level success; any other ServerNo goes to
                // Api.handleServerError.
                if ("SN000".equals(ServerNo)) {
                    JSONObject ResultData = JsonUtil.getJSONObject(json, "ResultData");
                    // Within a success, status 1 means the comment was deleted; any other status
                    // shows the server's msg.
                    if (JsonUtil.getInt(ResultData, "status") == 1) {
                        // Posts the deleted Comment as message.obj with what 10026 so subscribers
                        // can react, then leaves the current screen via onBackPressed.
                        Message message = Message.obtain();
                        message.what = 10026;
                        message.obj = comment;
                        EventBus.getDefault().post(message);
                        YueKan.toast(YueKan.SUCCESS, "删除成功");
                        activity.onBackPressed();
                    } else {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(ResultData, "msg"));
                    }
                } else {
                    Api.handleServerError(activity, ServerNo);
                }
            }

            @Override
            public void onFailure(String result) {
                // On network failure nothing is posted; the loader is hidden and a toast is shown.
                activity.hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }
}

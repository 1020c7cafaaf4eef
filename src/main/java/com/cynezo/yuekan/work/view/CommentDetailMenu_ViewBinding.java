/*
 * Wires the menu's layout to CommentDetailMenu: the constructor finds each required view in
 * source, stores the six share and delete views in the menu's fields, and attaches click listeners
 * that forward to the menu's handlers. The report and link views get listeners but no menu field.
 * The binding keeps its own reference to every clickable view so unbind can detach each listener
 * and clear the menu's fields. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.cynezo.yuekan.work.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

public class CommentDetailMenu_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and uses that to detect a repeated unbind.
     */
    private CommentDetailMenu target;

    /**
     * Kept per view so unbind can remove listeners even after the menu's fields are cleared.
     */
    private View viewWeChat;
    private View viewWeChatCircle;
    private View viewQQ;
    private View viewQzone;
    private View viewSina;
    private View viewDelete;
    private View viewReport;
    private View viewLink;

    @UiThread
    public CommentDetailMenu_ViewBinding(final CommentDetailMenu target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description when the id is absent from source, so the
        // layout must contain every id looked up here.
        view = Utils.findRequiredView(source, R.id.wechat, "field 'mWeChat' and method 'onWeChatClick'");
        target.mWeChat = view;
        viewWeChat = view;
        // ButterKnife's debouncing listener filters rapid repeat clicks, so a quick double tap
        // does not start two actions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Both WeChat buttons call the same handler with the clicked view, which it tells
                // apart by id.
                target.onWeChatClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wechatCircle, "field 'mWeChatCircle' and method 'onWeChatClick'");
        target.mWeChatCircle = view;
        viewWeChatCircle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWeChatClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.qq, "field 'mQQ' and method 'onQQClick'");
        target.mQQ = view;
        viewQQ = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The QQ and qzone buttons likewise share onQQClick and are told apart by view id.
                target.onQQClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.qzone, "field 'mQzone' and method 'onQQClick'");
        target.mQzone = view;
        viewQzone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQQClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sina, "field 'mSina' and method 'onSinaClick'");
        target.mSina = view;
        viewSina = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSinaClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.delete, "field 'mDelete' and method 'onDeleteClick'");
        target.mDelete = view;
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteClick();
            }
        });
        // Report and link are needed only for their clicks, so no menu field receives these views.
        view = Utils.findRequiredView(source, R.id.report, "method 'onReportClick'");
        viewReport = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReportClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.link, "method 'onLinkClick'");
        viewLink = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLinkClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentDetailMenu target = this.target;
        // Guards against a second unbind, which would otherwise dereference already-cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWeChat = null;
        target.mWeChatCircle = null;
        target.mQQ = null;
        target.mQzone = null;
        target.mSina = null;
        target.mDelete = null;

        // Listeners come off through the stored references, since the menu's fields were just
        // nulled and report and link never had fields.
        viewWeChat.setOnClickListener(null);
        viewWeChat = null;
        viewWeChatCircle.setOnClickListener(null);
        viewWeChatCircle = null;
        viewQQ.setOnClickListener(null);
        viewQQ = null;
        viewQzone.setOnClickListener(null);
        viewQzone = null;
        viewSina.setOnClickListener(null);
        viewSina = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewReport.setOnClickListener(null);
        viewReport = null;
        viewLink.setOnClickListener(null);
        viewLink = null;
    }
}

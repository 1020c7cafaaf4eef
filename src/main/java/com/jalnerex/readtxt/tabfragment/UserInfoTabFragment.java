/*
 * Shows the user page: a profile header, a recharge button, a short menu list and a native ad
 * slot. initView fills the header from MyApplication's user info when Const.LOGINSTATUS is set and
 * the user id is non-zero; otherwise the login prompt stays. setUserInfo lets other code refresh
 * the header later through the static instance. While the tab is visible, a Timer posts
 * MSG_SHOW_NATIVE to the handler to reload the ad, and hiding the tab or destroying the fragment
 * cancels it.
 */
package com.jalnerex.readtxt.tabfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.activity.AboutActivity;
import com.jalnerex.readtxt.activity.FeedBackActivity;
import com.jalnerex.readtxt.activity.LoginActivity;
import com.jalnerex.readtxt.activity.ModifyUserInfoActivity;
import com.jalnerex.readtxt.activity.RechargeActivity;
import com.jalnerex.readtxt.adapter.UserInfoAdapter;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.myview.MyListView;
import com.jalnerex.readtxt.myview.RoundImageView;
import com.jalnerex.readtxt.user.UserInfo;
import com.jalnerex.readtxt.util.ChannelTools;
import com.jalnerex.readtxt.util.GlideUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: UserInfoTabFragment
 * @Description: 用户信息页面
 */
public class UserInfoTabFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set on each onCreateView, so it refers to the most recently created view hierarchy;
     * setUserInfo is reached through it.
     */
    public static UserInfoTabFragment instance;
    private static final int MSG_SHOW_NATIVE = 1;
    private RoundImageView headIcon;
    private TextView userName, userId, goLogin;
    private UserInfo userInfo;
    private Timer timer;
    private ViewGroup nativeContainer;
    private MyListView listview;
    /**
     * Timer tasks run on a background thread, so the ad call is posted here to run on the thread
     * that created the handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mes) {
            super.handleMessage(mes);
            switch (mes.what) {
                case MSG_SHOW_NATIVE:
                    ChannelTools.showNative(getActivity(), nativeContainer, "5");
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View hostView = inflater.inflate(R.layout.fragment_userinfo, null);
        initView(hostView);
        instance = this;
        return hostView;
    }

    /**
     * @Description: 加载view
     */
    private void initView(View view) {
        nativeContainer = (ViewGroup) view.findViewById(R.id.userinfo_nativeContainer);
        // The ad is shown once here; later reloads come only from updataAD while the tab is
        // visible.
        ChannelTools.showNative(getActivity(), nativeContainer, "5");
        listview = (MyListView) view.findViewById(R.id.fragment_userinfo_lv);
        listview.setAdapter(new UserInfoAdapter(getContext()));
        listview.setOnItemClickListener(this);
        view.findViewById(R.id.gorecharge).setOnClickListener(this);
        goLogin = (TextView) view.findViewById(R.id.userinfo_go_login);
        goLogin.setOnClickListener(this);
        userName = (TextView) view.findViewById(R.id.userinfo_username);
        userId = (TextView) view.findViewById(R.id.userinfo_userid);
        headIcon = (RoundImageView) view.findViewById(R.id.fragment_userinfo_header_icon);
        userName.setOnClickListener(this);
        userId.setOnClickListener(this);
        headIcon.setOnClickListener(this);
        // 已经登录了
        if (Const.LOGINSTATUS) {
            userInfo = MyApplication.getUserInfo();
            // A zero user id counts as logged out even when LOGINSTATUS is set, so the login
            // prompt stays visible.
            if (userInfo.userid != 0) {
                goLogin.setVisibility(View.GONE);
                userName.setVisibility(View.VISIBLE);
                userId.setVisibility(View.VISIBLE);
                userName.setText(userInfo.name);
                userId.setText("用户ID:" + userInfo.userid);
                GlideUtil.load(getContext(), userInfo.iconurl, R.drawable.head, headIcon);
            }
        }
    }

    /**
     * 更新广告
     */
    private void updataAD() {
        // A new Timer is started on each visible hint, in place of any still running. The first
        // refresh comes after 3000 ms, then one every updateInADInterval seconds.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_SHOW_NATIVE);
            }
        }, 3000, Const.updateInADInterval * 1000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible starts or restarts the ad timer, hidden cancels it.
        if (isVisibleToUser)
            updataAD();
        else {
            if (timer != null)
                timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed while visible, the tab never hears the hint go false.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Shows the given user regardless of the login state and swaps the login prompt for name and
     * id. It touches the views, so onCreateView must have run and the call must come on the main
     * thread.
     */
    public void setUserInfo(UserInfo info) {
        goLogin.setVisibility(View.GONE);
        userName.setVisibility(View.VISIBLE);
        userId.setVisibility(View.VISIBLE);
        userName.setText(info.name);
        userId.setText("用户ID:" + info.userid);
        GlideUtil.load(getContext(), info.iconurl, R.drawable.head, headIcon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon, id and name all open the profile editor, even while the login prompt is
            // still shown.
            case R.id.fragment_userinfo_header_icon:
            case R.id.userinfo_userid:
            case R.id.userinfo_username:
                startActivity(new Intent(getActivity(), ModifyUserInfoActivity.class));
                break;
            case R.id.gorecharge:
                startActivity(new Intent(getContext(), RechargeActivity.class));
                break;
            case R.id.userinfo_go_login:
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the row order of UserInfoAdapter; any position above 2 does nothing.
        switch (position) {
            case 0:
                // 分享
                showShare();
                break;
            case 1:// 意见反馈
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case 2:// 关于我们
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 弹出框分享
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));
        String shareurl = "http://m.share.example/share/novel";
        oks.setTitleUrl(shareurl);
        oks.setText("热搜小说，全部免费！知否知否，古董局中局，永夜君王，斗罗大陆，大江大河，如懿传，将夜，盗墓笔记，圣墟，元尊，斗破苍穹，带着仓库到大明……");
        // The image name is the share link's last path segment, slash included, plus ".png"; for a
        // link ending in "/novel" that appends "/novel.png" to the icon base.
        String IMG_URL = "http://img.share.example/icon/" + shareurl.substring(shareurl.lastIndexOf("/")) + ".png";
        oks.setImageUrl(IMG_URL);
        // The same link serves as the title link, content link and site link.
        oks.setUrl(shareurl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        oks.show(getActivity());
    }

}

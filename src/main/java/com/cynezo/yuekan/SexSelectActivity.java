/*
 * Lets a new user choose a sex or skip the choice. Each of the three click handlers saves a code
 * through saveSexAndEnter and then replaces this screen with HomeActivity. The back key is
 * swallowed so that a choice has to be made.
 */
package com.cynezo.yuekan;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.home.HomeActivity;

/**
 * 新用户选择性别页面
 */
public class SexSelectActivity extends BaseActivity {

    @Override
    protected void initView() {

        titleBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        setContentView(R.layout.activity_sex_select);
        // Binding runs after setContentView so the jump, boy and girl views exist when the click
        // handlers are attached.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.jump)
    void onJumpClick(){
        saveSexAndEnter(0);
    }

    @OnClick(R.id.boy)
    void onBoyClick(){
        saveSexAndEnter(1);
    }

    @OnClick(R.id.girl)
    void onGirlClick(){
        saveSexAndEnter(2);
    }

    // 保存性别（0 跳过，1 男，2 女）并进入首页
    private void saveSexAndEnter(int sex){
        // The value is stored under the key "sex" in YueKan.getConfig() through SpUtil before
        // HomeActivity starts.
        SpUtil.put(YueKan.getConfig(), "sex", sex);
        startActivity(new Intent(context, HomeActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}

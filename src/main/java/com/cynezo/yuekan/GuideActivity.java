/*
 * Shows a first-run guide as a full-screen ViewPager of four stretched images with a depth page
 * transform. initView builds the pager and initData fills it with GuidePagerAdapter. Only the last
 * page adds two buttons over its image. Both buttons open SexSelectActivity and finish this
 * screen, and the login button first posts a Message on the default EventBus. The back key is
 * swallowed, so the guide can only be left through those buttons.
 */
package com.cynezo.yuekan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.util.ScreenUtil;
import com.cynezo.yuekan.common.view.textview.MagnetTextView;
import com.cynezo.yuekan.common.viewpager.DepthPageTransformer;

import org.greenrobot.eventbus.EventBus;

/**
 * 新用户引导页面
 */
public class GuideActivity extends BaseActivity {

    // 引导页面图片
    final int[] guideImages = {
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3,
            R.drawable.guide4
    };
    /**
     * Created in initView and read by initData, so initView has to run first or setAdapter would
     * be called on null.
     */
    private ViewPager pager;

    @Override
    protected void initView() {
        ScreenUtil.setupWindow(this);
        ScreenUtil.setupSystemUi(this);
        titleBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        pager = new ViewPager(context);
        // Turns off the overscroll effect when dragging past the first or last page.
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing false keeps the normal drawing order of pages while DepthPageTransformer
        // animates them during a swipe.
        pager.setPageTransformer(false, new DepthPageTransformer());
        setContentView(pager);
    }

    @Override
    protected void initData() {
        pager.setAdapter(new GuidePagerAdapter());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses return false and never reach super.onKeyDown, so the default back
        // handling is not started from here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 发送广播
            Message message = Message.obtain();
            // Subscribers to Message on the default EventBus pick this event out by its what value
            // 10033.
            message.what = 10033;
            EventBus.getDefault().post(message);
            // 去性别选择界面
            Intent intent = new Intent(context, SexSelectActivity.class);
            startActivity(intent);
            finish();
        }
    };

    View.OnClickListener experienceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 去性别选择界面
            Intent intent = new Intent(context, SexSelectActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Builds each page on demand. instantiateItem returns the added view itself as the page key,
     * which isViewFromObject compares by identity and destroyItem removes.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per entry in guideImages, so adding an entry adds a page and moves the
            // buttons to the new last page.
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            // FIT_XY stretches each image to the page size, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(guideImages[position]);
            Object result;
            // True only for position 3 (length 4 minus 1), so only the last page gets the buttons
            // and the wrapping FrameLayout.
            if(position == guideImages.length - 1){
                // 最后一页
                int buttonWidth = DensityUtil.toPx(context, 275);
                int buttonHeight = DensityUtil.toPx(context, 40);
                // 登录按钮
                TextView loginTextView = new MagnetTextView(context);
                loginTextView.setGravity(Gravity.CENTER);
                loginTextView.setText("登录");
                loginTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                loginTextView.setTextColor(Color.WHITE);
                loginTextView.setBackgroundResource(R.drawable.shape_themecolor_corner_20dp);
                FrameLayout.LayoutParams loginParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
                loginParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                // Both buttons are bottom-aligned and 40 high after DensityUtil.toPx. The
                // experience button spans 40 to 80 above the bottom and the login button 90 to
                // 130, which leaves a gap of 10.
                loginParams.bottomMargin = DensityUtil.toPx(context, 90);
                loginTextView.setLayoutParams(loginParams);
                loginTextView.setOnClickListener(loginClickListener);
                // 立刻体验按钮
                TextView experienceTextView = new MagnetTextView(context);
                experienceTextView.setGravity(Gravity.CENTER);
                experienceTextView.setText("立即体验");
                experienceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                experienceTextView.setTextColor(ThemeColors.themeColor);
                experienceTextView.setBackgroundResource(R.drawable.shape_transparent_corner_20dp_themecolor_border);
                FrameLayout.LayoutParams experienceParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
                experienceParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                experienceParams.bottomMargin = DensityUtil.toPx(context, 40);
                experienceTextView.setLayoutParams(experienceParams);
                experienceTextView.setOnClickListener(experienceClickListener);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                FrameLayout frameLayout = new FrameLayout(context);
                // The image is added first so it is drawn underneath, and the two buttons added
                // after it draw on top.
                frameLayout.addView(imageView);
                frameLayout.addView(loginTextView);
                frameLayout.addView(experienceTextView);
                // On the last page the frame, not the image, is the page key, so destroyItem
                // removes the whole frame together with its buttons.
                result = frameLayout;
                container.addView(frameLayout);
            }else{
                result = imageView;
                container.addView(imageView);
            }
            return result;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes exactly the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}

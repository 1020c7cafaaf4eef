/*
 * Rolls through a chapter's comments in a strip, showing each commenter's avatar and text in turn,
 * at most ten of them. setMessages starts a cycle, and a main-looper Handler then alternates two
 * messages. MSG_START_ROLL plays the exit animation and schedules MSG_NEXT 500 ms later. MSG_NEXT
 * advances to the next comment, slides it in and schedules MSG_START_ROLL 3000 ms later. When the
 * list or the limit runs out, the view hides itself.
 */
package com.cynezo.yuekan.read.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.util.ImageLoader;

import java.util.List;

/**
 * 滚动显示章节留言。
 */

public class MessageRollView extends LinearLayout implements ThemeColors {
    private static final int MSG_START_ROLL = 0;
    private static final int MSG_NEXT = 1;

    private ImageView headImage;
    private TextView contentView;
    private List<Comment> messages;
    private TranslateAnimation inAnimation;
    private TranslateAnimation outAnimation;
    private int index;
    /**
     * True while a cycle has messages pending; stop and setMessages use it to decide whether to
     * cancel them.
     */
    private boolean rolling;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_ROLL) {
                startAnimation(outAnimation);
                handler.sendEmptyMessageDelayed(MSG_NEXT, 500);
            } else if (msg.what == MSG_NEXT) {
                index++;
                // The cap of ten means indices 0 through 9 are shown; with 3 comments the cycle
                // shows 0, 1 and 2, then hides on the MSG_NEXT that raises index to 3.
                if (index < messages.size() && index < 10) {
                    showCurrent();
                    startAnimation(inAnimation);
                    handler.sendEmptyMessageDelayed(MSG_START_ROLL, 3000);
                } else {
                    rolling = false;
                    hide();
                }
            }
        }
    };

    public MessageRollView(Context context) {
        this(context, null);
    }

    public MessageRollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.shape_black_7_corner_20dp);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_roll_message, this, true);
        headImage = findViewById(R.id.head);
        contentView = findViewById(R.id.content);

        // Slides in from one view width to the left. fillAfter keeps the end position, which is
        // why hide clears the animation before hiding.
        inAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(300);
        inAnimation.setFillAfter(true);

        // Moves up by twice the view's own height, sliding the text out of the strip.
        outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -2);
        outAnimation.setDuration(300);
        outAnimation.setFillAfter(true);
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    public void stop() {
        if (rolling) {
            rolling = false;
            handler.removeCallbacksAndMessages(null);
        }
        hide();
    }

    /**
     * 显示章节留言
     */
    public void setMessages(List<Comment> comments) {
        if (rolling) {
            rolling = false;
            handler.removeCallbacksAndMessages(null);
            hide();
        }

        // A null or empty list only ends any running cycle and does not show the view. A non-empty
        // list is kept by reference, not copied.
        if (comments != null && comments.size() > 0) {
            messages = comments;
            start();
        }
    }

    private void start() {
        rolling = true;
        index = 0;
        showCurrent();
        setVisibility(VISIBLE);
        startAnimation(inAnimation);
        // Each comment stays 3000 ms before the exit animation, then 500 ms pass before the next
        // one, about 3.5 s per comment.
        handler.sendEmptyMessageDelayed(MSG_START_ROLL, 3000);
    }

    private void showCurrent() {
        final Comment comment = messages.get(index);
        ImageLoader.load(getContext(), comment.avatar, R.drawable.default_user_logo, headImage);
        contentView.setText(comment.content);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending messages are dropped so the Handler does not keep running against a detached
        // view.
        handler.removeCallbacksAndMessages(null);
    }
}

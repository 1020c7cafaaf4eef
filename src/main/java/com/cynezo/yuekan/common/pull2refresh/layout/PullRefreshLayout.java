/*
 * Moves every child by one shared vertical offset, so the header laid out above the content and
 * the footer laid out below it slide into view as the user drags. A touch goes through
 * onInterceptTouchEvent and onTouchEvent to checkDragStart, which picks a direction only when the
 * content cannot scroll further that way. Moves set the offset to half the finger distance. A
 * release either opens to the span height and fires the listener, or animates back to zero. A new
 * drag cannot start while refreshing or loadingMore is set. animateTo keeps a single ValueAnimator
 * and cancels the previous one.
 */
package com.cynezo.yuekan.common.pull2refresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a BaseHeaderView, a BaseFooterView (both optional, in any child order) and one content
 * view. Pulling the content down past the header's span height and releasing starts a refresh
 * (the header's RefreshListener); pulling it up past the footer's span starts loading more (the
 * footer's LoadListener). The caller ends them with stopRefresh() and loadMoreComplete().
 */
public class PullRefreshLayout extends FrameLayout {

    /**
     * The offset grows by half the finger travel: a 200px drag moves the content 100px.
     */
    private static final float DAMPING = 0.5f;
    /**
     * Length in milliseconds of every open and close animation.
     */
    private static final long ANIM_DURATION = 250;

    /**
     * Pulling also needs a matching child, because canPullDown and canPullUp test getHeader() and
     * getFooter() too.
     */
    private boolean hasHeader = true;
    private boolean hasFooter = true;
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Minimum travel in pixels before a move counts as a pull; it comes from the platform's touch
     * slop for this context.
     */
    private final int touchSlop;
    /**
     * Set at ACTION_DOWN, then reset to the y where the drag was recognised, so the offset counts
     * from there and does not jump by the slop.
     */
    private float downY;
    /** 1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
    private int dragDirection;
    /** How far the content is moved: positive shows the header, negative the footer. */
    private float offset;
    /**
     * The only running animation; each animateTo cancels it before starting another.
     */
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Opens the header and refreshes as if the user had pulled. */
    public void startRefresh() {
        BaseHeaderView header = getHeader();
        // Ignored while either operation is running, or when there is no header to open.
        if (refreshing || loadingMore || !hasHeader || header == null) return;
        beginRefresh(header);
    }

    /** Ends a refresh: shows the done state and closes the header. */
    public void stopRefresh() {
        // Does nothing unless a refresh is running, so a second call changes nothing.
        if (!refreshing) return;
        refreshing = false;
        BaseHeaderView header = getHeader();
        if (header != null) header.showRefreshStatus(4);
        // refreshing is already false, so when this close finishes at zero, onAnimationEnd resets
        // both views to state 1.
        animateTo(0);
    }

    /** Ends loading more: shows the done state and closes the footer. */
    public void loadMoreComplete() {
        if (!loadingMore) return;
        loadingMore = false;
        BaseFooterView footer = getFooter();
        if (footer != null) footer.showLoadStatus(4);
        animateTo(0);
    }

    private void beginRefresh(BaseHeaderView header) {
        // The flag is set before the listener runs. A listener that calls stopRefresh
        // synchronously therefore ends the refresh at once, and its animateTo(0) cancels the
        // opening animation.
        refreshing = true;
        header.showRefreshStatus(3);
        animateTo(header.getSpanHeight());
        if (header.refreshListener != null) {
            header.refreshListener.onRefresh(header);
        }
    }

    private void beginLoad(BaseFooterView footer) {
        loadingMore = true;
        footer.showLoadStatus(3);
        // Negative, because the footer shows when the content moves up.
        animateTo(-footer.getSpanHeight());
        if (footer.loadListener != null) {
            footer.loadListener.onLoad(footer);
        }
    }

    /**
     * Searched on every call rather than cached, so a header added later is still found; the first
     * match wins.
     */
    private BaseHeaderView getHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseHeaderView) return (BaseHeaderView) getChildAt(i);
        }
        return null;
    }

    private BaseFooterView getFooter() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseFooterView) return (BaseFooterView) getChildAt(i);
        }
        return null;
    }

    /**
     * The first child that is neither a header nor a footer counts as the content.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof BaseHeaderView) && !(child instanceof BaseFooterView)) return child;
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout lays the children out first; the lines below then override their positions.
        super.onLayout(changed, left, top, right, bottom);
        // The header sits just above the content and the footer just below; both come into view
        // as the offset moves everything.
        int width = right - left;
        int height = bottom - top;
        View header = getHeader();
        // The header sits in the band from minus its height to zero, out of view until the offset
        // is positive. A 60px header is fully shown at offset 60.
        if (header != null) header.layout(0, -header.getMeasuredHeight(), width, 0);
        View footer = getFooter();
        if (footer != null) footer.layout(0, height, width, height + footer.getMeasuredHeight());
        View content = getContent();
        // The content fills the whole box, whatever its own layout params say.
        if (content != null) content.layout(0, 0, width, height);
        // Gives any child added since the last offset change the current translation too.
        applyOffset();
    }

    private void setOffset(float offset) {
        this.offset = offset;
        applyOffset();
    }

    private void applyOffset() {
        // The content, header and footer all move together, so the header stays attached to the
        // content's top edge.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        // Starts from the current offset, so an interrupted animation or a released drag continues
        // without a jump.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation also reaches this method, so the reset runs only when the
                // view is fully closed with nothing running.
                if (offset == 0 && !refreshing && !loadingMore) {
                    // Closed: the next pull starts from the first state again.
                    BaseHeaderView header = getHeader();
                    if (header != null) header.showRefreshStatus(1);
                    BaseFooterView footer = getFooter();
                    if (footer != null) footer.showLoadStatus(1);
                }
            }
        });
        animator.start();
    }

    private boolean canPullDown() {
        View content = getContent();
        // canScrollVertically(-1) is false when the content is already at its top.
        return hasHeader && getHeader() != null && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = getContent();
        return hasFooter && getFooter() != null && content != null && !content.canScrollVertically(1);
    }

    /** Starts a drag once the finger has moved past the touch slop in a direction that can pull. */
    private boolean checkDragStart(float y) {
        // Once a direction is chosen, it holds for the rest of the gesture.
        if (dragDirection != 0) return true;
        if (refreshing || loadingMore) return false;
        float dy = y - downY;
        // Moves within the slop stay with the child, so taps and small jitters are not taken as
        // pulls.
        if (Math.abs(dy) <= touchSlop) return false;
        if (dy > 0 && canPullDown()) {
            dragDirection = 1;
            getHeader().showRefreshStatus(1);
        } else if (dy < 0 && canPullUp()) {
            dragDirection = -1;
            getFooter().showLoadStatus(1);
        } else {
            return false;
        }
        // Later offsets are measured from here, so the first pulled pixel starts at zero instead
        // of at the slop distance.
        downY = y;
        // Stops a closing animation so the finger takes over from the current offset.
        if (animator != null) animator.cancel();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on a move steals the gesture from the child once a pull starts. The child
        // then gets ACTION_CANCEL, and later events come to onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow it here.
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!checkDragStart(ev.getY())) return true;
                // Measured from the drag-start y: a finger 120px below it gives an offset of 60.
                float pulled = (ev.getY() - downY) * DAMPING;
                if (dragDirection > 0) {
                    BaseHeaderView header = getHeader();
                    // Clamped, so pushing back past the start closes the header rather than
                    // showing the footer.
                    setOffset(Math.max(0, pulled));
                    // State 2 tells the user that releasing now will refresh.
                    header.showRefreshStatus(offset >= header.getSpanHeight() ? 2 : 1);
                } else {
                    BaseFooterView footer = getFooter();
                    setOffset(Math.min(0, pulled));
                    footer.showLoadStatus(-offset >= footer.getSpanHeight() ? 2 : 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The direction is copied before the reset, because this branch still needs it.
                int direction = dragDirection;
                dragDirection = 0;
                BaseHeaderView header = getHeader();
                BaseFooterView footer = getFooter();
                // With a span of 60, a release at offset 70 starts a refresh and animates back to
                // 60; a release at 40 closes.
                if (direction > 0 && offset > 0 && offset >= header.getSpanHeight()) {
                    beginRefresh(header);
                } else if (direction < 0 && offset < 0 && -offset >= footer.getSpanHeight()) {
                    beginLoad(footer);
                } else if (direction != 0) {
                    animateTo(0);
                }
                return true;
        }
        // Other actions get the default FrameLayout handling.
        return super.onTouchEvent(ev);
    }
}

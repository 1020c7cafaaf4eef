package com.cynezo.yuekan.read.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.read.model.Page;
import com.cynezo.yuekan.read.style.FlipDirection;
import com.cynezo.yuekan.read.style.PageStatus;

import java.util.List;

/**
 * 阅读视图: shows the current page of a ReadController and turns pages with the flip mode of
 * ReadConfig. The controller is made once the view's size is known (the layout needs it), and
 * OnSizeChangedListener is told then, the first time. Taps on the areas the controller draws go to
 * OnPageClickListener; elsewhere the left, middle and right thirds mean previous page, settings
 * and next page. A swipe turns the page with the finger.
 */
public class ReadView extends View {
    private static final long FLIP_DURATION = 300;

    ReadController controller;
    private Work work;
    private List<Chapter> chapters;
    private boolean autoBuy;
    private int commentNum;

    private OnSizeChangedListener onSizeChangedListener;
    private OnPageClickListener onPageClickListener;
    private OnFinishListener onFinishListener;
    private OnFlipListener onFlipListener;
    private ReadViewPager.OnFlipListener flipWatcher;

    /**
     * Set while a flip is shown: the page now shown and the page it turns to, drawn once at the
     * start. flipProgress runs from 0 (current page) to 1 (target page).
     */
    private FlipDirection flipDirection;
    private float flipProgress;
    private Bitmap currentBitmap;
    private Bitmap targetBitmap;
    private ValueAnimator flipAnimator;

    private float downX;
    private boolean dragging;
    private final int touchSlop;
    private final int shadowWidth;
    private final Paint shadowPaint = new Paint();
    private final Paint backPaint = new Paint();

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shadowWidth = DensityUtil.toPx(context, 20);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        }
        if (flipAnimator != null) {
            flipAnimator.end();
        }
        boolean first = controller == null;
        if (isOpen()) {
            // A new page size lays the book out again, from the page now shown.
            work.readChapterOrder = controller.getChapterIndex();
            work.readChapterPos = controller.getPageOffset();
        }
        controller = new ReadController(this, w, h);
        controller.setAutoPay(autoBuy);
        controller.setTipCount(commentNum);
        controller.setPageListener(flipWatcher);
        if (work != null) {
            controller.open(work, chapters);
        }
        if (first && onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged();
        }
    }

    private boolean isOpen() {
        return controller != null && work != null;
    }

    public void open(Work work, List<Chapter> chapters) {
        this.work = work;
        this.chapters = chapters;
        if (controller != null) {
            controller.open(work, chapters);
        }
    }

    public void setFlipWatcher(ReadViewPager.OnFlipListener flipWatcher) {
        this.flipWatcher = flipWatcher;
        if (controller != null) {
            controller.setPageListener(flipWatcher);
        }
    }

    public int getCurrentChapterOrder() {
        return isOpen() ? controller.getChapterIndex() : 0;
    }

    public int getCurrentChapterId() {
        return isOpen() ? controller.getChapterId() : 0;
    }

    /**
     * The text offset where the current page starts, the position to save and restore.
     */
    public int getCurrentChapterPos() {
        return isOpen() ? controller.getPageOffset() : 0;
    }

    public Page getCurrentPage() {
        return isOpen() ? controller.getCurrentPage() : null;
    }

    public PageStatus getCurrentPageStatus() {
        return isOpen() ? controller.getPageStatus() : PageStatus.LOADING;
    }

    /**
     * Kept also before the controller exists; the controller gets it when it is made.
     */
    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
        if (controller != null) {
            controller.setAutoPay(autoBuy);
        }
    }

    public boolean isAutoBuy() {
        return controller != null ? controller.getAutoPay() : autoBuy;
    }

    /**
     * Lays the pages out again after a change of text size, line spacing or auto-buy.
     */
    public void relayout() {
        if (isOpen()) {
            controller.reloadPage();
        }
    }

    /**
     * Draws again after a change of colours, night mode or the comment bubble.
     */
    public void redraw() {
        invalidate();
    }

    /**
     * Opens the work again at its saved chapter and position (a bookmark jump).
     */
    public void reload() {
        if (isOpen()) {
            controller.refreshChapter();
        }
    }

    public void jumpToChapter(int order) {
        if (isOpen()) {
            controller.jumpToChapter(order);
        }
    }

    public void jumpToPage(int index) {
        if (isOpen()) {
            controller.setPageIndex(index);
        }
    }

    public void nextPage() {
        flip(FlipDirection.NEXT);
    }

    public void prevPage() {
        flip(FlipDirection.PREVIOUS);
    }

    public void setChapterCommentNum(int num) {
        commentNum = num;
        if (controller != null) {
            controller.setTipCount(num);
        }
    }

    public void onCommentAdded() {
        commentNum++;
        if (controller != null) {
            controller.addTip();
        }
        invalidate();
    }

    /**
     * The result comes back as EventBus message 10018 (bought) or 10019 (failed).
     */
    public void buyChapter(Chapter chapter) {
        if (isOpen()) {
            controller.purchaseChapter(chapter);
        }
    }

    /**
     * Called by the controller, also from network callbacks.
     */
    void refresh() {
        postInvalidate();
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    private void flip(FlipDirection direction) {
        if (flipAnimator != null) {
            flipAnimator.end();
        }
        if (startFlip(direction)) {
            animateFlip(true);
        }
    }

    /**
     * Draws the current and the target page for a flip. At the end of the book there is no target:
     * NEXT then tells OnFinishListener and PREVIOUS does nothing.
     */
    private boolean startFlip(FlipDirection direction) {
        if (!isOpen()) {
            return false;
        }
        if (currentBitmap == null || currentBitmap.getWidth() != getWidth()
                || currentBitmap.getHeight() != getHeight()) {
            currentBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            targetBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (!controller.drawFlip(new Canvas(targetBitmap), direction)) {
            if (direction == FlipDirection.NEXT && onFinishListener != null) {
                onFinishListener.onFinish();
            }
            return false;
        }
        // Drawn last, so the tap areas the controller keeps are the current page's.
        controller.draw(new Canvas(currentBitmap));
        flipDirection = direction;
        flipProgress = 0;
        return true;
    }

    private void animateFlip(final boolean complete) {
        float end = complete ? 1 : 0;
        flipAnimator = ValueAnimator.ofFloat(flipProgress, end);
        flipAnimator.setDuration((long) (FLIP_DURATION * Math.abs(end - flipProgress)));
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flipProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endFlip(complete);
            }
        });
        flipAnimator.start();
    }

    /**
     * A completed flip tells the controller, which then moves to the target page.
     */
    private void endFlip(boolean complete) {
        FlipDirection direction = flipDirection;
        flipDirection = null;
        flipAnimator = null;
        if (complete && direction != null && onFlipListener != null) {
            onFlipListener.onFlip(direction);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (flipAnimator != null) {
            flipAnimator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isOpen()) {
            canvas.drawColor(ReadConfig.background.getBackgroundColor());
            return;
        }
        if (flipDirection == null) {
            controller.draw(canvas);
            return;
        }
        int w = getWidth();
        boolean next = flipDirection == FlipDirection.NEXT;
        switch (ReadConfig.flipMode) {
            case TRANSLATION:
                // Both pages slide together.
                float shift = (next ? -flipProgress : flipProgress) * w;
                canvas.drawBitmap(currentBitmap, shift, 0, null);
                canvas.drawBitmap(targetBitmap, shift + (next ? w : -w), 0, null);
                break;
            case COVER:
                // The upper page slides over the lower one: the current page off to the left, or
                // the previous page in from the left.
                float x = next ? -flipProgress * w : (flipProgress - 1) * w;
                canvas.drawBitmap(next ? targetBitmap : currentBitmap, 0, 0, null);
                canvas.drawBitmap(next ? currentBitmap : targetBitmap, x, 0, null);
                drawShadow(canvas, x + w, true);
                break;
            default:
                // LIKE_BOOK: the upper page folds over from its right edge. PREVIOUS is the same
                // fold played back on the previous page.
                drawFold(canvas, next ? currentBitmap : targetBitmap, next ? targetBitmap : currentBitmap,
                        next ? flipProgress : 1 - flipProgress);
                break;
        }
    }

    /**
     * The right edge of the upper page is pulled to x = w - 2 * w * fold, so the fold line lies
     * at w * (1 - fold): left of it the page lies flat, right of it shows the lower page, and the
     * folded part shows its back, mirrored, between the edge and the fold.
     */
    private void drawFold(Canvas canvas, Bitmap upper, Bitmap lower, float fold) {
        int w = getWidth();
        int h = getHeight();
        float foldX = w * (1 - fold);
        float edgeX = 2 * foldX - w;
        canvas.drawBitmap(lower, 0, 0, null);
        canvas.save();
        canvas.clipRect(0, 0, foldX, h);
        canvas.drawBitmap(upper, 0, 0, null);
        canvas.restore();
        drawShadow(canvas, foldX, true);

        canvas.save();
        canvas.clipRect(Math.max(edgeX, 0), 0, foldX, h);
        canvas.scale(-1, 1, foldX, 0);
        canvas.drawBitmap(upper, 0, 0, null);
        canvas.restore();
        backPaint.setColor(ReadConfig.background.getBackgroundColor() & 0xccffffff);
        canvas.drawRect(Math.max(edgeX, 0), 0, foldX, h, backPaint);
        drawShadow(canvas, foldX, false);
    }

    /**
     * A soft shadow along a page edge at x, cast to the right or to the left.
     */
    private void drawShadow(Canvas canvas, float x, boolean right) {
        float to = right ? x + shadowWidth : x - shadowWidth;
        shadowPaint.setShader(new LinearGradient(x, 0, to, 0, 0x44000000, 0, Shader.TileMode.CLAMP));
        canvas.drawRect(Math.min(x, to), 0, Math.max(x, to), getHeight(), shadowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (flipAnimator != null) {
                    flipAnimator.end();
                }
                downX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    startFlip(dx < 0 ? FlipDirection.NEXT : FlipDirection.PREVIOUS);
                }
                if (flipDirection != null) {
                    float progress = (flipDirection == FlipDirection.NEXT ? -dx : dx) / getWidth();
                    flipProgress = Math.max(0, Math.min(1, progress));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onTap(event.getX(), event.getY());
                } else if (flipDirection != null) {
                    // Let go past the slop, the page turns; brought back, it falls back.
                    animateFlip(flipProgress * getWidth() > touchSlop);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (flipDirection != null) {
                    animateFlip(false);
                }
                break;
        }
        return true;
    }

    /**
     * The areas are where the controller last drew them, so each is taken only with the status
     * that draws it.
     */
    private void onTap(float x, float y) {
        if (onPageClickListener == null) {
            return;
        }
        PageStatus status = getCurrentPageStatus();
        boolean locked = status == PageStatus.CHAPTER_AND_MORE || status == PageStatus.CHAPTER_AND_SINGLE
                || status == PageStatus.SINGLE_ONLY || status == PageStatus.RECHARGE;
        if ((status == PageStatus.FAILURE || status == PageStatus.LOGIN)
                && controller.actionButtonRect.contains(x, y)) {
            if (status == PageStatus.FAILURE) {
                onPageClickListener.onReloadChapter();
            } else {
                onPageClickListener.onLogin();
            }
        } else if (locked && controller.buyAllRect.contains(x, y)) {
            if (status == PageStatus.RECHARGE) {
                onPageClickListener.onRecharge();
            } else if (status == PageStatus.SINGLE_ONLY) {
                onPageClickListener.onBuyWithBalance(controller.getCurrentChapter().sellInfo.singlePrice);
            } else {
                onPageClickListener.onPurchase();
            }
        } else if ((status == PageStatus.CHAPTER_AND_MORE || status == PageStatus.CHAPTER_AND_SINGLE)
                && controller.buyChapterRect.contains(x, y)) {
            if (status == PageStatus.CHAPTER_AND_MORE) {
                onPageClickListener.onBatchBuy();
            } else {
                onPageClickListener.onBuyWithBalance(controller.getCurrentChapter().sellInfo.singlePrice);
            }
        } else if (locked && controller.autoPayRect.contains(x, y)) {
            onPageClickListener.onToggleAutoPay();
        } else if (isOpen() && getCurrentPage().rewardY > 0 && controller.rewardIconRect.contains(x, y)) {
            onPageClickListener.onReward();
        } else if (isOpen() && ReadConfig.rollMode && controller.tipRect.contains(x, y)) {
            onPageClickListener.onComment();
        } else if (x < getWidth() / 3f) {
            onPageClickListener.onPrevPage();
        } else if (x > getWidth() * 2 / 3f) {
            onPageClickListener.onNextPage();
        } else {
            onPageClickListener.onShowSettings();
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged();
    }

    public interface OnPageClickListener {
        void onShowSettings();

        void onNextPage();

        void onPrevPage();

        void onRecharge();

        void onReloadChapter();

        void onLogin();

        void onPurchase();

        void onBatchBuy();

        void onBuyWithBalance(int price);

        void onToggleAutoPay();

        void onReward();

        void onComment();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    interface OnFlipListener {
        void onFlip(FlipDirection flipDirection);
    }
}

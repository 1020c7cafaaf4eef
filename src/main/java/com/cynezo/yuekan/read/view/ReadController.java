/*
 * Splits a work's chapters into screen pages and draws them for a reading view. A three-slot
 * window holds the previous, current and next chapter around chapterIndex. loadChapter fills a
 * slot from cached text, or marks it LOADING and starts fetchChapter, whose callback later
 * rebuilds whichever slot still holds that chapter. The view paints through draw and drawFlip and
 * reports finished flips to the listener set in the constructor, which shifts the window and tells
 * PageListener. open must run before any other call that reads work, chapters or the cache,
 * because those fields are only set there.
 */
package com.cynezo.yuekan.read.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.db.ChapterSource;
import com.cynezo.yuekan.common.ThemeColors;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.AppLog;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.read.model.ChapterPage;
import com.cynezo.yuekan.read.model.Page;
import com.cynezo.yuekan.read.model.SellInfo;
import com.cynezo.yuekan.read.model.TextLine;
import com.cynezo.yuekan.read.style.FlipDirection;
import com.cynezo.yuekan.read.style.PageStatus;
import com.cynezo.yuekan.read.style.TextPart;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ReadController implements ThemeColors {
    /**
     * Tag passed to AppLog for the layout traces written by buildPage.
     */
    private final String logTag = "ReadController";
    /**
     * Set by open; drawPageContent reads its title for the header, and the fetch and purchase
     * calls use its id.
     */
    private Work work;
    /**
     * Chapter list that chapterIndex and the window slots index into; refreshChapter clamps the
     * saved chapter against its size.
     */
    private List<Chapter> chapters;
    /**
     * Per-work text store from ChapterSource.get; loadChapter reads from it and successful fetches
     * write to it.
     */
    private ChapterSource contentCache;
    private ReadView readView;
    /**
     * Pixel size of one page, set only in the constructor; buildPage breaks lines against it and
     * every drawing step positions against it.
     */
    private int pageWidth, pageHeight;
    private PageListener pageListener;

    private int chapterIndex;//当前章节下标
    /**
     * Index into chapterPages[currentIndex]; the flip handler, reloadPage and restorePosition keep
     * it within 0..getPageCount()-1, but setPageIndex stores the given value unchecked.
     */
    private int pageIndex;//当前页下标

    /**
     * Window of laid-out chapters, indexed by the three constants below; a slot is null when its
     * chapter index lies outside the list, which drawFlip reads as "no page to flip to".
     */
    private ChapterPage[] chapterPages = new ChapterPage[3];

    /**
     * 章节的前一章
     */
    private static final int prevIndex = 0;
    /**
     * 当前章节
     */
    private static final int currentIndex = 1;
    /**
     * 章节的后一章
     */
    private static final int nextIndex = 2;

    /**
     * When true, a fetch that returns sale info buys the chapter at once, and the paid-chapter
     * panel shows the "on" toggle icon.
     */
    private boolean autoPay;
    /** The saved position to open at once the current chapter's text has come; -1 when none. */
    private int pendingPos = -1;

    /**
     * Number shown in the roll-mode tip pill at the page bottom; zero switches the pill to its
     * invitation text.
     */
    private int tipCount;

    /**
     * Scratch paint shared by every drawing block; each block sets its own colour, size, style and
     * alignment before use, because whatever the previous block left behind carries over, even
     * across draw calls.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Areas of the drawn controls, rewritten on each drawPageContent call from the page just
     * painted; since drawFlip also paints, they can describe a neighbouring page. Only the reward
     * and tip areas are zeroed when their block is skipped.
     */
    RectF rewardIconRect = new RectF();
    RectF rewardTextRect = new RectF();
    RectF buyAllRect = new RectF();
    RectF buyChapterRect = new RectF();
    RectF autoPayRect = new RectF();
    RectF actionButtonRect = new RectF();
    RectF tipRect = new RectF();

    /**
     * Keeps the page size and registers the flip handler that moves pageIndex and the chapter
     * window once the view reports a finished flip.
     */
    ReadController(ReadView readView, int pageWidth, int pageHeight) {
        this.readView = readView;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        readView.setOnFlipListener(new ReadView.OnFlipListener() {
            @Override
            public void onFlip(FlipDirection flipDirection) {
                // Any flip drops a saved position still waiting for text, so a late fetchChapter
                // result can no longer pull the reader back to the saved page.
                pendingPos = -1;
                if (flipDirection == FlipDirection.NEXT) {
                    // NEXT inside the chapter just advances; e.g. page 3 of a 7-page chapter
                    // (pageIndex 2) becomes pageIndex 3.
                    if (pageIndex + 1 < chapterPages[currentIndex].getPageCount()) {
                        //留在本章
                        pageIndex++;
                        if (pageListener != null) {
                            pageListener.onPageChanged(pageIndex, chapterPages[currentIndex].getPageCount() - 1);
                        }
                    } else {//进入下一章
                        // Past the last page the window slides forward: old current becomes
                        // previous, old next becomes current, and a new next is loaded. Example:
                        // at chapter 4 the slots go from 3,4,5 to 4,5,6 and pageIndex becomes 0.
                        chapterIndex++;
                        chapterPages[prevIndex] = chapterPages[currentIndex];
                        chapterPages[currentIndex] = chapterPages[nextIndex];
                        chapterPages[nextIndex] = loadChapter(chapterIndex + 1);
                        pageIndex = 0;

                        //每次切换到下一章时，加载下下一章的内容到缓存中
                        if (chapterIndex + 2 < chapters.size()) {
                            fetchChapter(chapters.get(chapterIndex + 2));
                        }
                        if (pageListener != null) {
                            // Reports the old and new chapter indexes, the landing page and the
                            // last page index of the new current chapter.
                            pageListener.onChapterChanged(chapterIndex - 1, chapterIndex, pageIndex, chapterPages[currentIndex].getPageCount() - 1);
                        }
                    }
                }

                if (flipDirection == FlipDirection.PREVIOUS) {
                    // PREVIOUS before the first page slides the window back and lands on the last
                    // page of the earlier chapter; with a 7-page previous chapter pageIndex
                    // becomes 6.
                    if (pageIndex - 1 < 0) {
                        chapterIndex--;
                        chapterPages[nextIndex] = chapterPages[currentIndex];
                        chapterPages[currentIndex] = chapterPages[prevIndex];
                        chapterPages[prevIndex] = loadChapter(chapterIndex - 1);
                        pageIndex = chapterPages[currentIndex].getPageCount() - 1;
                        if (pageListener != null) {
                            pageListener.onChapterChanged(chapterIndex + 1, chapterIndex, pageIndex, chapterPages[currentIndex].getPageCount() - 1);

                        }
                    } else {
                        pageIndex--;
                        if (pageListener != null) {
                            pageListener.onPageChanged(pageIndex, chapterPages[currentIndex].getPageCount() - 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Entry point: stores the work and its chapters, opens the text store for this work id, then
     * lays out and positions the saved chapter.
     */
    void open(Work work, List<Chapter> chapters) {
        this.work = work;
        this.chapters = chapters;
        contentCache = ChapterSource.get(readView.getContext(), work.id);
        refreshChapter();
    }

    /**
     * Reopens the work at its saved chapter order and text position and announces the chapter to
     * the listener.
     */
    void refreshChapter() {
        // Clamps the saved chapter to the list. Example: saved order 12 with 10 chapters gives 9.
        chapterIndex = Math.min(work.readChapterOrder, chapters.size() - 1);
        // Must run before restorePosition, which searches the current slot built here.
        loadPages();
        // Stored before restorePosition so that, if the chapter is still LOADING, the position
        // survives until fetchChapter lays the text out.
        pendingPos = work.readChapterPos;
        restorePosition();
        readView.refresh();
        if (pageListener != null) {
            // Passes 0 as the previous chapter index here, since no earlier chapter was open.
            pageListener.onChapterChanged(0, chapterIndex, pageIndex, chapterPages[currentIndex].getPageCount() - 1);
        }
    }

    /**
     * Restores the saved reading position only when the chapter is laid out. A LOADING page has
     * no content offsets: the position then waits in pendingPos until fetchChapter lays the
     * chapter out. The match is start-inclusive and end-exclusive. If no page matches, the chapter
     * opens at its first page.
     */
    private void restorePosition() {
        pageIndex = 0;
        if (chapterPages[currentIndex].status == PageStatus.SUCCESS) {
            for (int i = 0; i < chapterPages[currentIndex].getPageCount(); i++) {
                Page page = chapterPages[currentIndex].getPage(i);
                // Example: pages covering [0,300) and [300,620): a saved position of 450 picks
                // page 1, while 620 or more matches none and leaves page 0.
                if (pendingPos >= page.getStartOffset() && pendingPos < page.getEndOffset()) {
                    pageIndex = i;
                    break;
                }
            }
            // Cleared only after a laid-out match attempt; the LOADING case keeps the value for
            // fetchChapter's callback.
            pendingPos = -1;
        }
    }

    void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

    boolean getAutoPay() {
        return autoPay;
    }

    /**
     * Rebuilds all three slots from the cache using the current ReadConfig metrics, then clamps
     * the page. Example: pageIndex 9 in a chapter that now lays out to 6 pages becomes 5. The page
     * number, not the text offset, is what is kept.
     */
    void reloadPage() {
        loadPages();
        pageIndex = Math.min(pageIndex, chapterPages[currentIndex].getPageCount() - 1);
        readView.refresh();
        if (pageListener != null) {
            pageListener.onPageCountChanged(pageIndex, chapterPages[currentIndex].getPageCount() - 1);
        }
    }

    /**
     * Opens a chapter at its first page, clearing any pending saved position. index must lie in
     * 0..chapters.size()-1; otherwise the current slot is null and the getPageCount call below
     * fails. purchaseChapter also calls this to rebuild the current chapter after a purchase.
     */
    void jumpToChapter(int index) {
        pendingPos = -1;
        chapterIndex = index;
        pageIndex = 0;
        loadPages();
        readView.refresh();
        if (pageListener != null) {
            pageListener.onChapterChanged(0, chapterIndex, pageIndex, chapterPages[currentIndex].getPageCount() - 1);
        }
    }

    /**
     * Does no range check; the caller must pass an index valid for the current chapter. The
     * listener is told before the view redraws.
     */
    void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        if (pageListener != null) {
            pageListener.onPageChanged(this.pageIndex, chapterPages[currentIndex].getPageCount() - 1);
        }
        readView.refresh();
    }

    /**
     * Replaces the count shown in the roll-mode tip; addTip raises it by one. Both take effect on
     * the next draw.
     */
    void setTipCount(int count) {
        tipCount = count;
    }

    void addTip() {
        tipCount++;
    }

    int getChapterIndex() {
        return chapterIndex;
    }

    int getChapterId() {
        // Id of the chapter at chapterIndex, whatever the state of its slot.
        return chapters.get(chapterIndex).id;
    }

    /**
     * This offset is what refreshChapter matches against work.readChapterPos.
     */
    int getPageOffset() {
        // Start offset of the page on screen; pageIndex must be valid for the current slot.
        return chapterPages[currentIndex].getPage(pageIndex).getStartOffset();
    }

    Page getCurrentPage() {
        return chapterPages[currentIndex].getPage(pageIndex);
    }

    PageStatus getPageStatus() {
        return chapterPages[currentIndex].status;
    }

    ChapterPage getCurrentChapter() {
        return chapterPages[currentIndex];
    }

    /**
     * 加载章节页码
     * 该函数调用一次，则加载前一章、当前章节和后一章的索引
     */
    private void loadPages() {
        // Each call to loadChapter may start a fetch for a chapter whose text isn't cached, so one
        // loadPages can trigger up to three requests.
        chapterPages[prevIndex] = loadChapter(chapterIndex - 1);
        chapterPages[currentIndex] = loadChapter(chapterIndex);
        chapterPages[nextIndex] = loadChapter(chapterIndex + 1);
    }

    /**
     * Returns null for an index outside the list. Otherwise it lays out the cached text as
     * SUCCESS, or builds a heading-only LOADING chapter when TextUtils.isEmpty says the cache has
     * nothing (null or ""). buildPage never reads content in the LOADING branch, so a null text is
     * allowed there.
     */
    private ChapterPage loadChapter(int index) {
        ChapterPage cp = null;
        if (index <= chapters.size() - 1 && index >= 0) {
            PageStatus status = PageStatus.SUCCESS;
            Chapter chapter = chapters.get(index);
            String content = contentCache.getContent(chapter.id);
            if (TextUtils.isEmpty(content)) {//如果缓存不存在,则开始加载并状态为loading
                status = PageStatus.LOADING;
                // The fetch runs asynchronously; the LOADING page built below is shown until the
                // callback replaces this slot.
                fetchChapter(chapter);
            }
            //构建页面
            cp = buildPage(chapter, content, status, null);
        }
        return cp;
    }

    /**
     * Paints the page a flip in the given direction would reveal and returns false, painting
     * nothing, when that page belongs to a chapter slot that is null, i.e. at the first or last
     * chapter.
     */
    boolean drawFlip(Canvas canvas, FlipDirection flipDirection) {
        if (flipDirection == FlipDirection.NEXT) {
            ChapterPage chapter = chapterPages[currentIndex];
            if (pageIndex + 1 < chapter.getPageCount()) {//当前章节内翻页
                drawPageContent(canvas, chapter, pageIndex + 1);
            } else {//当前章节翻页到下一章节
                chapter = chapterPages[nextIndex];
                if (chapter == null) {
                    return false;
                }
                drawPageContent(canvas, chapter, 0);
            }
        }

        if (flipDirection == FlipDirection.PREVIOUS) {
            if (pageIndex - 1 < 0) {//当前章节翻页到上一章节
                ChapterPage chapter = chapterPages[prevIndex];
                if (chapter == null) {
                    return false;
                }
                // Backing out of a chapter shows the last page of the previous one, matching where
                // the flip handler lands.
                drawPageContent(canvas, chapter, chapter.getPageCount() - 1);
            } else {
                drawPageContent(canvas, chapterPages[currentIndex], pageIndex - 1);
            }
        }

        return true;
    }

    void draw(Canvas canvas) {
        // Paints the page currently on screen; drawFlip handles the neighbouring pages.
        drawPageContent(canvas, chapterPages[currentIndex], pageIndex);
    }

    /**
     * Draws one full page: background, a header with the work title at left and the chapter title
     * at right, the heading lines, a body chosen by chapter status, then a footer with battery,
     * clock and, in roll mode, the tip pill.
     */
    private void drawPageContent(Canvas canvas, ChapterPage chapter, int index) {
        // Content width between the side paddings; line breaking in buildPage uses the same width.
        int w = pageWidth - ReadConfig.PADDING_MEDIUM * 2;
        // Clamps only the upper end. Example: index 3 against a chapter rebuilt to 2 pages draws
        // page 1, which covers a LOADING chapter being replaced while pageIndex was beyond its
        // single page.
        index = Math.min(index, chapter.getPageCount() - 1);
        Page page = chapter.getPage(index);

        float lastY = 0;

        canvas.drawColor(ReadConfig.background.getBackgroundColor());
        // The work title in book-title brackets is ellipsized in the middle to half the content
        // width minus 10dp, so it and the chapter title fit side by side on one header line.
        canvas.drawText(
                TextUtils.ellipsize(String.format(Locale.getDefault(), "《%s》", work.title),
                        new TextPaint(ReadConfig.getTextPaint(TextPart.HEADER)),
                        w / 2 - DensityUtil.toPx(YueKan.getApplication(), 10), TextUtils.TruncateAt.MIDDLE).toString(),
                ReadConfig.PADDING_MEDIUM,
                ReadConfig.PADDING_SMALL + ReadConfig.getTextPaint(TextPart.HEADER).getTextSize(),
                ReadConfig.getTextPaint(TextPart.HEADER));

        String ellipsize = TextUtils.ellipsize(chapter.title,
                new TextPaint(ReadConfig.getTextPaint(TextPart.HEADER)),
                w / 2 - DensityUtil.toPx(YueKan.getApplication(), 10),
                TextUtils.TruncateAt.MIDDLE).toString();

        // Right-aligned by starting at the right padding minus the measured width of the already
        // ellipsized chapter title.
        canvas.drawText(ellipsize,
                pageWidth - ReadConfig.PADDING_MEDIUM - ReadConfig.getTextPaint(TextPart.HEADER).measureText(ellipsize),
                ReadConfig.PADDING_SMALL + ReadConfig.getTextPaint(TextPart.HEADER).getTextSize(),
                ReadConfig.getTextPaint(TextPart.HEADER));

        // Only the page that carries the chapter heading has heading lines; lastY keeps the
        // baseline of the last one so status messages sit below it, and stays 0 on other pages.
        List<TextLine> titleLines = page.headerLines;
        if (titleLines.size() > 0) {
            for (TextLine line : titleLines) {
                canvas.drawText(line.text, line.x, line.y, ReadConfig.getTextPaint(TextPart.TITLE));
                lastY = line.y;
            }
        }

        // LOADING shows a centred waiting message under the heading and a status word at the
        // bottom right, where a loaded page shows its page number.
        if (chapter.status == PageStatus.LOADING) {
            float y = lastY + ReadConfig.INDENT_MEDIUM;
            textPaint.setColor(colorMuted);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(ReadConfig.ITEM_PADDING);
            y += textPaint.getTextSize();
            canvas.drawText("章节内容加载中···",
                    (pageWidth - textPaint.measureText("章节内容加载中···")) / 2,
                    y,
                    textPaint);

            canvas.drawText("加载中",
                    pageWidth - ReadConfig.PADDING_MEDIUM - ReadConfig.getTextPaint(TextPart.HEADER).measureText("加载中"),
                    pageHeight - DensityUtil.toPx(YueKan.getApplication(), 5),
                    ReadConfig.getTextPaint(TextPart.HEADER));

        } else if (chapter.status == PageStatus.FAILURE) {
            float y = lastY + ReadConfig.INDENT_MEDIUM;
            textPaint.setColor(ReadConfig.background.getTextColor());
            textPaint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), 12));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.LEFT);
            y += textPaint.getTextSize();
            canvas.drawText("网络罢工了~，尝试重新加载吧",
                    (pageWidth - textPaint.measureText("网络罢工了~，尝试重新加载吧")) / 2,
                    y,
                    textPaint);

            actionButtonRect.left = (pageWidth - ReadConfig.POPUP_WIDTH) / 2;
            actionButtonRect.top = y + DensityUtil.toPx(YueKan.getApplication(), 20);
            actionButtonRect.right = actionButtonRect.left + ReadConfig.POPUP_WIDTH;
            actionButtonRect.bottom = actionButtonRect.top + ReadConfig.ITEM_HEIGHT;
            textPaint.setStrokeWidth(DensityUtil.toPx(YueKan.getApplication(), 1));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(colorAccent);
            int size = ReadConfig.ITEM_HEIGHT / 2;
            canvas.drawRoundRect(actionButtonRect, size, size, textPaint);

            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(ReadConfig.ITEM_PADDING);
            // Centres the text baseline in the button. Example: top 100, bottom 140, font top -30,
            // font bottom 8 give (240 - 8 + 30) / 2 = 131, so the glyph box spans 101 to 139.
            y = (int) ((actionButtonRect.bottom + actionButtonRect.top
                    - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2);
            canvas.drawText("重新加载", actionButtonRect.centerX(), y, textPaint);

            canvas.drawText("加载失败",
                    pageWidth - ReadConfig.PADDING_MEDIUM - ReadConfig.getTextPaint(TextPart.HEADER).measureText("加载失败"),
                    pageHeight - DensityUtil.toPx(YueKan.getApplication(), 5),
                    ReadConfig.getTextPaint(TextPart.HEADER));
        } else if (chapter.status == PageStatus.LOGIN) {
            float y = lastY + ReadConfig.INDENT_MEDIUM;
            textPaint.setColor(ReadConfig.background.getTextColor());
            textPaint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), 12));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.LEFT);
            y += textPaint.getTextSize();
            canvas.drawText("该章节为付费章节，请您先登录",
                    (pageWidth - textPaint.measureText("该章节为付费章节，请您先登录")) / 2,
                    y,
                    textPaint);

            actionButtonRect.left = (pageWidth - ReadConfig.POPUP_WIDTH) / 2;
            actionButtonRect.top = y + DensityUtil.toPx(YueKan.getApplication(), 20);
            actionButtonRect.right = actionButtonRect.left + ReadConfig.POPUP_WIDTH;
            actionButtonRect.bottom = actionButtonRect.top + ReadConfig.ITEM_HEIGHT;
            textPaint.setStrokeWidth(DensityUtil.toPx(YueKan.getApplication(), 1));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(colorAccent);
            int size = ReadConfig.ITEM_HEIGHT / 2;
            canvas.drawRoundRect(actionButtonRect, size, size, textPaint);

            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(ReadConfig.ITEM_PADDING);
            y = (int) ((actionButtonRect.bottom + actionButtonRect.top
                    - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2);
            canvas.drawText("去登录", actionButtonRect.centerX(), y, textPaint);

            canvas.drawText("未登录",
                    pageWidth - ReadConfig.PADDING_MEDIUM - ReadConfig.getTextPaint(TextPart.HEADER).measureText("未登录"),
                    pageHeight - DensityUtil.toPx(YueKan.getApplication(), 5),
                    ReadConfig.getTextPaint(TextPart.HEADER));
        } else {
            // SUCCESS and the four paid statuses draw the laid-out body lines.
            List<TextLine> lines = page.contentLines;
            if (lines.size() > 0) {
                for (TextLine line : lines) {

                    //收费章节付费信息位于2/5处，避开
                    if (chapter.status == PageStatus.CHAPTER_AND_MORE
                            || chapter.status == PageStatus.CHAPTER_AND_SINGLE
                            || chapter.status == PageStatus.SINGLE_ONLY
                            || chapter.status == PageStatus.RECHARGE) {
                        // On a paid page only lines whose baseline lies above two fifths of the
                        // height are drawn, leaving room for the purchase panel; lines run top to
                        // bottom, so the first lower line ends the loop. With pageHeight 2000 the
                        // cut is at 800.
                        if (line.y > pageHeight * 2 / 5) {
                            break;
                        } else {
                            canvas.drawText(line.text, line.x, line.y, ReadConfig.getTextPaint(TextPart.CONTENT));
                        }
                    } else {//正常文字
                        canvas.drawText(line.text, line.x, line.y, ReadConfig.getTextPaint(TextPart.CONTENT));

                        // The page number, index + 1 of getPageCount, is drawn from inside the
                        // line loop, so a page with no content lines shows none; index 2 of a
                        // 7-page chapter reads 3/7.
                        String indexStr = String.format(Locale.getDefault(), "%d/%d", index + 1, chapter.getPageCount());
                        canvas.drawText(indexStr,
                                pageWidth - ReadConfig.PADDING_MEDIUM - ReadConfig.getTextPaint(TextPart.HEADER).measureText(indexStr),
                                pageHeight - DensityUtil.toPx(YueKan.getApplication(), 5),
                                ReadConfig.getTextPaint(TextPart.HEADER));
                    }
                }
            }
            // Purchase panel for chapters that need buying, stacked downward from the divider with
            // y as the running baseline.
            if (chapter.status == PageStatus.CHAPTER_AND_MORE
                    || chapter.status == PageStatus.CHAPTER_AND_SINGLE
                    || chapter.status == PageStatus.SINGLE_ONLY
                    || chapter.status == PageStatus.RECHARGE) {
                // Integer division: a height of 1999 puts the divider at 799, the same cut the
                // line loop uses.
                float y = pageHeight * 2 / 5;
                // The divider takes the theme text colour at night and a fixed colour by day.
                textPaint.setColor(ReadConfig.nightMode ? ReadConfig.background.getTextColor() : 0xffbebebe);
                canvas.drawLine(0, y, pageWidth, y, textPaint);
                y += DensityUtil.toPx(YueKan.getApplication(), 30);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), 15));
                textPaint.setColor(ReadConfig.background.getTextColor());
                y += textPaint.getTextSize();
                canvas.drawText("本章为付费章节",
                        (pageWidth - textPaint.measureText("本章为付费章节")) / 2,
                        y,
                        textPaint);

                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), 12));
                textPaint.setColor(colorMuted);
                y += textPaint.getTextSize() + DensityUtil.toPx(YueKan.getApplication(), 10);
                canvas.drawText("购买后可继续阅读，感谢您对正版的支持",
                        (pageWidth - textPaint.measureText("购买后可继续阅读，感谢您对正版的支持")) / 2,
                        y,
                        textPaint);

                y += DensityUtil.toPx(YueKan.getApplication(), 20) + textPaint.getTextSize();
                textPaint.setStyle(Paint.Style.FILL);
                // The whole balance sentence is measured only to centre it; it is then drawn in
                // pieces so the two amounts take the accent colour, each piece moving x right by
                // its measured width.
                String balance = String.format(Locale.getDefault(), "目前您的余额：%d阅币\u2000%d阅点",
                        YueKan.getAppUser().money, YueKan.getAppUser().voucher);
                float x = (pageWidth - textPaint.measureText(balance)) / 2;
                textPaint.setColor(ReadConfig.background.getTextColor());
                canvas.drawText("目前您的余额：", x, y, textPaint);
                x += textPaint.measureText("目前您的余额：");
                String money = String.valueOf(YueKan.getAppUser().money);
                textPaint.setColor(colorAccent);
                canvas.drawText(money, x, y, textPaint);
                x += textPaint.measureText(money);
                textPaint.setColor(ReadConfig.background.getTextColor());
                canvas.drawText("阅币\u2000", x, y, textPaint);
                x += textPaint.measureText("阅币\u2000");
                String ticket = String.valueOf(YueKan.getAppUser().voucher);
                textPaint.setColor(colorAccent);
                canvas.drawText(ticket, x, y, textPaint);
                x += textPaint.measureText(ticket);
                textPaint.setColor(ReadConfig.background.getTextColor());
                canvas.drawText("阅点", x, y, textPaint);

                // RECHARGE adds a low-balance warning line before the buttons.
                if (chapter.status == PageStatus.RECHARGE) {
                    y += DensityUtil.toPx(YueKan.getApplication(), 5) + textPaint.getTextSize();
                    x = (pageWidth - textPaint.measureText("余额不足，请充值后阅读")) / 2;
                    textPaint.setColor(colorWarning);
                    canvas.drawText("余额不足，请充值后阅读", x, y, textPaint);
                }

                y += DensityUtil.toPx(YueKan.getApplication(), 20);


                // The leading spacing characters leave room at the left of the text for the 13dp
                // toggle icon drawn at autoPayRect.left.
                String autoPayStr = "\u3000\u2000遇到收费章节自动购买";
                int contentW = (int) (textPaint.measureText(autoPayStr) + 0.5F);
                int contentH = (int) textPaint.getTextSize() + DensityUtil.toPx(YueKan.getApplication(), 10);
                autoPayRect.left = (pageWidth - contentW) / 2;
                autoPayRect.top = y;
                autoPayRect.right = autoPayRect.left + contentW;
                autoPayRect.bottom = autoPayRect.top + contentH;
                textPaint.setColor(Color.TRANSPARENT);
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(autoPayRect, textPaint);
                textPaint.setColor(colorMuted);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextAlign(Paint.Align.CENTER);
                y = (int) ((autoPayRect.bottom + autoPayRect.top
                        - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2);
                canvas.drawText(autoPayStr, autoPayRect.centerX(), y, textPaint);

                y = autoPayRect.top + autoPayRect.height();
                // The icon follows autoPay; it is decoded, scaled to 13dp, vertically centred in
                // autoPayRect and recycled on every draw.
                Bitmap bmp = BitmapFactory.decodeResource(readView.getResources(),
                        autoPay ? R.drawable.read_auto_pay_on : R.drawable.read_auto_pay_off);
                int size = DensityUtil.toPx(YueKan.getApplication(), 13);
                bmp = Bitmap.createScaledBitmap(bmp, size, size, false);
                canvas.drawBitmap(bmp, autoPayRect.left, autoPayRect.top + (autoPayRect.height()
                        - bmp.getHeight()) / 2, null);
                bmp.recycle();

                y += DensityUtil.toPx(YueKan.getApplication(), 10);

                // Primary filled button; its label depends on status below.
                buyAllRect.left = (pageWidth - ReadConfig.POPUP_WIDTH) / 2;
                buyAllRect.top = y;
                buyAllRect.right = buyAllRect.left + ReadConfig.POPUP_WIDTH;
                buyAllRect.bottom = buyAllRect.top + ReadConfig.ITEM_HEIGHT;
                textPaint.setColor(colorAccent);
                textPaint.setStrokeWidth(DensityUtil.toPx(YueKan.getApplication(), 1));
                textPaint.setStyle(Paint.Style.FILL);
                int radius = (int) (buyAllRect.height() / 2F);
                canvas.drawRoundRect(buyAllRect, radius, radius, textPaint);

                // SINGLE_ONLY offers the whole book, RECHARGE offers a top-up, and the rest offer
                // this chapter. The unit word follows the voucher balance: voucher 50 against
                // chapterPrice 30 reads "30" with the voucher unit, voucher 20 reads "30" with the
                // coin unit.
                String buyAllStr;
                if (chapter.status == PageStatus.SINGLE_ONLY) {
                    if (YueKan.getAppUser().voucher >= chapter.sellInfo.singlePrice) {
                        buyAllStr = String.format(Locale.getDefault(), "购买整本：%d%s", chapter.sellInfo.singlePrice, "阅点");
                    } else {
                        buyAllStr = String.format(Locale.getDefault(), "购买整本：%d%s", chapter.sellInfo.singlePrice, "阅币");
                    }
                } else if (chapter.status == PageStatus.RECHARGE) {
                    buyAllStr = "去充值";
                } else {
                    if (YueKan.getAppUser().voucher >= chapter.sellInfo.chapterPrice) {
                        buyAllStr = String.format(Locale.getDefault(), "购买本章：%d%s", chapter.sellInfo.chapterPrice, "阅点");
                    } else {
                        buyAllStr = String.format(Locale.getDefault(), "购买本章：%d%s", chapter.sellInfo.chapterPrice, "阅币");
                    }
                }
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(ReadConfig.ITEM_PADDING);
                y = (int) ((buyAllRect.bottom + buyAllRect.top
                        - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2);
                canvas.drawText(buyAllStr, buyAllRect.centerX(), y, textPaint);

                y = buyAllRect.top + buyAllRect.height();
                // Only the two mixed statuses get a second outlined button: multi-chapter purchase
                // for CHAPTER_AND_MORE, whole book for CHAPTER_AND_SINGLE.
                if (chapter.status == PageStatus.CHAPTER_AND_MORE
                        || chapter.status == PageStatus.CHAPTER_AND_SINGLE) {
                    y += DensityUtil.toPx(YueKan.getApplication(), 12);
                    buyChapterRect.left = (pageWidth - ReadConfig.POPUP_WIDTH) / 2;
                    buyChapterRect.top = y;
                    buyChapterRect.right = buyChapterRect.left + ReadConfig.POPUP_WIDTH;
                    buyChapterRect.bottom = buyChapterRect.top + ReadConfig.ITEM_HEIGHT;
                    textPaint.setColor(colorAccent);
                    textPaint.setStrokeWidth(DensityUtil.toPx(YueKan.getApplication(), 1));
                    textPaint.setStyle(Paint.Style.STROKE);
                    radius = (int) (buyChapterRect.height() / 2F);
                    canvas.drawRoundRect(buyChapterRect, radius, radius, textPaint);

                    String buyChapterStr;
                    if (chapter.status == PageStatus.CHAPTER_AND_MORE) {
                        buyChapterStr = "购买多章（优惠）";
                    } else {
                        if (YueKan.getAppUser().voucher >= chapter.sellInfo.singlePrice) {
                            buyChapterStr = String.format(Locale.getDefault(), "购买整本：%d%s", chapter.sellInfo.singlePrice, "阅点");
                        } else {
                            buyChapterStr = String.format(Locale.getDefault(), "购买整本：%d%s", chapter.sellInfo.singlePrice, "阅币");
                        }
                    }
                    // The baseline uses the font metrics still at ITEM_PADDING from the first
                    // button, which is the size set just after, so the order does not shift the
                    // text.
                    y = (int) ((buyChapterRect.bottom + buyChapterRect.top
                            - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2);
                    textPaint.setColor(colorAccent);
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(ReadConfig.ITEM_PADDING);
                    canvas.drawText(buyChapterStr, buyChapterRect.centerX(), y, textPaint);

                    y = buyChapterRect.top + buyChapterRect.height();
                }

                y += DensityUtil.toPx(YueKan.getApplication(), 10);
                textPaint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), 15));
                textPaint.setColor(colorMuted);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextAlign(Paint.Align.LEFT);
                y += textPaint.getTextSize();

                // The RECHARGE price shows the whole-book price when only whole-book sale is on
                // (isChapter 0, isSingle 1), else the chapter price.
                if (chapter.status == PageStatus.RECHARGE) {
                    String priceStr;
                    if (chapter.sellInfo.isChapter == 0 && chapter.sellInfo.isSingle == 1) {
                        priceStr = String.format(Locale.getDefault(), "价格：%d阅币", chapter.sellInfo.singlePrice);
                    } else {
                        priceStr = String.format(Locale.getDefault(), "价格：%d阅币", chapter.sellInfo.chapterPrice);
                    }
                    canvas.drawText(priceStr,
                            (pageWidth - textPaint.measureText(priceStr)) / 2,
                            y,
                            textPaint);
                }
                // Bottom-right status word for any unbought chapter, in the slot where the page
                // number would go.
                canvas.drawText("未购买",
                        pageWidth - ReadConfig.PADDING_MEDIUM - ReadConfig.getTextPaint(TextPart.HEADER).measureText("未购买"),
                        pageHeight - DensityUtil.toPx(YueKan.getApplication(), 5),
                        ReadConfig.getTextPaint(TextPart.HEADER));

            }

            // buildPage assigns rewardY only on the last page of a chapter laid out without a
            // purchase cut, so the 80dp reward icon appears at chapter end, centred horizontally
            // at that y.
            if (page.rewardY > 0) {
                int iconSize = DensityUtil.toPx(readView.getContext(), 80);
                Bitmap bmp = BitmapFactory.decodeResource(readView.getResources(), R.drawable.read_chapter_end_reward_icon);
                bmp = Bitmap.createScaledBitmap(bmp, iconSize, iconSize, false);
                rewardIconRect.left = (pageWidth - bmp.getWidth()) / 2;
                rewardIconRect.right = rewardIconRect.left + bmp.getWidth();
                rewardIconRect.top = page.rewardY;
                rewardIconRect.bottom = rewardIconRect.top + bmp.getHeight();
                canvas.drawBitmap(bmp, rewardIconRect.left, rewardIconRect.top, null);
                bmp.recycle();

            } else {
                // Zeroed so the reward areas from an earlier end page don't stay on a page without
                // the icon.
                rewardIconRect.set(0, 0, 0, 0);
                rewardTextRect.set(0, 0, 0, 0);
            }

        }

        //绘制电量和时间
        int radius = DensityUtil.toPx(YueKan.getApplication(), 1);
        // Battery outline at the bottom left, MARGIN_LARGE wide and MARGIN_SMALL high, with its
        // bottom 5dp above the page edge.
        RectF battery = new RectF();
        battery.bottom = pageHeight - DensityUtil.toPx(YueKan.getApplication(), 5);
        battery.top = battery.bottom - ReadConfig.MARGIN_SMALL;
        battery.left = ReadConfig.PADDING_MEDIUM;
        battery.right = battery.left + ReadConfig.MARGIN_LARGE;
        textPaint.setColor(ReadConfig.background.getTextColor());
        textPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(battery, radius, radius, textPaint);

        RectF head = new RectF();
        head.left = battery.right + DensityUtil.toPx(YueKan.getApplication(), 1);
        head.right = head.left + ReadConfig.LINE_THIN;
        // Centres the cap on the outline. Example: MARGIN_SMALL 20 and GAP_SMALL 8 put the cap
        // bottom 6 above the outline bottom and leave 6 above its top.
        head.bottom = battery.bottom - (ReadConfig.MARGIN_SMALL - ReadConfig.GAP_SMALL) / 2;
        head.top = head.bottom - ReadConfig.GAP_SMALL;
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(head, radius, radius, textPaint);

        radius = DensityUtil.toPx(YueKan.getApplication(), 1);
        RectF power = new RectF();
        power.bottom = battery.bottom - radius;
        power.top = battery.top + radius;
        power.left = battery.left + radius;
        // Fill inset by 1dp on each side and scaled by ReadConfig.scale. Example: MARGIN_LARGE
        // 40px, 2dp = 4px, scale 0.5 give an 18px fill.
        power.right = power.left + (ReadConfig.MARGIN_LARGE - DensityUtil.toPx(YueKan.getApplication(), 2))
                * ReadConfig.scale;
        canvas.drawRoundRect(power, radius, radius, textPaint);

        // Clock text sits 10dp right of the cap on the same baseline as the other footer texts.
        canvas.drawText(DateFormatUtil.format("HH:mm"),
                head.right + DensityUtil.toPx(YueKan.getApplication(), 10),
                pageHeight - DensityUtil.toPx(YueKan.getApplication(), 5),
                ReadConfig.getTextPaint(TextPart.HEADER));

        //吐槽提示
        if (ReadConfig.rollMode) {
            String tip;
            if (tipCount == 0) {
                tip = "吐槽一下";
            } else {
                tip = tipCount + "个吐槽";
            }
            // The size is set before measuring because measureText depends on it; the pill is the
            // text width plus 7dp on each side and 16dp high.
            textPaint.setTextSize(DensityUtil.toSp(YueKan.getApplication(), 11));
            float tipWidth = textPaint.measureText(tip);
            tipRect.bottom = pageHeight - DensityUtil.toPx(YueKan.getApplication(), 5);
            tipRect.top = tipRect.bottom - DensityUtil.toPx(YueKan.getApplication(), 16);
            tipRect.left = (pageWidth - tipWidth) / 2 - DensityUtil.toPx(YueKan.getApplication(), 7);
            tipRect.right = (pageWidth + tipWidth) / 2 + DensityUtil.toPx(YueKan.getApplication(), 7);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(0xb2000000);
            radius = DensityUtil.toPx(YueKan.getApplication(), 8);
            canvas.drawRoundRect(tipRect, radius, radius, textPaint);

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(ReadConfig.nightMode ? ReadConfig.background.getTextColor() : Color.WHITE);
            int y = (int) ((tipRect.bottom + tipRect.top
                    - textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2);
            canvas.drawText(tip, tipRect.centerX(), y, textPaint);
        } else {
            tipRect.set(0, 0, 0, 0);
        }

    }

    /**
     * 根据当前内容构建页码章节，并返回
     */
    private ChapterPage buildPage(Chapter chapter, String content, PageStatus status, SellInfo sellInfo) {
        // The first Page carries the heading lines; y is the running baseline and max the lowest
        // baseline allowed, INDENT_WIDE above the bottom edge.
        ChapterPage cp = new ChapterPage(chapter.title);
        Page page = new Page(0);
        float y = 0;
        // The first heading baseline starts below the header row: small padding, header text size,
        // then INDENT_LARGE.
        y += ReadConfig.PADDING_SMALL + ReadConfig.getTextPaint(TextPart.HEADER).getTextSize() + ReadConfig.INDENT_LARGE;
        String title = chapter.title;
        int offset = 0;
        int w = pageWidth - ReadConfig.PADDING_MEDIUM * 2;
        int max = pageHeight - ReadConfig.INDENT_WIDE;
        // breakText counts how many title characters fit in w; each wrapped line adds the title
        // text size to y, and line spacing is added only between wrapped lines, not after the
        // last.
        while (title.length() > 0) {
            int charIndex = ReadConfig.getTextPaint(TextPart.TITLE).breakText(title, true, w, null);
            TextLine line = new TextLine(title.substring(0, charIndex), offset);
            line.x = ReadConfig.PADDING_MEDIUM;
            y += ReadConfig.getTextPaint(TextPart.TITLE).getTextSize();
            line.y = y;
            page.headerLines.add(line);
            title = title.substring(charIndex);
            if (title.length() > 0) {
                y += ReadConfig.lineSpacing.getLine();
            }
            offset += charIndex;
        }

        // LOADING, FAILURE and LOGIN give a single heading-only page and never read content, which
        // is why their callers pass null text.
        if (status == PageStatus.LOADING) {
            cp.pages.add(page);
            cp.status = PageStatus.LOADING;
        } else if (status == PageStatus.FAILURE) {
            cp.pages.add(page);
            cp.status = PageStatus.FAILURE;
        } else if (status == PageStatus.LOGIN) {
            cp.pages.add(page);
            cp.status = PageStatus.LOGIN;
        } else {//SUCCESS、NOT_BUY

            // SUCCESS and NOT_BUY lay out the body; sellInfo is read only under NOT_BUY.
            int pageIndex = 0;

            // If even the first body line won't fit under the heading, the heading page stands
            // alone and the body starts at the top of the next page.
            if (y + ReadConfig.INDENT_MEDIUM
                    + ReadConfig.getTextPaint(TextPart.CONTENT).getTextSize()
                    > max) {
                cp.pages.add(page);
                pageIndex++;
                page = new Page(pageIndex);
                y = ReadConfig.PADDING_SMALL + ReadConfig.getTextPaint(TextPart.HEADER).getTextSize()
                        + ReadConfig.INDENT_SMALL;
            } else {
                y += ReadConfig.INDENT_MEDIUM;
            }

            // Removes these HTML entities outright rather than turning them into characters, then
            // removes every ASCII space, non-breaking-space entity and ideographic space, turns
            // line breaks into newlines and collapses runs of newlines. Example: "a\r\n\r\nb"
            // becomes "a\n\nb" and then "a\nb", so no paragraph is empty except one produced by a
            // leading newline.
            content = content.replaceAll("&ldquo;", "");
            content = content.replaceAll("&rdquo;", "");
            content = content.replaceAll("&lsquo;", "");
            content = content.replaceAll("&rsquo;", "");
            content = content.replaceAll("&hellip;", "");
            content = content.replaceAll("&mdash;", "");
            content = content.replaceAll("&quot;", "");

            content = content.replaceAll("&nbsp;", "");
            content = content.replaceAll(" ", "");
            content = content.replaceAll("\u3000", "");
            content = content.replaceAll("<br/>", "\n");
            content = content.replaceAll("\\r\\r", "\r");
            content = content.replaceAll("\\r\\n", "\n");
            content = content.replaceAll("\\n\\r", "\n");
            content = content.replaceAll("(\\n)\\1+", "$1");

            AppLog.log(logTag, "content = " + content);

            // Body offsets restart at 0, so title characters are not counted in them.
            offset = 0;
            String[] paragraphs = content.split("\\n");
            for (String s : paragraphs) {
                // Each paragraph is indented with two ideographic spaces before it is broken into
                // lines.
                String pContent = "\u3000\u3000" + s;
                while (pContent.length() > 0) {
                    int charIndex = ReadConfig.getTextPaint(TextPart.CONTENT).breakText(
                            pContent, true, w, null);
                    TextLine line = new TextLine(pContent.substring(0, charIndex), offset);
                    AppLog.log(logTag, "line = " + line.text);
                    line.x = ReadConfig.PADDING_MEDIUM;
                    // y grows before the check, so it is this line's candidate baseline. On
                    // overflow a NOT_BUY chapter stops adding lines; other chapters close the page
                    // and start a new one whose top already includes this line's height.
                    y += ReadConfig.getTextPaint(TextPart.CONTENT).getTextSize();
                    if (y > max) {
                        if (status == PageStatus.NOT_BUY) {
                            break;
                        } else {
                            cp.pages.add(page);
                            pageIndex++;
                            page = new Page(pageIndex);
                            y = ReadConfig.PADDING_SMALL + ReadConfig.getTextPaint(TextPart.HEADER).getTextSize()
                                    + ReadConfig.INDENT_SMALL + ReadConfig.getTextPaint(TextPart.CONTENT).getTextSize();
                        }
                    }

                    line.y = y;
                    page.contentLines.add(line);
                    pContent = pContent.substring(charIndex);
                    // Line spacing goes only between wrapped lines of one paragraph; paragraph
                    // spacing is handled after the paragraph ends.
                    if (pContent.length() > 0) {//换行
                        y += ReadConfig.lineSpacing.getLine();
                    }
                    offset += charIndex;
                }

                // Adds the paragraph length on top of the per-line counts: a 10-character
                // paragraph moves the counter 12 for its indented lines plus 10 here, 22 in all.
                // Saved positions only match offsets produced by this same counting.
                offset += s.length();

                //换段
                if (y + ReadConfig.lineSpacing.getParagraph() + ReadConfig.getTextPaint(TextPart.CONTENT).getTextSize() > max) {
                    if (status == PageStatus.NOT_BUY) {
                        break;
                    } else {
                        cp.pages.add(page);
                        pageIndex++;
                        AppLog.log(logTag, "pageIndex = " + pageIndex);
                        page = new Page(pageIndex);
                        y = ReadConfig.PADDING_SMALL + ReadConfig.getTextPaint(TextPart.HEADER).getTextSize()
                                + ReadConfig.INDENT_SMALL;
                    }
                } else {
                    y += ReadConfig.lineSpacing.getParagraph();
                }
            }

            // Chooses the sale status: isSingle 1 with isChapter 1 gives CHAPTER_AND_SINGLE,
            // isSingle 1 otherwise gives SINGLE_ONLY, anything else stays CHAPTER_AND_MORE.
            // RECHARGE replaces it when both voucher and money fall below the relevant price; e.g.
            // chapterPrice 30 with voucher 10 and money 20 is RECHARGE, while money 30 is not.
            if (status == PageStatus.NOT_BUY) {
                if (sellInfo == null) {
                    throw new NullPointerException("PageStatus.NOT_BUY状态下，章节出售信息不能为空");
                } else {
                    cp.sellInfo = sellInfo;
                    cp.status = PageStatus.CHAPTER_AND_MORE;
                    if (sellInfo.isSingle == 1) {
                        if (sellInfo.isChapter == 1) {
                            cp.status = PageStatus.CHAPTER_AND_SINGLE;
                        } else {
                            cp.status = PageStatus.SINGLE_ONLY;
                        }
                    }

                    if (cp.status == PageStatus.CHAPTER_AND_SINGLE
                            || cp.status == PageStatus.CHAPTER_AND_MORE) {
                        if (YueKan.getAppUser().voucher < cp.sellInfo.chapterPrice
                                && YueKan.getAppUser().money < cp.sellInfo.chapterPrice) {
                            cp.status = PageStatus.RECHARGE;
                        }
                    } else {
                        if (YueKan.getAppUser().voucher < cp.sellInfo.singlePrice
                                && YueKan.getAppUser().money < cp.sellInfo.singlePrice) {
                            cp.status = PageStatus.RECHARGE;
                        }
                    }

                }
                // The partly filled preview page is added last; drawPageContent hides its lines
                // below the two-fifths cut.
                cp.pages.add(page);
            } else {//章节末尾的打赏图标位置
                // The reward icon needs OFFSET_MEDIUM plus OFFSET_LARGE below the last baseline.
                // Example: max 1800, y 1700, offsets 40 and 160 give 1900, so the icon moves to
                // the top of a new page; otherwise it sits OFFSET_MEDIUM below the text.
                float rewardY = y + ReadConfig.OFFSET_MEDIUM + ReadConfig.OFFSET_LARGE;
                if (rewardY > max) {
                    cp.pages.add(page);
                    pageIndex++;
                    page = new Page(pageIndex);
                    rewardY = ReadConfig.PADDING_SMALL + ReadConfig.getTextPaint(TextPart.HEADER).getTextSize() + ReadConfig.INDENT_SMALL;
                } else {
                    rewardY = y + ReadConfig.OFFSET_MEDIUM;
                }

                page.rewardY = rewardY;
                cp.pages.add(page);

                cp.status = status;//SUCCESS
                AppLog.log(logTag, "chapter.getPageSize = " + cp.getPageCount());
            }
        }
        return cp;
    }


    /**
     * Requests one chapter's text; the callback compares the chapter with those at chapterIndex -
     * 1..+1 at the time the reply arrives, so a reply lands in whichever slot holds that chapter
     * after any flips, and a chapter outside the window changes no slot.
     */
    private void fetchChapter(Chapter chapter) {
        Api.getChapterContent(work.id, chapter.id, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String code = JsonUtil.getString(response, "ServerNo");
                // ServerNo SN000: the text runs through ContentFormatter.format and is cached;
                // this is the only branch that writes the cache, so later loadChapter calls lay
                // out the formatted text.
                if ("SN000".equals(code)) {
                    String content = ContentFormatter.format(JsonUtil.getString(JsonUtil.getJSONObject(response, "ResultData"), "content"));
                    contentCache.saveContent(chapter.id, content);
                    // The current slot is rebuilt, a saved position waiting from refreshChapter is
                    // applied, and the listener gets the new page count before the redraw.
                    if (chapter.equals(chapters.get(chapterIndex))) {
                        chapterPages[currentIndex] = buildPage(chapter, content, PageStatus.SUCCESS, null);
                        if (pendingPos >= 0) {
                            restorePosition();
                        }
                        if (pageListener != null) {
                            pageListener.onPageCountChanged(pageIndex, chapterPages[currentIndex].getPageCount() - 1);
                        }
                        readView.refresh();
                    }
                    // Neighbour slots are rebuilt without a redraw, since they are only painted
                    // during a flip.
                    if (chapterIndex - 1 >= 0 && chapter.equals(chapters.get(chapterIndex - 1))) {
                        chapterPages[prevIndex] = buildPage(chapter, content, PageStatus.SUCCESS, null);
                    }

                    if (chapterIndex + 1 < chapters.size() && chapter.equals(chapters.get(chapterIndex + 1))) {
                        chapterPages[nextIndex] = buildPage(chapter, content, PageStatus.SUCCESS, null);
                    }
                } else if ("SN031".equals(code)) {
                    JSONObject result = JsonUtil.getJSONObject(response, "ResultData");
                    String content = JsonUtil.getString(result, "content");

                    JSONObject sellObj = JsonUtil.getJSONObject(result, "sell");
                    SellInfo sellInfo = new SellInfo();
                    sellInfo.isChapter = JsonUtil.getInt(sellObj, "is_chapter");
                    sellInfo.isSingle = JsonUtil.getInt(sellObj, "is_single");
                    sellInfo.singlePrice = JsonUtil.getInt(sellObj, "single_price");
                    sellInfo.isMonth = JsonUtil.getInt(sellObj, "is_month");
                    sellInfo.discount = JsonUtil.getInt(sellObj, "discount");
                    sellInfo.chapterOriginPrice = JsonUtil.getInt(sellObj, "chapter_origin_price");
                    sellInfo.chapterPrice = JsonUtil.getInt(sellObj, "chapter_price");
                    sellInfo.wordBase = JsonUtil.getInt(sellObj, "word_base");
                    sellInfo.price = JsonUtil.getInt(sellObj, "price");

                    JSONObject financeObj = JsonUtil.getJSONObject(result, "finance");
                    AppUser user = YueKan.getAppUser();
                    user.money = JsonUtil.getInt(financeObj, "money");
                    user.voucher = JsonUtil.getInt(financeObj, "voucher");
                    SpUtil.put(user.preferences, "money", user.money);
                    SpUtil.put(user.preferences, "voucher", user.voucher);
                    Message refresh = Message.obtain();
                    refresh.what = 10006;
                    EventBus.getDefault().post(refresh);

                    // Slots are rebuilt as NOT_BUY; this preview text is not cached, so reloading
                    // the chapter fetches it again.
                    if (chapter.equals(chapters.get(chapterIndex))) {
                        chapterPages[currentIndex] = buildPage(chapter, content, PageStatus.NOT_BUY, sellInfo);
                        readView.refresh();
                    }

                    if (chapterIndex - 1 >= 0 && chapter.equals(chapters.get(chapterIndex - 1))) {
                        chapterPages[prevIndex] = buildPage(chapter, content, PageStatus.NOT_BUY, sellInfo);
                    }

                    if (chapterIndex + 1 < chapters.size() && chapter.equals(chapters.get(chapterIndex + 1))) {
                        chapterPages[nextIndex] = buildPage(chapter, content, PageStatus.NOT_BUY, sellInfo);
                    }
                    // With autoPay on, the purchase starts right after the preview is in place.
                    if (autoPay) {
                        purchaseChapter(chapter);
                    }
                } else if ("SN006".equals(code) || "SN004".equals(code) || "SN009".equals(code)) {
                    if (chapter.equals(chapters.get(chapterIndex))) {
                        chapterPages[currentIndex] = buildPage(chapter, null, PageStatus.LOGIN, null);
                        readView.refresh();
                    }
                    if (chapterIndex - 1 >= 0 && chapter.equals(chapters.get(chapterIndex - 1))) {
                        chapterPages[prevIndex] = buildPage(chapter, null, PageStatus.LOGIN, null);
                    }
                    if (chapterIndex + 1 < chapters.size() && chapter.equals(chapters.get(chapterIndex + 1))) {
                        chapterPages[nextIndex] = buildPage(chapter, null, PageStatus.LOGIN, null);
                    }
                } else {
                    // Every other ServerNo takes the failure path; the code is passed as the
                    // message, which onFailure does not read.
                    onFailure(code);
                }


            }

            @Override
            public void onFailure(String msg) {
                // Only a failure for the current chapter redraws; neighbour slots change quietly
                // and show the failure when flipped to.
                if (chapter.equals(chapters.get(chapterIndex))) {
                    chapterPages[currentIndex] = buildPage(chapter, null, PageStatus.FAILURE, null);
                    readView.refresh();
                }
                if (chapterIndex - 1 >= 0 && chapter.equals(chapters.get(chapterIndex - 1))) {
                    chapterPages[prevIndex] = buildPage(chapter, null, PageStatus.FAILURE, null);
                }

                if (chapterIndex + 1 < chapters.size() && chapter.equals(chapters.get(chapterIndex + 1))) {
                    chapterPages[nextIndex] = buildPage(chapter, null, PageStatus.FAILURE, null);
                }
            }
        });
    }


    /**
     * Buys a chapter. On success the current chapter is reopened at page 0 through jumpToChapter,
     * whose loadChapter refetches the now-bought text since only the preview was shown; a
     * non-current chapter is refetched so its slot updates.
     */
    void purchaseChapter(final Chapter chapter) {
        Api.buyChapter(work.id, chapter.id, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String code = JsonUtil.getString(response, "ServerNo");
                if ("SN000".equals(code)) {
                    JSONObject result = JsonUtil.getJSONObject(response, "ResultData");
                    if (JsonUtil.getInt(result, "status") == 1) {// 购买成功
                        if (chapter.equals(chapters.get(chapterIndex))) {
                            jumpToChapter(chapterIndex);
                            // After jumpToChapter the user record is refreshed and a message with
                            // what 10018 is posted on EventBus.
                            YueKan.getAppUser().refresh();
                            Message refresh = Message.obtain();
                            refresh.what = 10018;
                            EventBus.getDefault().post(refresh);
                        } else {
                            fetchChapter(chapter);
                        }
                    } else if (chapter.equals(chapters.get(chapterIndex))) {
                        Message m = Message.obtain();
                        m.what = 10019;
                        EventBus.getDefault().post(m);
                    }
                } else if (chapter.equals(chapters.get(chapterIndex))) {
                    EventBus.getDefault().post(Message.obtain(null, 10019));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (chapter.equals(chapters.get(chapterIndex))) {
                    Message m = Message.obtain();
                    m.what = 10019;
                    EventBus.getDefault().post(m);
                }
            }
        });
    }

    /**
     * In every call made by this class, lastPageIndex is getPageCount() - 1, not the page count.
     */
    public interface PageListener {
        void onPageChanged(int pageIndex, int lastPageIndex);

        /**
         * preChapterIndex is the chapter left behind on a flip, and 0 on open, refresh and jump.
         */
        void onChapterChanged(int preChapterIndex, int chapterIndex, int pageIndex, int lastPageIndex);

        /**
         * Sent when a rebuild changes the current chapter's page count while the reader stays in
         * it.
         */
        void onPageCountChanged(int pageIndex, int lastPageIndex);
    }
}

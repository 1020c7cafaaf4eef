/*
 * Runs the book reader screen: it takes a Work from the launching intent, fills a shared chapter
 * list first from the per-work ChapterSource cache and then from the server, and hands that list
 * to ReadView, which reports chapter and page changes back through flipWatcher. Loading starts
 * once ReadView reports its size: loadBookInfo refreshes the work and, for shelf launches, picks
 * the starting chapter, while loadChapters fetches missing catalog ranges or checks the catalog's
 * update time and rebuilds everything when it changed. The chapter, paid-id, bookmark and comment
 * lists are shared with adapters, the comment popup and the message roll, so changes to them are
 * followed by notify or update calls. Menus, EventBus messages, sharing, purchases and
 * reading-time reporting act on the position ReadView exposes, and the chaptersLoaded flag guards
 * several calls that need an opened book.
 */
package com.cynezo.yuekan.read;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.db.ChapterSource;
import com.cynezo.yuekan.data.ServiceLocator;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Book;
import com.cynezo.yuekan.bean.Bookmark;
import com.cynezo.yuekan.bean.Chapter;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.ItemClickListener;
import com.cynezo.yuekan.common.SimpleSeekBarListener;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.AppLog;
import com.cynezo.yuekan.common.util.ReadPrefs;
import com.cynezo.yuekan.common.util.ScreenUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.common.view.popupwindow.BoyiBottomSheet;
import com.cynezo.yuekan.common.view.radiusview.RadiusFrameLayout;
import com.cynezo.yuekan.home.HomeActivity;
import com.cynezo.yuekan.pay.RechargeActivity;
import com.cynezo.yuekan.read.adapter.CatalogAdapter;
import com.cynezo.yuekan.read.adapter.MarkAdapter;
import com.cynezo.yuekan.read.style.LineSpacing;
import com.cynezo.yuekan.read.style.PageStatus;
import com.cynezo.yuekan.read.style.ReadBackground;
import com.cynezo.yuekan.read.view.MessageRollView;
import com.cynezo.yuekan.read.view.ReadConfig;
import com.cynezo.yuekan.read.view.ReadView;
import com.cynezo.yuekan.read.view.ReadViewPager;
import com.cynezo.yuekan.shelf.ShelfManager;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.user.setting.BookStore;
import com.cynezo.yuekan.work.CommentListActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;
import com.cynezo.yuekan.work.view.RewardPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReadActivity extends BaseActivity {

    /**
     * Launch modes read from the "type" intent extra; TYPE_ONLINE is also the default when the
     * extra is absent. The mode decides whether server failures close the screen and who starts
     * reading first (see loadBookInfo and sizeChangedListener).
     */
    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_SHELF = 1;

    /**
     * One of TYPE_ONLINE or TYPE_SHELF, fixed in initData and only read afterwards.
     */
    private int type;
    private Work work;
    /**
     * Per-work store obtained in initData from the work id; it caches the catalog, holds bookmarks
     * and is told to drop cached catalog and chapters when the server's update time changes.
     */
    private ChapterSource markStore;

    private BoyiBottomSheet downloadSheet;

    private CatalogAdapter catalogAdapter;
    private MarkAdapter markAdapter;

    /**
     * Becomes true in startReading and false again when the catalog is rebuilt. While false, back
     * leaves immediately, volume keys do nothing special and mark-icon, auto-buy and roll
     * refreshes skip the ReadView calls that need an opened book.
     */
    private boolean chaptersLoaded;
    /**
     * Single list instance shared with catalogAdapter and ReadView.open, so it is cleared and
     * appended in place rather than replaced; index in this list is the chapter order used
     * throughout.
     */
    private List<Chapter> chapters = new ArrayList<>();
    /**
     * Ids of chapters the server reports as bought, shared with catalogAdapter; filled once by
     * loadPaidChapters.
     */
    private List<Integer> paidChapterIds = new ArrayList<>();
    /**
     * Bookmarks shown in the drawer, shared with markAdapter; rebuilt from markStore after each
     * add or delete so the list mirrors the store.
     */
    private List<Bookmark> marks = new ArrayList<>();

    private ShowCommentPop commentPop;
    /**
     * Next page of chapter comments to request, starting at 1; reset to 1 on every chapter change
     * and advanced only after a page for the current chapter arrives.
     */
    private int commentPage = 1;
    /**
     * Total pages of comments for the current chapter, computed from the first response at 20 per
     * page; 0 means not yet known.
     */
    private int commentPageCount = 0;
    /**
     * Comments of the current chapter, newest inserted at index 0 by onEventBus; shared with
     * commentPop and handed to the message roll.
     */
    private List<Comment> comments = new ArrayList<>();

    /**
     * True when the catalog drawer lists chapters last to first; catalog positions and chapter
     * orders are then mirrored as size - 1 - index.
     */
    private boolean catalogDesc;

    /**
     * Channel code of the last started share, passed to Api.recordShare when the share succeeds;
     * each share button sets its own value before sharing.
     */
    private int shareChannel;
    /**
     * Share payload rebuilt by prepareShareContent before every share or link copy, and read again
     * by shareListener.onResult.
     */
    private UMWeb shareWeb;

    /**
     * Wall-clock start of the current visible session, set in onResume and consumed in onPause to
     * count whole minutes read.
     */
    private long startTime;

    @BindView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.readGuide)
    View mReadGuide;
    @BindView(R.id.readView)
    ReadView mReadView;
    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.menu)
    ImageView mMenu;
    @BindView(R.id.mark)
    ImageView mMark;

    @BindView(R.id.settings)
    View mSettings;
    @BindView(R.id.settings1)
    LinearLayout mSettingsBottom;
    @BindView(R.id.settings2)
    LinearLayout mReadSettingsPanel;
    @BindView(R.id.settings3)
    LinearLayout mSettingsMore;

    @BindView(R.id.settingsTop)
    LinearLayout mSettingsTop;
    @BindView(R.id.messageRoll)
    MessageRollView mMessageRoll;
    @BindView(R.id.tucaoButton)
    CheckBox mTucaoButton;
    @BindView(R.id.autoPayButton)
    CheckBox mAutoPayButton;

    @BindView(R.id.chapterNav)
    View mChapterBav;
    @BindView(R.id.pageSeekBar)
    SeekBar mPageSeekBar;
    @BindView(R.id.previousChapter)
    TextView mPreviousChapter;
    @BindView(R.id.nextChapter)
    TextView mNextChapter;

    @BindView(R.id.catalogOpen)
    TextView mCatalogOpen;
    @BindView(R.id.readSettings)
    TextView mReadSettings;
    @BindView(R.id.nightMode)
    TextView mNightMode;
    @BindView(R.id.download)
    TextView mDownload;

    @BindView(R.id.catalogCheck)
    RadioButton mCatalogCheck;
    @BindView(R.id.catalogPanel)
    View mCatalogPanel;
    @BindView(R.id.catalogNum)
    TextView mCatalogNum;
    @BindView(R.id.catalogView)
    RecyclerView mCatalogView;

    @BindView(R.id.markNum)
    TextView mMarkNum;
    @BindView(R.id.markPanel)
    View mMarkPanel;
    @BindView(R.id.noneMarkView)
    View mNoneMarkView;
    @BindView(R.id.markView)
    RecyclerView mMarkView;

    @BindView(R.id.bottomNav)
    View mBottomNav;
    @BindView(R.id.commentIcon)
    ImageView mCommentIcon;
    @BindView(R.id.commentNum)
    TextView mCommentNum;
    @BindView(R.id.reward)
    ImageView mReward;
    @BindView(R.id.navOrder)
    TextView mNavOrder;
    @BindView(R.id.navIsFinish)
    TextView mNavIsFinish;

    @BindView(R.id.fontSize)
    TextView mFontSize;
    @BindView(R.id.bgColor0)
    RadiusFrameLayout mBgColor0;
    @BindView(R.id.bgColor1)
    RadiusFrameLayout mBgColor1;
    @BindView(R.id.bgColor2)
    RadiusFrameLayout mBgColor2;
    @BindView(R.id.bgColor3)
    RadiusFrameLayout mBgColor3;
    @BindView(R.id.bgColor4)
    RadiusFrameLayout mBgColor4;
    @BindView(R.id.bgColor5)
    RadiusFrameLayout mBgColor5;
    @BindView(R.id.lineXL)
    ImageView mLineXL;
    @BindView(R.id.lineL)
    ImageView mLineL;
    @BindView(R.id.lineM)
    ImageView mLineM;
    @BindView(R.id.lineS)
    ImageView mLineS;
    @BindView(R.id.brightnessSeekBar)
    SeekBar mBrightnessSeekBar;
    @BindView(R.id.flipMode)
    TextView mFlipMode;

    @BindView(R.id.read_menu_wx)
    View mNavWx;
    @BindView(R.id.read_menu_wxc)
    View mNavWxc;
    @BindView(R.id.read_menu_qq)
    View mNavQQ;
    @BindView(R.id.read_menu_qzone)
    View mNavQzone;
    @BindView(R.id.read_menu_sina)
    View mNavSina;

    /**
     * Builds the static UI: binds views, installs the ReadView, seek bar and drawer listeners and
     * sizes the top bar; no book data is touched here.
     */
    @Override
    protected void initView() {
        ScreenUtil.setTranslucentStatusBar(this);
        titleBar.setVisibility(View.GONE);
        setContentView(R.layout.activity_read);
        ButterKnife.bind(this);

        // The drawer starts locked closed so edge swipes while reading don't pull out the catalog;
        // it can only be opened through the catalog button, and drawerListener unlocks it while
        // open.
        mDrawerLayout.addDrawerListener(drawerListener);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mReadView.setOnSizeChangedListener(sizeChangedListener);
        mReadView.setOnPageClickListener(pageClickListener);
        mReadView.setOnFinishListener(finishListener);
        mPageSeekBar.setOnSeekBarChangeListener(progressListener);
        mBrightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);

        // With a translucent status bar the content draws under it, so the top bar is made
        // status-bar height plus 44dp tall and padded by the status-bar height to keep its buttons
        // below the system icons.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSettingsTop.getLayoutParams();
        params.height = ScreenUtil.getStatusBarHeight(context) + DensityUtil.toPx(context, 44.0F);
        mSettingsTop.setLayoutParams(params);
        mSettingsTop.setPadding(0, ScreenUtil.getStatusBarHeight(context), 0, 0);

        // Each share entry is visible only when its app-wide flag is on; hidden entries take no
        // space because GONE is used.
        mNavWx.setVisibility(YueKan.WX_ENABLE ? View.VISIBLE : View.GONE);
        mNavWxc.setVisibility(YueKan.WX_ENABLE ? View.VISIBLE : View.GONE);
        mNavQQ.setVisibility(YueKan.QQ_ENABLE ? View.VISIBLE : View.GONE);
        mNavQzone.setVisibility(YueKan.QQ_ENABLE ? View.VISIBLE : View.GONE);
        mNavSina.setVisibility(YueKan.SINA_ENABLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the launching intent, builds the drawer adapters over the shared lists, applies stored
     * reading preferences to the controls and starts the two requests that don't need the catalog.
     * The catalog itself is not loaded here; that waits for sizeChangedListener.
     */
    @Override
    protected void initData() {
        MobclickAgent.onEvent(context, "yd");

        // Registered here and unregistered in onDestroy so onEventBus receives messages only while
        // this activity exists.
        EventBus.getDefault().register(this);
        type = getIntent().getIntExtra("type", TYPE_ONLINE);
        // The work must be present in the intent: the next line dereferences it without a null
        // check.
        work = getIntent().getParcelableExtra("work");

        markStore = ChapterSource.get(this, work.id);

        mNavIsFinish.setText(work.finishState == 0 ? "连载" : "完结");

        // The adapter keeps references to chapters and paidChapterIds, which are still empty here;
        // later loads fill these same lists and call notifyDataSetChanged.
        catalogAdapter = new CatalogAdapter(context, chapters, paidChapterIds, markStore);
        catalogAdapter.setOnItemClickListener(catalogItemListener);
        mCatalogView.setAdapter(catalogAdapter);
        mCatalogNum.setText(String.format(Locale.getDefault(), "共%d章", chapters.size()));

        marks.addAll(markStore.getMarks());
        markAdapter = new MarkAdapter(context, marks);
        markAdapter.setOnMarkItemClickListener(markItemListener);
        mMarkView.setAdapter(markAdapter);
        mMarkNum.setText(String.format(Locale.getDefault(), "共%d个书签", marks.size()));
        mNoneMarkView.setVisibility(marks.isEmpty() ? View.VISIBLE : View.GONE);

        // Selects the catalog tab so the catalog panel, not the bookmark panel, is visible when
        // the drawer first opens.
        mCatalogCheck.setChecked(true);

        mBrightnessSeekBar.setProgress(ReadPrefs.getBrightness());
        // A brightness the user set earlier applies again; without one the screen keeps the system's.
        if (ReadPrefs.hasBrightness()) {
            ReadPrefs.setBrightness(this, ReadPrefs.getBrightness());
        }

        updateFlipModeText();

        mFontSize.setText(String.valueOf(ReadConfig.textSize));
        updateLineSelection();
        updateBackgroundSelection();
        applyNightTheme();

        // The popup shares the comments list, so loadComments and onEventBus only need to call
        // commentPop.update after changing it.
        commentPop = new ShowCommentPop(this, comments);

        // Paid chapter ids and the book-wide comment count are fetched independently of the
        // catalog; their results only refresh the adapter and the comment badge.
        loadPaidChapters();
        loadCommentCount();
    }

    /**
     * Flips the catalog direction and tells the adapter which row is the current chapter in the
     * new direction. Example: 50 chapters, current order 3 and descending gives position 50 - 1 -
     * 3 = 46. The list then scrolls to its top, which shows the last chapter when descending.
     */
    @OnClick(R.id.navOrder)
    public void onNavOrderClick() {
        catalogDesc = !catalogDesc;
        mNavOrder.setText(catalogDesc ? "倒序" : "正序");
        mNavOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, catalogDesc ?
                R.drawable.read_nav_catalog_desc : R.drawable.read_nav_catalog_asc, 0);
        int order = mReadView.getCurrentChapterOrder();
        int position = catalogDesc ? chapters.size() - 1 - order : order;
        catalogAdapter.updateOrder(catalogDesc, position);
        mCatalogView.scrollToPosition(0);
    }

    @OnCheckedChanged(R.id.catalogCheck)
    public void onCatalogCheckedChanged(boolean isChecked) {
        mCatalogPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged(R.id.markCheck)
    public void onMarkCheckedChanged(boolean isChecked) {
        mMarkPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Restyles every menu bar, icon and label for day or night from ReadConfig.nightMode. Text is
     * 0xff666666 at night and 0xff333333 by day; bar backgrounds switch between 0xff222222 and
     * white.
     */
    private void applyNightTheme() {
        boolean isNight = ReadConfig.nightMode;

        mSettingsTop.setBackgroundColor(isNight ? 0xff222222 : 0xffffffff);

        mChapterBav.setBackgroundColor(isNight ? 0xff222222 : 0xffffffff);

        mBottomNav.setBackgroundColor(isNight ? 0xff222222 : 0xffffffff);
        mReward.setImageResource(isNight ? R.drawable.read_nav_reward_night : R.drawable.read_nav_reward_day);
        // updateMarkIcon asks ReadView for its current page, so it is only called once a book has
        // been opened.
        if (chaptersLoaded) {
            updateMarkIcon();
        }

        mCommentIcon.setImageResource(isNight ? R.drawable.read_nav_comment_night : R.drawable.read_nav_comment_day);
        mMenu.setImageResource(isNight ? R.drawable.read_nav_more_night : R.drawable.read_nav_more_day);

        int textColor = isNight ? 0xff666666 : 0xff333333;
        mPreviousChapter.setTextColor(textColor);
        mNextChapter.setTextColor(textColor);

        mCatalogOpen.setTextColor(textColor);
        mCatalogOpen.setCompoundDrawablesWithIntrinsicBounds(0, isNight ?
                R.drawable.read_nav_catalog_night : R.drawable.read_nav_catalog_day, 0, 0);
        mReadSettings.setTextColor(textColor);
        mReadSettings.setCompoundDrawablesWithIntrinsicBounds(0, isNight ?
                R.drawable.read_nav_setting_night : R.drawable.read_nav_setting_day, 0, 0);
        mNightMode.setTextColor(textColor);
        mNightMode.setCompoundDrawablesWithIntrinsicBounds(0, isNight ?
                R.drawable.read_nav_night_mode_night : R.drawable.read_nav_night_mode_day, 0, 0);
        mDownload.setTextColor(textColor);
        mDownload.setCompoundDrawablesWithIntrinsicBounds(0, isNight ?
                R.drawable.read_nav_download_night : R.drawable.read_nav_download_day, 0, 0);
    }

    /**
     * Fired both by a user tap and by mAutoPayButton.toggle() from the page, and by setChecked in
     * sizeChangedListener, so setAutoBuy also runs when the saved setting is first applied.
     */
    @OnCheckedChanged(R.id.autoPayButton)
    public void onAutoPayCheckedChanged(boolean isChecked) {
        setAutoBuy(isChecked);
    }

    /**
     * Saves the roll setting, then refreshMessageRoll starts or stops the roll and redraws the
     * page if a book is open.
     */
    @OnCheckedChanged(R.id.tucaoButton)
    public void onTucaoCheckedChanged(boolean isChecked) {
        ReadConfig.setRollMode(isChecked);
        refreshMessageRoll();
    }

    @OnClick(R.id.toDetail)
    public void onToDetailClick() {
        Intent intent = new Intent(context, WorkDetailActivity.class);
        intent.putExtra("wid", work.id);
        intent.putExtra("recid", work.recId);
        startActivity(intent);
        mSettings.setVisibility(View.GONE);
    }

    /**
     * Starts caching the whole book without checking ChapterCache.isCaching, unlike the download
     * sheet's second option.
     */
    @OnClick(R.id.toCache)
    public void onToCacheClick() {
        mSettings.setVisibility(View.GONE);
        YueKan.toast(YueKan.INFO, "开始缓存");
        ChapterCache.cacheBook(work.id);
    }

    @OnClick(R.id.menuComment)
    public void onMenuCommentClick() {
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.putExtra("wid", work.id);
        startActivity(intent);
        mSettings.setVisibility(View.GONE);
    }

    /**
     * Shared by the two SHARE_MEDIA.WEIXIN buttons; the clicked view id picks both the platform
     * (WEIXIN or WEIXIN_CIRCLE) and the channel code stored for recordShare (2 or 3). Nothing is
     * shared when the app for WEIXIN is not installed.
     */
    @OnClick({R.id.read_menu_wx, R.id.read_menu_wxc})
    void onWechatClick(View v) {
        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            prepareShareContent();
            shareChannel = v.getId() == R.id.read_menu_wx ? 2 : 3;
            new ShareAction(this)
                    .setPlatform(v.getId() == R.id.read_menu_wx ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(shareWeb)
                    .setCallback(shareListener)
                    .share();
        } else {
            YueKan.toast(YueKan.INFO, "您未安装微信！");
        }
    }

    /**
     * For the QQ and QZONE buttons the share only starts when WRITE_EXTERNAL_STORAGE is already
     * granted; otherwise permission is requested with request code 0 and the user has to tap again
     * after granting, as onRequestPermissionsResult tells them.
     */
    @OnClick({R.id.read_menu_qq, R.id.read_menu_qzone})
    void onQQClick(View v) {
        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                prepareShareContent();
                shareChannel = v.getId() == R.id.read_menu_qq ? 5 : 4;
                new ShareAction(this)
                        .setPlatform(v.getId() == R.id.read_menu_qq ? SHARE_MEDIA.QQ : SHARE_MEDIA.QZONE)
                        .withMedia(shareWeb)
                        .setCallback(shareListener)
                        .share();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        } else {
            YueKan.toast(YueKan.INFO, "您未安装QQ！");
        }
    }

    @OnClick(R.id.read_menu_sina)
    void onSinaClick() {
        prepareShareContent();
        shareChannel = 1;
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.SINA)
                .withMedia(shareWeb)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Copies the share link instead of sharing; shareChannel is left unchanged and no share is
     * recorded. A null ClipboardManager shows the failure toast and copies nothing.
     */
    @OnClick(R.id.read_menu_link)
    void onLinkClick() {
        prepareShareContent();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard == null) {
            YueKan.toast(YueKan.SUCCESS, "复制失败！");
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, shareWeb.toUrl()));
            YueKan.toast(YueKan.SUCCESS, "复制成功！");
        }
    }

    /**
     * Builds the page link sent to every share target: title from the work's title, thumbnail from
     * its cover URL, and the work description or a fixed invitation text when the description is
     * empty.
     */
    private void prepareShareContent() {
        shareWeb = new UMWeb("http://m.bookshare.example/share/book");
        shareWeb.setTitle(String.format("《%1$s》好书分享", work.title));
        shareWeb.setThumb(new UMImage(context, work.cover));
        shareWeb.setDescription(TextUtils.isEmpty(work.description) ? "亲爱的，我发现了一本有趣的小说，快来陪我一起看哇~" : work.description);
    }

    /**
     * Fetches the work's detail and copies its current fields into work. For shelf launches the
     * result also decides whether the book is still available and where reading starts; for online
     * launches errors and non-1 status are ignored and reading continues from what is loaded.
     */
    private void loadBookInfo() {
        Api.getWorkDetail(work.id, 0, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    int status = JsonUtil.getInt(resultData, "status");
                    // A work whose status is not 1 closes the reader only when opened from the
                    // shelf; an online launch keeps going with the fields it already has.
                    if (status != 1 && type == TYPE_SHELF) {
                        YueKan.toast(YueKan.INFO, "该作品已下架！！！");
                        finish();
                    } else {
                        // Fields are copied one by one into the existing work object rather than
                        // replacing it, because ReadView and the rest of this activity hold that
                        // same instance.
                        if (status == 1) {
                            Work w = BeanParser.parseWork(JsonUtil.getJSONObject(resultData, "info"));
                            work.author = w.author;
                            work.title = w.title;
                            work.cover = w.cover;
                            work.category = w.category;
                            work.finishState = w.finishState;
                            work.wordCount = w.wordCount;
                            work.chapterCount = w.chapterCount;
                            work.description = w.description;
                            mNavIsFinish.setText(work.finishState == 0 ? "连载" : "完结");
                        }
                        if (type == TYPE_SHELF) {
                            // A stored chapter id is turned back into an order by scanning the
                            // chapters already cached. Example: readChapterId 9021 found at index
                            // 14 sets readChapterOrder to 14; if not found it stays -1 and
                            // loadCatalogRange resolves it once more chapters arrive. A zero id
                            // leaves the stored order untouched.
                            if (work.readChapterId != 0) {
                                work.readChapterOrder = -1;
                                if (chapters.size() > 0) {
                                    for (int i = 0; i < chapters.size(); i++) {
                                        if (chapters.get(i).id == work.readChapterId) {
                                            work.readChapterOrder = i;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Starts reading from the cached catalog straight away when the
                            // position is known, before the network catalog load below finishes.
                            if (work.readChapterOrder != -1 && work.readChapterOrder < chapters.size()) {
                                startReading();
                            }
                            // Called whether or not reading started, so missing chapters are
                            // fetched or the catalog version is checked in either case.
                            loadChapters();
                        }
                    }
                } else if (type == TYPE_SHELF) {
                    Api.handleServerError(context, serverNo);
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                if (type == TYPE_SHELF) {
                    YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                    finish();
                }
            }
        });
    }

    /**
     * Chooses the catalog request from how many chapters are held versus work.chapterCount: none
     * held loads from 0 with count -1; a partial list loads only the tail, e.g. 120 of 150
     * requests start 120, count 30; a complete list only asks whether the catalog changed.
     */
    private void loadChapters() {
        if (chapters.size() == 0) {
            loadCatalogRange(0, -1);
        } else if (chapters.size() < work.chapterCount) {
            loadCatalogRange(chapters.size(), work.chapterCount - chapters.size());
        } else {
            checkChapterVersion();
        }
    }

    /**
     * 加载指定范围章节
     *
     * @param start 起始
     * @param count 数量
     */
    private void loadCatalogRange(final int start, int count) {
        // Both a catalog response and an error are handled differently for the first range (start
        // 0) and later ranges: failing to get the first range closes the reader, while failing to
        // extend an existing list is silent and reading continues.
        Api.getCatalog(work.id, start, count, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    int count = JsonUtil.getInt(resultData, "count");
                    // A successful response with count 0 shows the server's message and closes the
                    // reader.
                    if (count == 0) {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                        finish();
                    } else {
                        int updateTime = JsonUtil.getInt(resultData, "update_time");
                        // The new update time is stored before comparing. An old value of 0 means
                        // nothing was recorded for this work, so the first load never triggers a
                        // rebuild; any other difference means the server catalog changed.
                        int oldUpdateTime = ServiceLocator.getInstance().getUpdateTime(work.id);
                        ServiceLocator.getInstance().setUpdateTime(work.id, updateTime);
                        // Rebuild path: cached catalog and chapter contents are deleted, the
                        // shared list emptied, the loading layout shown and chaptersLoaded
                        // cleared, then loadChapters starts again, which now takes the empty-list
                        // branch and requests from 0.
                        if (oldUpdateTime != 0 && updateTime != oldUpdateTime) {
                            markStore.deleteCatalog();
                            chapters.clear();
                            catalogAdapter.notifyDataSetChanged();
                            mCatalogNum.setText(String.format(Locale.getDefault(), "共%d章", chapters.size()));
                            markStore.deleteChapters();
                            loadingLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                            chaptersLoaded = false;
                            loadChapters();
                        } else {
                            JSONArray catalog = JsonUtil.getJSONArray(resultData, "catalog");
                            // New chapters are appended after those already held, so their index
                            // equals their chapter order only while ranges arrive in order.
                            for (int i = 0; catalog != null && i < catalog.length(); i++) {
                                Chapter chapter = BeanParser.parseChapter(JsonUtil.getJSONObject(catalog, i));
                                chapters.add(chapter);
                            }
                            // The whole list, not just the new range, is saved so the cache
                            // matches memory.
                            markStore.saveCatalog(chapters);
                            catalogAdapter.notifyDataSetChanged();
                            mCatalogNum.setText(String.format(Locale.getDefault(), "共%d章", chapters.size()));
                            // Reading is started by the first successful range only; later ranges
                            // just extend the list under an already open book.
                            if (!chaptersLoaded) {
                                if (work.readChapterOrder == -1) {
                                    // Only chapters added by this response are scanned for the
                                    // stored chapter id. If none matches, reading starts at order
                                    // 0.
                                    for (int i = start; i < chapters.size(); i++) {
                                        if (chapters.get(i).id == work.readChapterId) {
                                            work.readChapterOrder = i;
                                            break;
                                        }
                                    }
                                    if (work.readChapterOrder == -1) {
                                        work.readChapterOrder = 0;
                                    }
                                }
                                startReading();
                            }
                        }
                    }
                } else if (start == 0) {
                    Api.handleServerError(context, serverNo);
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                if (start == 0) {
                    YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                    finish();
                }
            }
        });
    }

    /**
     * 检测章节版本
     */
    private void checkChapterVersion() {
        // Asks the server whether the catalog changed. Status 1 refreshes work.chapterCount from
        // "counts" and, as in loadCatalogRange, a changed non-zero update time wipes the cached
        // catalog and reloads it from the start. A failure is only logged.
        Api.checkCatalogUpdate(work.id, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if ("SN000".equals(JsonUtil.getString(json, "ServerNo"))) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        int updateTime = JsonUtil.getInt(resultData, "update_time");
                        int oldUpdateTime = ServiceLocator.getInstance().getUpdateTime(work.id);
                        work.chapterCount = JsonUtil.getInt(resultData, "counts");
                        ServiceLocator.getInstance().setUpdateTime(work.id, updateTime);
                        if (oldUpdateTime != 0 && updateTime != oldUpdateTime) {
                            markStore.deleteCatalog();
                            chapters.clear();
                            catalogAdapter.notifyDataSetChanged();
                            mCatalogNum.setText(String.format(Locale.getDefault(), "共%d章", chapters.size()));
                            markStore.deleteChapters();
                            loadingLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                            chaptersLoaded = false;
                            loadChapters();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                AppLog.log(getClass().getSimpleName(), "后台是否修改章节查询失败");
            }
        });
    }

    /**
     * Switches from the loading layout to the reader and opens the book in ReadView with the
     * shared chapter list. Setting chaptersLoaded here enables back handling, volume paging and
     * mark-icon updates.
     */
    private void startReading() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // The guide overlay shows until the user taps it once, which stores readGuide as false.
        mReadGuide.setVisibility(YueKan.getConfig().getBoolean("readGuide", true) ? View.VISIBLE : View.GONE);

        chaptersLoaded = true;

        mReadView.open(work, chapters);
    }

    /**
     * Shows the bookmark button only for a successfully loaded page whose end position is
     * non-zero, and picks the filled or empty icon by whether markStore holds a mark with this
     * chapter id and the page's exact start and end positions.
     */
    private void updateMarkIcon() {
        if (mReadView.getCurrentPageStatus() == PageStatus.SUCCESS && mReadView.getCurrentPage().getEndPos() != 0) {
            mMark.setVisibility(View.VISIBLE);
            boolean marked = markStore.hasMark(mReadView.getCurrentChapterId(), mReadView.getCurrentPage().getStartPos(), mReadView.getCurrentPage().getEndPos());
            mMark.setImageResource(marked ?
                    (ReadConfig.nightMode ? R.drawable.read_nav_marked_night : R.drawable.read_nav_marked_day) :
                    (ReadConfig.nightMode ? R.drawable.read_nav_mark_night : R.drawable.read_nav_mark_day));
        } else {
            mMark.setVisibility(View.GONE);
        }
    }

    /**
     * Persists the auto-buy choice and passes it to ReadView. The book record is written only when
     * the work's cover and title are known; buyMode is 0 for auto-buy and 1 otherwise.
     */
    public void setAutoBuy(boolean autoBuy) {
        if (!TextUtils.isEmpty(work.cover) && !TextUtils.isEmpty(work.title)) {
            Book book = BookStore.get(work.id);
            book.cover = work.cover;
            book.title = work.title;
            book.updateTime = DateFormatUtil.currentSeconds();
            book.buyMode = autoBuy ? 0 : 1;
            BookStore.save(book);
        }
        mReadView.setAutoBuy(autoBuy);
        // Turning auto-buy on relays out the chapter, while turning it off only repaints; neither
        // happens before a book is open.
        if (chaptersLoaded) {
            if (autoBuy) {
                mReadView.relayout();
            } else {
                mReadView.redraw();
            }
        }
    }

    /**
     * Starts the roll with the current comments when roll mode is on, or stops it otherwise; the
     * page is redrawn only after a book is open.
     */
    public void refreshMessageRoll() {
        if (ReadConfig.rollMode) {
            mMessageRoll.setMessages(comments);
        } else {
            mMessageRoll.stop();
        }
        if (chaptersLoaded) {
            mReadView.redraw();
        }
    }

    /**
     * Receives app-wide Message events on the main thread and branches on message.what. Codes not
     * listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {
        // These codes reload the current chapter by jumping to its own order, so ReadView fetches
        // and draws it again.
        if (message.what == 10000) {
            mReadView.jumpToChapter(mReadView.getCurrentChapterOrder());
        } else if (message.what == 10004) {
            mReadView.jumpToChapter(mReadView.getCurrentChapterOrder());
        } else if (message.what == 10018) {
            // These two codes end the loading dialog that onPurchase leaves showing, with a
            // success or failure toast.
            hideLoading();
            YueKan.toast(YueKan.SUCCESS, "购买成功");
        } else if (message.what == 10019) {
            hideLoading();
            YueKan.toast(YueKan.FAIL, "购买失败");
        } else if (message.what == 10020) {
            // message.obj is expected to be an Integer work id; the toast only appears when it
            // matches this work.
            if ((int) message.obj == work.id) {
                YueKan.toast(YueKan.NORMAL, "缓存成功");
            }
        } else if (message.what == 10022) {
            mReadView.jumpToChapter(mReadView.getCurrentChapterOrder());
            // message.obj is expected to be a list of chapter ids; the current chapter is reloaded
            // and those chapters of this work are cached.
            List chapterIds = (List) message.obj;
            ChapterCache.cacheChapters(work.id, chapterIds);
        } else if (message.what == 10024) {
            // A newly posted comment is put at the front of the shared list, then ReadView, the
            // popup and, in roll mode, the message roll are refreshed.
            Comment comment = (Comment) message.obj;
            comments.add(0, comment);
            mReadView.onCommentAdded();
            commentPop.update();
            if (ReadConfig.rollMode) {
                mMessageRoll.setMessages(comments);
            }
        }
    }

    /**
     * Back presses peel off one layer at a time: before any book is open the activity closes
     * directly; otherwise the guide, then the settings overlay, is hidden first, and only then
     * does exitReader save progress and leave.
     */
    @Override
    public void onBackPressed() {
        if (!chaptersLoaded) {
            super.onBackPressed();
        } else if (mReadGuide.getVisibility() == View.VISIBLE) {
            mReadGuide.setVisibility(View.GONE);
        } else if (mSettings.getVisibility() == View.VISIBLE) {
            mSettings.setVisibility(View.GONE);
        } else {
            exitReader();
        }
    }

    /**
     * Saves progress first, then leaves directly when the work is on the shelf, or asks through
     * AddShelfTipDialog otherwise; both dialog buttons end by leaving.
     */
    private void exitReader() {
        saveProgress();

        if (!ShelfManager.contains(work.id)) {
            AddShelfTipDialog.show(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAndGoHome();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shelf limit check: 100 or more books refuses to add, 90 to 99 adds with a
                    // reminder to tidy up, fewer adds silently. Example: with 95 books the work is
                    // added and the warning toast shown.
                    int shelfSize = ShelfManager.getAll().size();
                    if (shelfSize >= 100) {
                        YueKan.toast(YueKan.INFO, "书架已满，请先清理书架哟！");
                    } else if (shelfSize >= 90) {
                        ShelfManager.add(context, work);
                        YueKan.toast(YueKan.INFO, "加入书架成功，注意清理书架哟！");
                    } else {
                        ShelfManager.add(context, work);
                        YueKan.toast(YueKan.SUCCESS, "加入书架成功");
                    }
                    finishAndGoHome();
                }
            });
        } else {
            finishAndGoHome();
        }
    }

    /**
     * Leaves the reader, first opening HomeActivity when this screen was launched with the "push"
     * extra and is the only activity running in its task, so backing out doesn't leave the app
     * with nothing behind it.
     */
    private void finishAndGoHome() {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            int numActivities = am.getRunningTasks(1).get(0).numRunning;
            AppLog.log(getClass().getSimpleName(), "numActivities = " + numActivities);
            // numRunning comes from the top task only, because getRunningTasks is asked for one
            // entry.
            boolean isLastOne = getIntent().getBooleanExtra("push", false) && numActivities == 1;
            if (isLastOne) {
                startActivity(new Intent(context, HomeActivity.class));
            }
        }
        // Calls the superclass directly because this class's own onBackPressed would run
        // exitReader again.
        super.onBackPressed();
    }

    /**
     * Copies the reader's current chapter order, id and position and the current time into work,
     * then stores them.
     */
    private void saveProgress() {
        work.readChapterOrder = mReadView.getCurrentChapterOrder();
        work.readChapterId = mReadView.getCurrentChapterId();
        work.readChapterPos = mReadView.getCurrentChapterPos();
        work.lastReadTime = DateFormatUtil.currentSeconds();
        // Re-adding refreshes the shelf entry only for a work already shelved; unshelved works are
        // recorded in the reading record alone.
        if (ShelfManager.contains(work.id)) {
            ShelfManager.add(context, work);
        }
        ShelfManager.saveRecord(work);
        // Progress is synced to the server only for a logged-in user; the callback is null, so the
        // result is ignored.
        if (YueKan.getAppUser().isLogin()) {
            Api.syncReadProgress(work.id, work.readChapterId, work.lastReadTime, null);
        }
    }

    @OnClick(R.id.readGuide)
    void onReadGuideClick() {
        mReadGuide.setVisibility(View.GONE);
        SpUtil.put(YueKan.getConfig(), "readGuide", false);
    }

    @OnClick(R.id.back)
    void onBackClick() {
        mSettings.setVisibility(View.GONE);
        exitReader();
    }

    @OnClick(R.id.menu)
    void onMenuClick() {
        MobclickAgent.onEvent(context, "yd_8");
        mSettingsTop.setVisibility(View.GONE);
        mSettingsBottom.setVisibility(View.GONE);
        mSettingsMore.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles a bookmark for the exact page range shown, matched by chapter id plus start and end
     * positions. A new mark stores the chapter title and the first line's text as its preview.
     */
    @OnClick(R.id.mark)
    void onMarkClick() {
        MobclickAgent.onEvent(context, "yd_1");
        if (markStore.hasMark(mReadView.getCurrentChapterId(),
                mReadView.getCurrentPage().getStartPos(), mReadView.getCurrentPage().getEndPos())) {
            markStore.deleteMark(mReadView.getCurrentChapterId(),
                    mReadView.getCurrentPage().getStartPos(), mReadView.getCurrentPage().getEndPos());
            mMark.setImageResource(ReadConfig.nightMode ?
                    R.drawable.read_nav_mark_night : R.drawable.read_nav_mark_day);
            YueKan.toast(YueKan.SUCCESS, "删除书签成功");
        } else {
            Bookmark bookmark = new Bookmark();
            bookmark.createTime = DateFormatUtil.currentSeconds();
            bookmark.chapterOrder = mReadView.getCurrentChapterOrder();
            bookmark.chapterId = mReadView.getCurrentChapterId();
            bookmark.chapterPos = mReadView.getCurrentChapterPos();
            // The current chapter order is used as an index into chapters, which relies on list
            // index and chapter order being the same.
            bookmark.chapterTitle = chapters.get(mReadView.getCurrentChapterOrder()).title;
            bookmark.content = mReadView.getCurrentPage().lines.get(0).text;

            markStore.addMark(bookmark);

            mMark.setImageResource(ReadConfig.nightMode ?
                    R.drawable.read_nav_marked_night : R.drawable.read_nav_marked_day);
            YueKan.toast(YueKan.SUCCESS, "添加书签成功");
        }

        // The drawer list is rebuilt from the store rather than patched, so it reflects whatever
        // ordering the store returns.
        marks.clear();
        marks.addAll(markStore.getMarks());
        markAdapter.notifyDataSetChanged();
        mMarkNum.setText(String.format(Locale.getDefault(), "共%d个书签", marks.size()));
        mNoneMarkView.setVisibility(marks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.readComment)
    void onCommentClick() {
        MobclickAgent.onEvent(context, "yd_2");
        mSettings.setVisibility(View.GONE);
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.putExtra("wid", work.id);
        startActivity(intent);
    }

    @OnClick(R.id.clickToDismiss)
    void onClickToDismiss() {
        mSettings.setVisibility(View.GONE);
    }

    @OnClick(R.id.reward)
    void onRewardClick() {
        mSettings.setVisibility(View.GONE);
        MobclickAgent.onEvent(context, "yd_4");
        openReward();
    }

    /**
     * Jumps one chapter back or forward by order; at order 0 or at the last index of chapters a
     * toast is shown instead.
     */
    @OnClick(R.id.previousChapter)
    void onPreviousClick() {
        if (mReadView.getCurrentChapterOrder() - 1 >= 0) {
            mReadView.jumpToChapter(mReadView.getCurrentChapterOrder() - 1);
        } else {
            YueKan.toast(YueKan.INFO, "已经是第一章了！");
        }
    }

    @OnClick(R.id.nextChapter)
    void onNextClick() {
        if (mReadView.getCurrentChapterOrder() + 1 < chapters.size()) {
            mReadView.jumpToChapter(mReadView.getCurrentChapterOrder() + 1);
        } else {
            YueKan.toast(YueKan.INFO, "已经是最后一章了！");
        }
    }

    @OnClick(R.id.catalogOpen)
    void onCatalogOpenClick() {
        MobclickAgent.onEvent(context, "yd_3");
        mSettings.setVisibility(View.GONE);
        mDrawerLayout.openDrawer(Gravity.START);
    }

    @OnClick(R.id.readSettings)
    void onReadSettingsClick() {
        MobclickAgent.onEvent(context, "yd_5");
        mSettingsTop.setVisibility(View.GONE);
        mSettingsBottom.setVisibility(View.GONE);
        mReadSettingsPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the menu, flips night mode, restyles the menus and repaints the page.
     */
    @OnClick(R.id.nightMode)
    void onNightModeClick() {
        MobclickAgent.onEvent(context, "yd_6");
        mSettings.setVisibility(View.GONE);
        ReadConfig.setNightMode(!ReadConfig.nightMode);
        applyNightTheme();
        mReadView.redraw();
    }

    /**
     * Shows a two-option sheet built once and reused. Option 0 opens MultiBuyActivity for the
     * current chapter when logged in, or the login screen otherwise; option 1 caches every
     * readable chapter unless caching is already running.
     */
    @OnClick(R.id.download)
    void onDownloadClick() {
        MobclickAgent.onEvent(context, "yd_7");
        mSettings.setVisibility(View.GONE);
        if (downloadSheet == null) {
            downloadSheet = new BoyiBottomSheet(this, new String[]{"批量购买", "缓存全部可读章节"}, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        Intent intent = new Intent();
                        // The sheet is only dismissed when logged in; for the login path it stays
                        // open behind the login screen.
                        if (YueKan.getAppUser().isLogin()) {
                            downloadSheet.dismiss();
                            intent.setClass(context, MultiBuyActivity.class);
                            intent.putExtra("wid", work.id);
                            intent.putExtra("cid", chapters.get(mReadView.getCurrentChapterOrder()).id);
                        } else {
                            intent.setClass(context, LoginActivity.class);
                        }
                        startActivity(intent);
                    }
                    if (position == 1) {
                        downloadSheet.dismiss();
                        if (ChapterCache.isCaching) {
                            YueKan.toast(YueKan.INFO, "正在缓存");
                        } else {
                            YueKan.toast(YueKan.INFO, "开始缓存");
                            ChapterCache.cacheBook(work.id);
                        }
                    }
                }
            });
        }
        downloadSheet.show(mReadView);
    }

    /**
     * Advances the page-turn mode by passing the current index plus one to ReadConfig.setFlipMode,
     * then relabels the button from the mode that results.
     */
    @OnClick(R.id.flipMode)
    void onFlipModeClick() {
        ReadConfig.setFlipMode(ReadConfig.flipMode.getIndex() + 1);
        updateFlipModeText();
    }

    /**
     * decreaseTextSize and increaseTextSize report whether the size actually changed, so the label
     * and the costly relayout only happen on a real change.
     */
    @OnClick(R.id.smaller)
    void onSmallerClick() {
        if (ReadConfig.decreaseTextSize()) {
            mFontSize.setText(String.valueOf(ReadConfig.textSize));
            mReadView.relayout();
        }
    }

    @OnClick(R.id.larger)
    void onLargerClick() {
        if (ReadConfig.increaseTextSize()) {
            mFontSize.setText(String.valueOf(ReadConfig.textSize));
            mReadView.relayout();
        }
    }

    /**
     * Each of the four line-spacing buttons sets its index (0 to 3) only if it differs from the
     * current one, refreshes the four button styles and relays out the chapter because line
     * spacing changes page breaks.
     */
    @OnClick(R.id.lineXL)
    void onLineXLClick() {
        if (ReadConfig.lineSpacing.getIndex() != 0) {
            ReadConfig.setLineSpacing(0);
            updateLineSelection();
            mReadView.relayout();
        }
    }

    @OnClick(R.id.lineL)
    void onLineLClick() {
        if (ReadConfig.lineSpacing.getIndex() != 1) {
            ReadConfig.setLineSpacing(1);
            updateLineSelection();
            mReadView.relayout();
        }
    }

    @OnClick(R.id.lineM)
    void onLineMClick() {
        if (ReadConfig.lineSpacing.getIndex() != 2) {
            ReadConfig.setLineSpacing(2);
            updateLineSelection();
            mReadView.relayout();
        }
    }

    @OnClick(R.id.lineS)
    void onLineSClick() {
        if (ReadConfig.lineSpacing.getIndex() != 3) {
            ReadConfig.setLineSpacing(3);
            updateLineSelection();
            mReadView.relayout();
        }
    }

    /**
     * Each of the six background buttons does nothing when its background is already selected and
     * night mode is off. Otherwise it selects its background if needed and switches night mode
     * off, since a day background is chosen, then repaints. Example: background ZERO with night
     * mode on only leaves night mode.
     */
    @OnClick(R.id.bgColor0)
    void onBgColor0Click() {
        if (ReadConfig.background != ReadBackground.ZERO || ReadConfig.nightMode) {
            if (ReadConfig.background != ReadBackground.ZERO) {
                ReadConfig.setBackground(0);
                updateBackgroundSelection();
            }
            if (ReadConfig.nightMode) {
                ReadConfig.setNightMode(false);
                applyNightTheme();
            }
            mReadView.redraw();
        }
    }

    @OnClick(R.id.bgColor1)
    void onBgColor1Click() {
        if (ReadConfig.background != ReadBackground.ONE || ReadConfig.nightMode) {
            if (ReadConfig.background != ReadBackground.ONE) {
                ReadConfig.setBackground(1);
                updateBackgroundSelection();
            }
            if (ReadConfig.nightMode) {
                ReadConfig.setNightMode(false);
                applyNightTheme();
            }
            mReadView.redraw();
        }
    }

    @OnClick(R.id.bgColor2)
    void onBgColor2Click() {
        if (ReadConfig.background != ReadBackground.TWO || ReadConfig.nightMode) {
            if (ReadConfig.background != ReadBackground.TWO) {
                ReadConfig.setBackground(2);
                updateBackgroundSelection();
            }
            if (ReadConfig.nightMode) {
                ReadConfig.setNightMode(false);
                applyNightTheme();
            }
            mReadView.redraw();
        }
    }

    @OnClick(R.id.bgColor3)
    void onBgColor3Click() {
        if (ReadConfig.background != ReadBackground.THREE || ReadConfig.nightMode) {
            if (ReadConfig.background != ReadBackground.THREE) {
                ReadConfig.setBackground(3);
                updateBackgroundSelection();
            }
            if (ReadConfig.nightMode) {
                ReadConfig.setNightMode(false);
                applyNightTheme();
            }
            mReadView.redraw();
        }
    }

    @OnClick(R.id.bgColor4)
    void onBgColor4Click() {
        if (ReadConfig.background != ReadBackground.FOUR || ReadConfig.nightMode) {
            if (ReadConfig.background != ReadBackground.FOUR) {
                ReadConfig.setBackground(4);
                updateBackgroundSelection();
            }
            if (ReadConfig.nightMode) {
                ReadConfig.setNightMode(false);
                applyNightTheme();
            }
            mReadView.redraw();
        }
    }

    @OnClick(R.id.bgColor5)
    void onBgColor5Click() {
        if (ReadConfig.background != ReadBackground.FIVE || ReadConfig.nightMode) {
            if (ReadConfig.background != ReadBackground.FIVE) {
                ReadConfig.setBackground(5);
                updateBackgroundSelection();
            }
            if (ReadConfig.nightMode) {
                ReadConfig.setNightMode(false);
                applyNightTheme();
            }
            mReadView.redraw();
        }
    }

    /**
     * Outlines the selected background swatch with mainColor and gives the other five a stroke
     * color of 0, the fully transparent int.
     */
    private void updateBackgroundSelection() {
        mBgColor0.getDelegate().setStrokeColor(ReadConfig.background == ReadBackground.ZERO ? mainColor : 0).init();
        mBgColor1.getDelegate().setStrokeColor(ReadConfig.background == ReadBackground.ONE ? mainColor : 0).init();
        mBgColor2.getDelegate().setStrokeColor(ReadConfig.background == ReadBackground.TWO ? mainColor : 0).init();
        mBgColor3.getDelegate().setStrokeColor(ReadConfig.background == ReadBackground.THREE ? mainColor : 0).init();
        mBgColor4.getDelegate().setStrokeColor(ReadConfig.background == ReadBackground.FOUR ? mainColor : 0).init();
        mBgColor5.getDelegate().setStrokeColor(ReadConfig.background == ReadBackground.FIVE ? mainColor : 0).init();
    }

    /**
     * Highlights the line-spacing button that matches ReadConfig.lineSpacing with the checked icon
     * and main-color border; the other three get the normal icon and gray border.
     */
    private void updateLineSelection() {
        mLineXL.setImageResource(ReadConfig.lineSpacing == LineSpacing.XL ?
                R.drawable.read_line_xb_check : R.drawable.read_line_xb_normal);
        mLineXL.setBackgroundResource(ReadConfig.lineSpacing == LineSpacing.XL ?
                R.drawable.shape_transparent_corner_5dp_main_color_border :
                R.drawable.shape_transparent_corner_5dp_dark_gray_border);
        mLineL.setImageResource(ReadConfig.lineSpacing == LineSpacing.L ?
                R.drawable.read_line_b_check : R.drawable.read_line_b_normal);
        mLineL.setBackgroundResource(ReadConfig.lineSpacing == LineSpacing.L ?
                R.drawable.shape_transparent_corner_5dp_main_color_border :
                R.drawable.shape_transparent_corner_5dp_dark_gray_border);
        mLineM.setImageResource(ReadConfig.lineSpacing == LineSpacing.M ?
                R.drawable.read_line_middle_check : R.drawable.read_line_middle_normal);
        mLineM.setBackgroundResource(ReadConfig.lineSpacing == LineSpacing.M ?
                R.drawable.shape_transparent_corner_5dp_main_color_border :
                R.drawable.shape_transparent_corner_5dp_dark_gray_border);
        mLineS.setImageResource(ReadConfig.lineSpacing == LineSpacing.S ?
                R.drawable.read_line_small_check : R.drawable.read_line_small_normal);
        mLineS.setBackgroundResource(ReadConfig.lineSpacing == LineSpacing.S ?
                R.drawable.shape_transparent_corner_5dp_main_color_border :
                R.drawable.shape_transparent_corner_5dp_dark_gray_border);
    }

    /**
     * Only the three listed modes set a label; any other mode leaves the previous text.
     */
    private void updateFlipModeText() {
        switch (ReadConfig.flipMode) {
            case LIKE_BOOK:
                mFlipMode.setText("仿真翻页");
                break;
            case TRANSLATION:
                mFlipMode.setText("平滑翻页");
                break;
            case COVER:
                mFlipMode.setText("覆盖翻页");
                break;
        }
    }

    /**
     * 翻页监听
     */
    private ReadViewPager.OnFlipListener flipWatcher = new ReadViewPager.OnFlipListener() {
        // Called by the reader when a different chapter comes into view. The catalog highlight
        // follows the chapter in the current direction, the page seek bar is reset, and the
        // comment state is cleared before loadComments requests page 1 for the new chapter id.
        @Override
        public void onChapterChanged(int prevChapterOrder, int chapterOrder, int pageIndex, int lastPageIndex) {
            // Battery level is refreshed on chapter and page turns only, not continuously.
            ReadConfig.scale = getBatteryRatio();
            int position = catalogDesc ? chapters.size() - 1 - chapterOrder : chapterOrder;
            catalogAdapter.updateOrder(catalogDesc, position);
            mCatalogView.scrollToPosition(position);
            mPageSeekBar.setMax(lastPageIndex);
            mPageSeekBar.setProgress(pageIndex);
            updateMarkIcon();
            // Clearing first ensures the old chapter's comments never show under the new one while
            // the request is in flight.
            comments.clear();
            commentPop.update();
            mReadView.setChapterCommentNum(0);
            commentPage = 1;
            commentPageCount = 0;
            loadComments(mReadView.getCurrentChapterId());
        }

        // Page turns inside a chapter and changes in page count only move the seek bar (max is the
        // last page index) and refresh the mark icon.
        @Override
        public void onPageChanged(int pageIndex, int lastPageIndex) {
            ReadConfig.scale = getBatteryRatio();
            mPageSeekBar.setMax(lastPageIndex);
            mPageSeekBar.setProgress(pageIndex);
            updateMarkIcon();
        }

        @Override
        public void onPageCountChanged(int pageIndex, int lastPageIndex) {
            mPageSeekBar.setMax(lastPageIndex);
            mPageSeekBar.setProgress(pageIndex);
            updateMarkIcon();
        }
    };

    /**
     * Loading entry point: runs when ReadView reports its size. The flip watcher is attached,
     * saved toggles restored and the cached catalog loaded into the shared list before
     * loadBookInfo runs.
     */
    private ReadView.OnSizeChangedListener sizeChangedListener = new ReadView.OnSizeChangedListener() {
        @Override
        public void onSizeChanged() {
            mReadView.setFlipWatcher(flipWatcher);
            mAutoPayButton.setChecked(BookStore.contains(work.id) && BookStore.isAutoBuy(work.id));
            mTucaoButton.setChecked(ReadConfig.rollMode);
            // Fills chapters from the per-work cache, so loadBookInfo and loadChapters below see
            // what is already stored.
            markStore.loadCatalog(chapters);
            catalogAdapter.notifyDataSetChanged();
            mCatalogNum.setText(String.format(Locale.getDefault(), "共%d章", chapters.size()));
            loadBookInfo();
            if (type == TYPE_ONLINE) {
                // An online launch starts reading from the cache right away when the saved order
                // exists in it, then fetches or checks the catalog; shelf launches do this inside
                // loadBookInfo's response instead.
                if (chapters.size() > 0 && work.readChapterOrder < chapters.size()) {
                    startReading();
                }
                loadChapters();
            }
        }
    };

    /**
     * A successful share is counted in analytics and reported to the server with the channel code
     * and link of the last prepared share; errors and cancels only show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MobclickAgent.onEvent(context, "yd_9_3");
            YueKan.toast(YueKan.SUCCESS, "分享成功");
            Api.recordShare(work.id, 2, shareChannel, shareWeb.toUrl(), null);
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

    /**
     * The page jump happens once, when the thumb is released, not on every progress step.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SimpleSeekBarListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mReadView.jumpToPage(seekBar.getProgress());
        }
    };

    /**
     * Catalog row positions are mapped back to chapter orders, mirrored when descending. Example:
     * 50 chapters, descending, row 0 jumps to order 49.
     */
    private ItemClickListener catalogItemListener = new ItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            mDrawerLayout.closeDrawer(Gravity.START);
            int position = holder.getAdapterPosition();
            int order = catalogDesc ? chapters.size() - 1 - position : position;
            mReadView.jumpToChapter(order);
        }
    };

    /**
     * Brightness is applied and stored when the thumb is released.
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SimpleSeekBarListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ReadPrefs.setBrightness(ReadActivity.this, seekBar.getProgress());
        }
    };

    /**
     * Callbacks from taps on the reading page: menu opening, paging, and the actions on locked or
     * failed chapters such as recharge, login, buying, reloading, reward and comments.
     */
    private ReadView.OnPageClickListener pageClickListener = new ReadView.OnPageClickListener() {

        @Override
        public void onShowSettings() {
            // Opening the menu always shows the top and bottom bars and hides the settings and
            // more panels, whichever panel was open last time.
            mSettings.setVisibility(View.VISIBLE);
            mSettingsTop.setVisibility(View.VISIBLE);
            mSettingsBottom.setVisibility(View.VISIBLE);
            mReadSettingsPanel.setVisibility(View.GONE);
            mSettingsMore.setVisibility(View.GONE);
        }

        @Override
        public void onNextPage() {
            mReadView.nextPage();
        }

        @Override
        public void onPrevPage() {
            mReadView.prevPage();
        }

        @Override
        public void onRecharge() {
            MobclickAgent.onEvent(context, "yd_15");
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("wid", work.id);
            intent.putExtra("cid", mReadView.getCurrentChapterId());
            startActivity(intent);
        }

        @Override
        public void onReloadChapter() {
            mReadView.jumpToChapter(mReadView.getCurrentChapterOrder());
        }

        @Override
        public void onLogin() {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }

        // Stores the book's buy mode from ReadView's auto-buy state, then asks ReadView to buy the
        // current chapter. The loading dialog shows the chapter number counted from 1 and stays
        // until hideLoading is called, which onEventBus does for two of its codes.
        @Override
        public void onPurchase() {
            Book book = BookStore.get(work.id);
            book.cover = work.cover;
            book.title = work.title;
            book.updateTime = DateFormatUtil.currentSeconds();
            book.buyMode = mReadView.isAutoBuy() ? 0 : 1;
            BookStore.save(book);

            showLoading(String.format(Locale.getDefault(), "正在购买第%d章", mReadView.getCurrentChapterOrder() + 1));
            mReadView.buyChapter(chapters.get(mReadView.getCurrentChapterOrder()));
        }

        @Override
        public void onBatchBuy() {
            Intent intent = new Intent(context, MultiBuyActivity.class);
            intent.putExtra("wid", work.id);
            intent.putExtra("cid", chapters.get(mReadView.getCurrentChapterOrder()).id);
            startActivity(intent);
        }

        // Compares the user's balance with the chapter price: enough buys through
        // buyCurrentChapter, otherwise the recharge screen opens.
        @Override
        public void onBuyWithBalance(int price) {
            if (YueKan.getAppUser().money >= price) {
                buyCurrentChapter();
            } else {
                Intent intent = new Intent(context, RechargeActivity.class);
                startActivity(intent);
            }
        }

        // Toggling the checkbox fires onAutoPayCheckedChanged, so the setting is saved and applied
        // through setAutoBuy.
        @Override
        public void onToggleAutoPay() {
            mAutoPayButton.toggle();
        }

        @Override
        public void onReward() {
            MobclickAgent.onEvent(context, "yd_12");
            openReward();
        }

        // With no comments loaded for the chapter the write dialog (or login) opens; otherwise the
        // comment list popup is shown over the page.
        @Override
        public void onComment() {
            MobclickAgent.onEvent(context, "yd_11");
            if (comments.size() == 0) {
                openComments();
            } else {
                commentPop.show(mReadView);
            }
        }
    };

    private ReadView.OnFinishListener finishListener = new ReadView.OnFinishListener() {
        @Override
        public void onFinish() {
            Intent intent = new Intent(context, ReadEndActivity.class);
            intent.putExtra("work", work);
            startActivity(intent);
        }
    };

    /**
     * Unlocks the drawer while it is open so it can be swiped shut, relocks it when closed and
     * resets the drawer to the catalog tab.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {

        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mCatalogCheck.setChecked(true);
        }
    };

    /**
     * Bookmark list actions. Deleting refreshes the mark icon in case the mark belonged to the
     * page on screen.
     */
    private MarkAdapter.MarkItemClickListener markItemListener = new MarkAdapter.MarkItemClickListener() {
        @Override
        public void onDelete(Bookmark mark) {
            markStore.deleteMark(mark);
            marks.remove(mark);
            markAdapter.notifyDataSetChanged();
            mMarkNum.setText(String.format(Locale.getDefault(), "共%d个书签", marks.size()));
            mNoneMarkView.setVisibility(marks.isEmpty() ? View.VISIBLE : View.GONE);
            updateMarkIcon();
        }

        // Writes the bookmark's chapter id, order and position into work, the same object handed
        // to mReadView.open, then asks ReadView to reload.
        @Override
        public void onItemClick(Bookmark mark) {
            mDrawerLayout.closeDrawer(Gravity.START);
            work.readChapterId = mark.chapterId;
            work.readChapterOrder = mark.chapterOrder;
            work.readChapterPos = mark.chapterPos;
            mReadView.reload();
        }
    };

    /**
     * Reads the sticky battery broadcast through registerReceiver with a null receiver and divides
     * the level by 100. Example: level 57 gives 0.57.
     */
    private float getBatteryRatio() {
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        return level / 100f;
    }

    /**
     * Once a book is open, volume down turns back a page and volume up turns forward, closing the
     * drawer and menu first; returning true stops the system from changing the volume. Other keys,
     * or any key before loading, get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && chaptersLoaded) {
            mDrawerLayout.closeDrawer(Gravity.START);
            mSettings.setVisibility(View.GONE);
            mReadView.prevPage();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && chaptersLoaded) {
            mDrawerLayout.closeDrawer(Gravity.START);
            mSettings.setVisibility(View.GONE);
            mReadView.nextPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passes results on to UMShareAPI, which the share flow started by ShareAction needs to report
     * back to shareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Buys the current chapter from the user's balance. On status 1 the user data is refreshed and
     * the chapter reloaded so its paid content appears; any other status shows the server's
     * message. The loading dialog is closed on every outcome.
     */
    private void buyCurrentChapter() {
        showLoading("正在购买···");
        Api.buyChapter(work.id, mReadView.getCurrentChapterId(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                String serverNo = JsonUtil.getString(json, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        YueKan.getAppUser().refresh();
                        mReadView.jumpToChapter(mReadView.getCurrentChapterOrder());
                        YueKan.toast(YueKan.SUCCESS, "购买成功");
                    } else {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                    }
                } else {
                    Api.handleServerError(context, serverNo);
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                YueKan.toast(YueKan.FAIL, "网络罢工啦！");
            }
        });
    }

    /**
     * Fills paidChapterIds from the server and refreshes the catalog so bought chapters are
     * marked; a failed request leaves the list empty.
     */
    private void loadPaidChapters() {
        Api.getBoughtChapters(work.id, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if ("SN000".equals(JsonUtil.getString(json, "ServerNo"))) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        JSONArray lists = JsonUtil.getJSONArray(resultData, "lists");
                        for (int i = 0; lists != null && i < lists.length(); i++) {
                            paidChapterIds.add(JsonUtil.getInt(lists, i));
                        }
                        catalogAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Loads one page of comments for the given chapter and appends it to the shared list,
     * advancing commentPage. The chapter id is passed in so a response arriving after the reader
     * has moved on is dropped instead of mixing chapters.
     */
    private void loadComments(final int chapterId) {
        Api.getChapterComments(work.id, chapterId, commentPage, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if ("SN000".equals(JsonUtil.getString(json, "ServerNo"))) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        int count = JsonUtil.getInt(resultData, "count");
                        // The page count is worked out from the first response only, at 20
                        // comments a page. Example: count 45 gives 2 full pages plus a remainder,
                        // so 3 pages; count 40 gives 2; count 0 gives 0 and no more pages.
                        if (commentPage == 1 && commentPageCount == 0) {
                            commentPageCount = count % 20 == 0 ? count / 20 : count / 20 + 1;
                            commentPop.setHasMore(commentPageCount > 1);
                        }
                        if (count > 0 && chapterId == mReadView.getCurrentChapterId()) {
                            JSONArray latest = JsonUtil.getJSONArray(resultData, "lists");
                            for (int i = 0; latest != null && i < latest.length(); i++) {
                                Comment comment = BeanParser.parseComment(JsonUtil.getJSONObject(latest, i));
                                comments.add(comment);
                            }
                            // Only the first page sets the chapter's comment number on the page
                            // and feeds the roll; later pages just extend the popup list.
                            if (commentPage == 1) {
                                mReadView.setChapterCommentNum(count);
                                mReadView.redraw();
                                if (ReadConfig.rollMode) {
                                    mMessageRoll.setMessages(comments);
                                }
                            }
                            commentPop.update();
                            commentPage += 1;
                            // With 3 pages, after page 1 commentPage is 2 and more remain; after
                            // page 3 it is 4 and the popup stops offering more.
                            commentPop.setHasMore(commentPage <= commentPageCount);
                        }
                    } else {
                        // A non-1 status ends a pending load-more in the popup and shows the
                        // server's message; a network failure only reports back when a load-more
                        // was pending.
                        if (commentPop.getRefreshLayout().isLoadingMore()) {
                            commentPop.getRefreshLayout().loadMoreComplete();
                        }
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (commentPop.getRefreshLayout().isLoadingMore()) {
                    commentPop.getRefreshLayout().loadMoreComplete();
                    YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                }
            }
        });
    }

    /**
     * Requests the book-wide comment list only to read its total for the badge: 0 hides it, 100 or
     * more shows "99+". Example: 150 shows "99+", 42 shows "42".
     */
    private void loadCommentCount() {
        Api.getCommentList(work.id, commentPage, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if ("SN000".equals(JsonUtil.getString(json, "ServerNo"))) {
                    JSONObject resultData = JsonUtil.getJSONObject(json, "ResultData");
                    if (JsonUtil.getInt(resultData, "status") == 1) {
                        int count = JsonUtil.getInt(resultData, "count");
                        mCommentNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        mCommentNum.setText(count >= 100 ? "99+" : String.valueOf(count));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Starts timing a visible session. If a stored minute total belongs to an earlier day, that
     * day's total is reported now; the stored values themselves are not changed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();

        String today = DateFormatUtil.format("yyyyMMdd");
        int accumulate = SpUtil.getInt(YueKan.getConfig(), "readTime");
        String lastDay = SpUtil.getString(YueKan.getConfig(), "readDate");
        if (accumulate != 0 && !TextUtils.isEmpty(lastDay) && !today.equals(lastDay)) {
            saveReadTime(lastDay, accumulate);
        }
    }

    /**
     * Counts whole minutes since onResume, truncating, and records only when more than one minute
     * was read. Example: 150 s gives 2 minutes and is added; 90 s gives 1 and is dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        long endTime = System.currentTimeMillis();
        int accumulate = (int) ((endTime - startTime) / 60000);

        String today = DateFormatUtil.format("yyyyMMdd");
        if (accumulate > 1) {
            int last = SpUtil.getInt(YueKan.getConfig(), "readTime");
            String day = SpUtil.getString(YueKan.getConfig(), "readDate");
            // The stored total is added only if it was recorded today; a total from another day is
            // replaced, so each saved value is one day's minutes. The day's running total is then
            // stored and reported.
            last = today.equals(day) ? last : 0;
            accumulate += last;
            SpUtil.put(YueKan.getConfig(), "readTime", accumulate);
            SpUtil.put(YueKan.getConfig(), "readDate", today);
            saveReadTime(today, accumulate);
        }
    }

    /**
     * Reports a day's accumulated minutes; the null callback means the response is ignored.
     */
    private void saveReadTime(String date, int accumulate) {
        Api.reportReadTime(date, accumulate, null);
    }

    /**
     * Loads the next comment page for whatever chapter is current.
     */
    public void loadComments() {
        loadComments(mReadView.getCurrentChapterId());
    }

    /**
     * Writing a comment needs a logged-in user; otherwise the login screen opens instead.
     */
    public void openComments() {
        if (YueKan.getAppUser().isLogin()) {
            WriteCommentDialog.show(this, work.id, mReadView.getCurrentChapterId());
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Shows the reward popup anchored on the reader for the current chapter when logged in,
     * otherwise opens login.
     */
    public void openReward() {
        if (YueKan.getAppUser().isLogin()) {
            new RewardPopup(this, work).show(mReadView, mReadView.getCurrentChapterId());
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Answers the storage request made by onQQClick with code 0. A grant only tells the user to
     * tap share again; any other outcome, including another request code, shows the failure toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            YueKan.toast(YueKan.NORMAL, "授权成功，请继续分享！！！");
        } else {
            YueKan.toast(YueKan.FAIL, "未授权，分享失败！！！");
        }
    }
}

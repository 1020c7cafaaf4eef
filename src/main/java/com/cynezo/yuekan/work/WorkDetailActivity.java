/*
 * Shows the detail page of one work whose id arrives in the "wid" intent extra. initView wires the
 * title bar, list layouts and a native ad slot, and initData then starts four independent
 * requests: detail, first comment page, fans and recommendations. Each request fills a list field
 * or the work field in place and refreshes the matching adapter or section; only the detail
 * request switches between the loading, content and error layouts. After the detail arrives, a
 * sale badge may start a one-second countdown driven by the main-looper handler. EventBus messages
 * keep the shelf button and comment list in sync with other screens until onDestroy stops the
 * timers and unregisters.
 */
package com.cynezo.yuekan.work;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mo.ad.AdLoader;
import com.mo.ad.core.AdManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.FanUser;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.bean.WorkRecommend;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.DensityUtil;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.AppLog;
import com.cynezo.yuekan.common.view.popupwindow.SharePopup;
import com.cynezo.yuekan.home.HomeActivity;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.shelf.ShelfManager;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.work.adapter.WorkDetailCommentAdapter;
import com.cynezo.yuekan.work.adapter.WorkDetailRecommendAdapter;
import com.cynezo.yuekan.work.adapter.WorkInfoFansAdapter;
import com.cynezo.yuekan.work.view.RewardPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkDetailActivity extends BaseActivity {

    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.cover)
    ImageView mCover;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.score)
    RatingBar mScore;
    @BindView(R.id.clickCount)
    TextView mClickCount;
    @BindView(R.id.cpAndAuthor)
    TextView mCpAndAuthor;
    @BindView(R.id.wordTotal)
    TextView mWordTotal;
    @BindView(R.id.readTotal)
    TextView mReadTotal;
    @BindView(R.id.fansTotal)
    TextView mFansTotal;
    @BindView(R.id.shareTotal)
    TextView mShareTotal;
    @BindView(R.id.description)
    TextView mDescription;
    @BindView(R.id.commentCount)
    TextView mCommentCount;
    @BindView(R.id.newChapterName)
    TextView mNewChapterName;
    @BindView(R.id.newChapterDate)
    TextView mNewChapterDate;
    @BindView(R.id.otherRecyclerView)
    RecyclerView mOtherRecyclerView;
    @BindView(R.id.sortRecyclerView)
    RecyclerView mSortRecyclerView;
    @BindView(R.id.commentView)
    RecyclerView mCommentView;
    @BindView(R.id.collect)
    TextView mCollect;
    @BindView(R.id.startRead)
    TextView mStartRead;
    @BindView(R.id.saleIcon)
    TextView mSaleIcon;
    @BindView(R.id.descriptionFlex)
    ImageView mDescriptionFlex;
    @BindView(R.id.saleTime)
    TextView mSaleTime;
    @BindView(R.id.hasComment)
    View mHasComment;
    @BindView(R.id.noComment)
    View mNoComment;
    @BindView(R.id.doCollect)
    View mDoCollect;
    @BindView(R.id.sortRecommendLayout)
    View mSortRecommendLayout;
    @BindView(R.id.otherRecommendLayout)
    View mOtherRecommendLayout;
    @BindView(R.id.bannerContainer)
    ViewGroup mNativeContainer;
    @BindView(R.id.fansList)
    RecyclerView mFansList;
    @BindView(R.id.fansLayout)
    View mFansLayout;

    /**
     * Null until loadWorkDetail succeeds; bindWorkInfo, the countdowns, share, syncWithShelf and
     * the click handlers that read it all depend on that first successful load.
     */
    private Work work;
    /**
     * Read from the "wid" extra in initData, defaulting to 0 when absent; every request and the
     * event filters compare against this value.
     */
    private int workId;
    private int recId;

    private SharePopup sharePopup;
    /**
     * Server-reported comment count, which can be larger than the number of comments actually
     * listed, since loadComments fetches only page 1; the event handler adjusts it by one per add
     * or delete.
     */
    private int commentTotal;
    private WorkDetailRecommendAdapter sortRecommendAdapter;
    private WorkDetailRecommendAdapter otherRecommendAdapter;
    private WorkDetailCommentAdapter commentAdapter;
    private WorkInfoFansAdapter fansAdapter;

    /**
     * Adapters are created over these list objects, so loaders must add to the same instances and
     * call notifyDataSetChanged rather than assign new lists.
     */
    private List<WorkRecommend> otherRecommendList = new ArrayList<>();
    private List<WorkRecommend> sortRecommendList = new ArrayList<>();
    private boolean descriptionExpanded;//文字描述是否展开
    private List<Comment> comments = new ArrayList<>();
    private List<FanUser> fans = new ArrayList<>();

    /**
     * The two what codes differ so each countdown reschedules itself on its own code and onDestroy
     * can cancel both separately.
     */
    private int discountTimerWhat = 1000;//限时折扣倒计时定时器
    private int monthTimerWhat = 2000;//包月折扣倒计时定时器
    /**
     * Bound to the main looper so countdown ticks can update views directly; each tick calls the
     * matching start*Countdown, which reposts the same code one second later while time remains.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == discountTimerWhat) {
                startDiscountCountdown();
            } else if (msg.what == monthTimerWhat) {
                startMonthCountdown();
            }
        }
    };

    @Override
    protected void initView() {
        // The layout must be set before ButterKnife.bind, because binding looks up the @BindView
        // ids in the inflated views.
        setContentView(R.layout.activity_work_detail);
        ButterKnife.bind(this);

        titleBar.setDividerVisible(false);
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setRightImageResource(R.drawable.boyi_share_icon_gray);
        titleBar.setLeftImageViewOnClickListener(backClickListener);
        titleBar.setRightImageViewOnClickListener(shareClickListener);
        // The middle title stays hidden until the page is scrolled past 50dp (see scrollListener),
        // and the share icon stays hidden until bindWorkInfo shows it, because share() reads work
        // fields that exist only after the detail loads.
        titleBar.getMiddleTextView().setVisibility(View.GONE);
        titleBar.getRightImageView().setVisibility(View.GONE);

        mScrollView.setOnScrollChangeListener(scrollListener);
        mSortRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mOtherRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mFansList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Vertical scrolling is turned off for the comment list so it lays out at full height and
        // scrolls as part of the outer NestedScrollView.
        mCommentView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // 初始化原生广告位：最后一个参数传入广告监听器
        AdLoader.loadNativeAd(WorkDetailActivity.this, -1, -2, new AdLoader.AdListener() {

            // 广告加载成功后回调，展示返回的第一个广告View
            @Override
            public void onADLoaded(AdManager mAdManager, List<? extends View> mAdViews) {
                // The ad container is revealed only when an ad actually arrives, so without an ad
                // the slot keeps its layout visibility.
                if (mNativeContainer.getVisibility() != View.VISIBLE) {
                    mNativeContainer.setVisibility(View.VISIBLE);
                }
                // Old children are removed first so repeated loads replace the ad instead of
                // stacking several views.
                if (mNativeContainer.getChildCount() > 0) {
                    mNativeContainer.removeAllViews();
                }
                // Only the first returned view is shown; the manager then binds that same view so
                // it can track it.
                View v = mAdViews.get(0);
                mNativeContainer.addView(v);
                mAdManager.bindAdView(v);
            }

            @Override
            public void onNoAD(int code) {
                Log.v("moad", "onNoAD code = " + code);
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked(AdManager adManager) {//原生广告被点击后回调
                Log.v("moad", "onADClicked");
            }

            @Override
            public void onADRequested(AdManager adManager) {
                adManager.render(1);
            }
        });
    }

    @Override
    protected void initData() {
        // Registered before any request starts, so events posted while the loads are in flight
        // still reach onEventBus; onDestroy unregisters.
        EventBus.getDefault().register(this);

        workId = getIntent().getIntExtra("wid", 0);
        // recId defaults to 0 and is passed only to the detail request.
        recId = getIntent().getIntExtra("recid", 0);

        MobclickAgent.onEvent(context, "xq");

        // The last argument selects the adapter's mode: 0 for the same-category list and 1 for the
        // other-recommendations list, matching the sort_rec and good_rec arrays in loadRecommends.
        sortRecommendAdapter = new WorkDetailRecommendAdapter(context, sortRecommendList, 0);
        mSortRecyclerView.setAdapter(sortRecommendAdapter);
        otherRecommendAdapter = new WorkDetailRecommendAdapter(context, otherRecommendList, 1);
        mOtherRecyclerView.setAdapter(otherRecommendAdapter);
        commentAdapter = new WorkDetailCommentAdapter(context, comments);
        commentAdapter.setClickListener(commentItemListener);
        mCommentView.setAdapter(commentAdapter);
        fansAdapter = new WorkInfoFansAdapter(context, fans);
        mFansList.setAdapter(fansAdapter);

        // The four loads are independent and may finish in any order; each hides or shows only its
        // own section.
        loadWorkDetail();
        loadComments();
        loadFans();
        loadRecommends();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked on every resume because the shelf and reading records can change in other
        // screens, such as the reader; the same update runs in onEventBus for SHELF_CHANGED.
        boolean inShelf = ShelfManager.contains(workId);
        mDoCollect.setEnabled(!inShelf);
        mCollect.setEnabled(!inShelf);
        mCollect.setText(inShelf ? "已添加" : "加书架");

        boolean inReadList = ShelfManager.hasReadRecord(workId);
        // A stored read record changes the button label to "继续阅读"; onStartReadClick then copies
        // that progress into work before opening the reader.
        mStartRead.setText(inReadList ? "继续阅读" : "开始阅读");
    }

    private void loadWorkDetail() {
        // Success needs both ServerNo "SN000" and status 1 in ResultData; any other outcome closes
        // the page through onBackPressed, which also handles the launched-from-push case.
        Api.getWorkDetail(workId, recId, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                String serverNo = JsonUtil.getString(jo, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(jo, "ResultData");
                    int status = JsonUtil.getInt(resultData, "status");
                    if (status == 1) {
                        JSONObject info = JsonUtil.getJSONObject(resultData, "info");
                        // The base Work comes from "info", and the following blocks then overlay
                        // the statistics, sale settings and latest chapter from the "stat", "sell"
                        // and "latest" sections onto that same object.
                        work = BeanParser.parseWork(info);

                        JSONObject stat = JsonUtil.getJSONObject(resultData, "stat");
                        work.fansTotal = JsonUtil.getInt(stat, "fans_total");
                        work.shareTotal = JsonUtil.getInt(stat, "share_total");
                        work.readerCount = JsonUtil.getInt(stat, "uv");
                        work.pageViews = JsonUtil.getInt(stat, "pv");

                        JSONObject sell = JsonUtil.getJSONObject(resultData, "sell");
                        // The flags arrive as integers and only the value 1 counts as enabled;
                        // start and end values are compared against
                        // DateFormatUtil.currentSeconds(), so they are treated as seconds.
                        work.isDiscount = JsonUtil.getInt(sell, "is_discount") == 1;
                        work.discount = JsonUtil.getInt(sell, "discount");
                        work.discountStart = JsonUtil.getInt(sell, "discount_start");
                        work.discountEnd = JsonUtil.getInt(sell, "discount_end");
                        work.isMonth = JsonUtil.getInt(sell, "is_month") == 1;
                        work.monthStart = JsonUtil.getInt(sell, "month_start");
                        work.monthEnd = JsonUtil.getInt(sell, "month_end");

                        JSONObject latest = JsonUtil.getJSONObject(resultData, "latest");
                        work.latestChapter = BeanParser.parseChapter(latest);
                        // bindWorkInfo runs before the content layout is shown, so the page
                        // appears already filled.
                        bindWorkInfo();

                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                        onBackPressed();
                    }
                } else {
                    Api.handleServerError(context, serverNo);
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A network failure leaves the page open with the error layout; onRetry repeats
                // only this request, while the comment, fan and recommendation sections keep
                // whatever state their own requests produced.
                loadingLayout.setVisibility(View.GONE);
                wrongLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onRetry() {
        loadingLayout.setVisibility(View.VISIBLE);
        wrongLayout.setVisibility(View.GONE);
        loadWorkDetail();
    }

    //亮点评论
    private void loadComments() {
        // Requests only page 1; the full list is in CommentListActivity, opened from
        // onMoreCommentClick.
        Api.getCommentList(workId, 1, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                String serverNo = JsonUtil.getString(jo, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(jo, "ResultData");
                    int status = JsonUtil.getInt(resultData, "status");
                    if (status == 1) {
                        // Clearing first matters because an event with code 10030 calls this
                        // method again, and the old entries would otherwise be duplicated.
                        comments.clear();

                        commentTotal = JsonUtil.getInt(resultData, "count");
                        JSONArray lists = JsonUtil.getJSONArray(resultData, "lists");
                        // A missing "lists" array is treated like an empty one, so the
                        // empty-comment view is shown.
                        for (int i = 0; lists != null && i < lists.length(); i++) {
                            JSONObject json = JsonUtil.getJSONObject(lists, i);
                            Comment comment = BeanParser.parseComment(json);
                            comments.add(comment);
                        }
                        if (comments.size() > 0) {
                            // The header shows the server's total count, not the size of the
                            // loaded page; for example, 3 listed comments with count 42 still
                            // display the formatted 42.
                            mCommentCount.setText(String.format(Locale.getDefault(), "互动%s",
                                    DateFormatUtil.formatCount(commentTotal)));

                            commentAdapter.notifyDataSetChanged();
                            mHasComment.setVisibility(View.VISIBLE);
                            mNoComment.setVisibility(View.GONE);
                        } else {
                            mHasComment.setVisibility(View.GONE);
                            mNoComment.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mHasComment.setVisibility(View.GONE);
                        mNoComment.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHasComment.setVisibility(View.GONE);
                    mNoComment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                mHasComment.setVisibility(View.GONE);
                mNoComment.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadFans() {
        // Fans are appended to the existing list; in this class the method is called only from
        // initData.
        Api.getFansList(workId, 1, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                String serverNo = JsonUtil.getString(jo, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(jo, "ResultData");
                    // The server names this array "fensiList"; a missing array is treated as no
                    // fans, and the whole fans section is hidden.
                    JSONArray fansList = JsonUtil.getJSONArray(resultData, "fensiList");
                    for (int i = 0; fansList != null && i < fansList.length(); i++) {
                        JSONObject json = JsonUtil.getJSONObject(fansList, i);
                        FanUser fan = BeanParser.parseFan(json);
                        fans.add(fan);
                    }
                    if (fans.size() > 0) {
                        fansAdapter.notifyDataSetChanged();
                        mFansLayout.setVisibility(View.VISIBLE);
                    } else {
                        mFansLayout.setVisibility(View.GONE);
                    }
                } else {
                    mFansLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                mFansLayout.setVisibility(View.GONE);
            }
        });
    }


    private void loadRecommends() {
        Api.getRecommend(workId, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                String serverNo = JsonUtil.getString(jo, "ServerNo");
                if ("SN000".equals(serverNo)) {
                    JSONObject resultData = JsonUtil.getJSONObject(jo, "ResultData");
                    int status = JsonUtil.getInt(resultData, "status");
                    if (status == 1) {
                        // "good_rec" fills the other-recommendations row and "sort_rec" fills the
                        // same-category row; each row is shown or hidden independently, so one can
                        // appear while the other is empty.
                        JSONArray otherRecommendArray = JsonUtil.getJSONArray(resultData, "good_rec");
                        for (int i = 0; otherRecommendArray != null && i < otherRecommendArray.length(); i++) {
                            JSONObject json = JsonUtil.getJSONObject(otherRecommendArray, i);
                            otherRecommendList.add(WorkRecommend.parse(json));
                        }
                        if (otherRecommendList.size() > 0) {
                            otherRecommendAdapter.notifyDataSetChanged();
                            mOtherRecommendLayout.setVisibility(View.VISIBLE);
                        } else {
                            mOtherRecommendLayout.setVisibility(View.GONE);
                        }

                        JSONArray sortRecArray = JsonUtil.getJSONArray(resultData, "sort_rec");
                        for (int i = 0; sortRecArray != null && i < sortRecArray.length(); i++) {
                            JSONObject json = JsonUtil.getJSONObject(sortRecArray, i);
                            sortRecommendList.add(WorkRecommend.parse(json));
                        }
                        if (sortRecommendList.size() > 0) {
                            sortRecommendAdapter.notifyDataSetChanged();
                            mSortRecommendLayout.setVisibility(View.VISIBLE);
                        } else {
                            mSortRecommendLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mSortRecommendLayout.setVisibility(View.GONE);
                        mOtherRecommendLayout.setVisibility(View.GONE);
                    }
                } else {
                    mSortRecommendLayout.setVisibility(View.GONE);
                    mOtherRecommendLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                mSortRecommendLayout.setVisibility(View.GONE);
                mOtherRecommendLayout.setVisibility(View.GONE);
            }
        });
    }

    private void bindWorkInfo() {
        // The title-bar text set here stays hidden until scrollListener reveals it; the share icon
        // becomes visible now that work exists.
        titleBar.setMiddleText(work.title);
        titleBar.getRightImageView().setVisibility(View.VISIBLE);
        ImageLoader.load(context, work.cover, R.drawable.default_work_cover, mCover);
        mTitle.setText(work.title);
        // The integer score drives both the rating bar progress and the "分" label; onEventBus may
        // later fill the bar from a new comment's score if it is still 0.
        mScore.setProgress(work.score);
        mClickCount.setText(String.format(Locale.getDefault(), "%s分", DateFormatUtil.formatCount(work.score)));

        // Without a publisher name only the author is shown; otherwise the two are joined with
        // "丨".
        if (TextUtils.isEmpty(work.cp)) {
            mCpAndAuthor.setText(work.author);
        } else {
            mCpAndAuthor.setText(String.format(Locale.getDefault(),
                    "%s丨%s", work.cp, work.author));
        }

        String wordCount = DateFormatUtil.formatCount(work.wordCount);
        // Any trailing "+" from formatCount is removed so the word count reads as a plain number
        // before "字".
        if (wordCount.endsWith("+")) {
            wordCount = wordCount.substring(0, wordCount.lastIndexOf("+"));
        }
        mWordTotal.setText(String.format(Locale.getDefault(), "%s字   %s人在读",
                wordCount, DateFormatUtil.formatCount(work.readerCount)));

        //限时折扣和包月营销同时开启
        if (work.isMonth && work.isDiscount) {
            // When both promotions are on, the monthly badge is chosen only for a monthly VIP
            // whose membership outlasts the promotion; for example, with monthEnd 1000 and expiry
            // 1200 the monthly badge shows, while expiry 900 falls back to the discount badge.
            if (YueKan.getAppUser().isMonthVip && YueKan.getAppUser().monthVipExpireTime > work.monthEnd) {
                //限时折扣和包月营销都生效的情况下，如果是包月用户且包月没有过期，则显示“包月”标签，否则显示“xx折”标签
                updateMonthSaleBadge();
            } else {
                updateDiscountSaleBadge();//否则显示“xx折”标签
            }
        } else {
            // With only one promotion flag on, or neither, that flag picks the badge; the update
            // methods themselves hide the badge when their promotion is not currently valid.
            if (work.isMonth) {//如果只开启了包月营销活动，则显示“包月”标签
                updateMonthSaleBadge();
            } else {
                updateDiscountSaleBadge();
            }
        }

        mReadTotal.setText(DateFormatUtil.formatCount(work.readerCount));
        mFansTotal.setText(DateFormatUtil.formatCount(work.fansTotal));
        mShareTotal.setText(DateFormatUtil.formatCount(work.shareTotal));

        mDescription.setText(work.description);

        mNewChapterName.setText(work.latestChapter.title);
        // A finished work shows "已完结" instead of a time; otherwise the latest chapter's timestamp
        // goes through formatRelativeTime.
        mNewChapterDate.setText(work.finishState == 1 ? "已完结" : formatRelativeTime(work.latestChapter.time));
    }

    /**
     * Turns a timestamp in seconds into a coarse label from the difference to now. For example, a
     * 3725-second difference gives min 62, then hour 1, so "1小时前"; under 60 seconds, or a
     * timestamp in the future, gives "刚刚"; 24 hours or more gives "连载中" rather than a day count.
     */
    public static String formatRelativeTime(int time) {
        String str;
        int current = DateFormatUtil.currentSeconds();
        int update = current - time;
        if (update < 60) {
            str = "刚刚";
        } else {
            int min = update / 60;
            if (min < 60) {
                str = min + "分钟前";
            } else {
                int hour = min / 60;
                if (hour < 24) {
                    str = hour + "小时前";
                } else {
                    str = "连载中";
                }
            }
        }
        return str;
    }

    /**
     * 显示书籍包月折扣信息
     */
    private void updateMonthSaleBadge() {
        // Shown only when the monthly promotion is on, its window is well ordered and its end is
        // still in the future; the countdown then starts ticking immediately.
        if (work.isMonth && work.monthStart < work.monthEnd && work.monthEnd > DateFormatUtil.currentSeconds()) {
            mSaleIcon.setVisibility(View.VISIBLE);
            mSaleTime.setVisibility(View.VISIBLE);
            mSaleIcon.setText("包月");
            startMonthCountdown();
        } else {
            mSaleIcon.setVisibility(View.GONE);
            mSaleTime.setVisibility(View.GONE);
        }
    }

    /**
     * 显示书籍限时折扣信息
     */
    private void updateDiscountSaleBadge() {
        // A discount badge requires a well-ordered window that has not yet ended and a value below
        // 10. A value of 0 shows "限免", and for example 8 shows "8折"; a value of 10 or more hides
        // the badge.
        if (work.isDiscount && work.discountStart < work.discountEnd
                && work.discountEnd > DateFormatUtil.currentSeconds() && work.discount < 10) {
            mSaleIcon.setVisibility(View.VISIBLE);
            mSaleTime.setVisibility(View.VISIBLE);
            mSaleIcon.setText(work.discount == 0 ? "限免" : String.format(Locale.getDefault(), "%d折", work.discount));
            startDiscountCountdown();
        } else {
            mSaleIcon.setVisibility(View.GONE);
            mSaleTime.setVisibility(View.GONE);
        }
    }

    /**
     * 限时折扣倒计时
     */
    private void startDiscountCountdown() {
        // Splits the remaining seconds into days, hours, minutes and seconds; for example, 93784
        // gives second 4, minute 1563, minuteOfHour 3, totalHours 26, hours 2 and days 1, so the
        // label reads "1天 02:03:04".
        int timeSpan = work.discountEnd - DateFormatUtil.currentSeconds();
        // Once the end has passed, the badge is hidden and no new message is posted, so the
        // countdown stops by itself.
        if (timeSpan <= 0) {//已过期
            mSaleIcon.setVisibility(View.GONE);
            mSaleTime.setVisibility(View.GONE);
        } else {
            int second = timeSpan % 60;
            int minute = timeSpan / 60;

            int minuteOfHour = minute % 60;
            int totalHours = minute / 60;//剩余小时

            int hours = totalHours % 24;
            int days = totalHours / 24;//剩余天数
            // Only the label prefix depends on the discount: 0 is shown as a free period, any
            // other value as a special price.
            if (work.discount == 0) {
                mSaleTime.setText(String.format(Locale.getDefault(), "限时免费：%d天 %02d:%02d:%02d",
                        days, hours, minuteOfHour, second));
            } else {
                mSaleTime.setText(String.format(Locale.getDefault(), "限时特价：%d天 %02d:%02d:%02d",
                        days, hours, minuteOfHour, second));
            }
            // Reposting under the discount code keeps the tick loop going through handleMessage
            // until expiry or onDestroy.
            handler.sendEmptyMessageDelayed(discountTimerWhat, 1000);
        }

    }

    /**
     * 包月营销倒计时
     */
    private void startMonthCountdown() {
        // Same day/hour/minute/second breakdown as the discount countdown, measured against
        // monthEnd and reposted under the monthly code.
        int timeSpan = work.monthEnd - DateFormatUtil.currentSeconds();
        if (timeSpan <= 0) {//已过期
            mSaleIcon.setVisibility(View.GONE);
            mSaleTime.setVisibility(View.GONE);
        } else {
            int second = timeSpan % 60;
            int minute = timeSpan / 60;

            int minuteOfHour = minute % 60;
            int totalHours = minute / 60;//剩余小时

            int hours = totalHours % 24;
            int days = totalHours / 24;//剩余天数

            mSaleTime.setText(String.format(Locale.getDefault(), "包月：%d天 %02d:%02d:%02d",
                    days, hours, minuteOfHour, second));
            handler.sendEmptyMessageDelayed(monthTimerWhat, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            // numRunning of the top task counts its running activities; a value of 1 means this
            // page is the only one in the task.
            int numActivities = activityManager.getRunningTasks(1).get(0).numRunning;
            AppLog.log(getClass().getSimpleName(), "numActivities = " + numActivities);
            // Only for launches marked with the "push" extra: when nothing else is in the task,
            // HomeActivity is started before this page finishes, so back does not leave the app
            // empty.
            if (getIntent().getBooleanExtra("push", false)) {
                if (numActivities == 1) {//如果是从推送通知启动
                    startActivity(new Intent(context, HomeActivity.class));
                }
            }
        }
        // Always runs, so the page still closes after the optional home launch.
        super.onBackPressed();
    }

    @OnClick({R.id.description, R.id.descriptionFlex})
    void onDescriptionClick() {
        // Toggles between a 3-line preview and the full text, switching the arrow icon to match;
        // both the text and the arrow share this handler.
        if (descriptionExpanded) {
            descriptionExpanded = false;
            mDescription.setMaxLines(3);
            mDescriptionFlex.setImageResource(R.drawable.boyi_down_arrow_gray);
        } else {
            descriptionExpanded = true;
            mDescription.setMaxLines(Integer.MAX_VALUE);
            mDescriptionFlex.setImageResource(R.drawable.boyi_up_arrow_gray);
        }
    }

    @OnClick(R.id.shareTotal)
    void onShareClick() {
        share();
    }

    @OnClick(R.id.moreComment)
    void onMoreCommentClick() {
        MobclickAgent.onEvent(context, "xq_5");
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("wid", workId);
        startActivity(intent);
    }

    @OnClick(R.id.newChapterLayout)
    void onNewChapterClick() {
        MobclickAgent.onEvent(context, "xq_1");

        Intent intent = new Intent(context, CatalogActivity.class);
        // The whole Work is passed as an extra, so the catalog receives the fields loaded and
        // merged in loadWorkDetail.
        intent.putExtra("work", work);
        startActivity(intent);
    }

    @OnClick(R.id.writeComment)
    void onWriteCommentClick() {
        MobclickAgent.onEvent(context, "xq_6");

        Intent intent = new Intent(context, PublishCommentActivity.class);
        intent.putExtra("wid", work.id);
        startActivity(intent);
    }

    @OnClick(R.id.reward)
    void onRewardClick() {
        // Logged-out users are sent to LoginActivity instead of seeing the reward popup.
        if (YueKan.getAppUser().isLogin()) {
            MobclickAgent.onEvent(context, "xq_3");
            new RewardPopup(WorkDetailActivity.this, work).show(titleBar, 0);
        } else {
            startActivity(new Intent(WorkDetailActivity.this, LoginActivity.class));
        }
    }

    @OnClick(R.id.startRead)
    void onStartReadClick() {
        MobclickAgent.onEvent(context, "xq_9");
        // Copies any stored reading progress into work before it is passed on, so the reader opens
        // at the saved position rather than from the start.
        syncWithShelf();

        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("work", work);
        startActivity(intent);
    }

    @OnClick(R.id.collect)
    void onCollectClick() {//加入书架
        MobclickAgent.onEvent(context, "xq_4");
        syncWithShelf();

        // A shelf holding 100 or more works refuses the add; from 90 to 99 it adds after a warning
        // (for example, 95 shows the warning and then adds); below 90 it adds silently.
        int shelfCount = ShelfManager.getAll().size();
        if (shelfCount >= 100) {
            YueKan.toast(YueKan.INFO, "书架已满，请先清理书架哟！");
        } else if (shelfCount >= 90) {
            YueKan.toast(YueKan.INFO, "书架快满了，注意清理书架哟！");
            ShelfManager.add(context, work);
            YueKan.toast(YueKan.SUCCESS, "加书架成功");
            // Only the collect container is disabled here; the label text is refreshed by onResume
            // or by a SHELF_CHANGED event.
            mDoCollect.setEnabled(false);
        } else {
            ShelfManager.add(context, work);
            YueKan.toast(YueKan.SUCCESS, "加书架成功");
            mDoCollect.setEnabled(false);
        }
    }

    /**
     * 分享
     */
    private void share() {
        MobclickAgent.onEvent(context, "xq_2");

        // The popup is built once, on first use, from the work's title, description and cover, and
        // then reused; description falls back to fixed text when empty.
        if (sharePopup == null) {
            UMWeb web = new UMWeb("http://m.bookshare.example/share/novel");
            web.setTitle(String.format(Locale.getDefault(), "《%s》好书分享", work.title));//标题
            web.setDescription(TextUtils.isEmpty(work.description) ? "亲爱的，我发现了一本有趣的小说，快来陪我一起看哇~" : work.description);//描述
            web.setThumb(new UMImage(context, work.cover));//缩略图

            sharePopup = new SharePopup(this, 1, work.id, web);
        }
        sharePopup.show(titleBar);
    }

    // 书架中已有该书时，同步阅读进度
    private void syncWithShelf() {
        // Only works with a read record are synced; the shelf copy holds the stored chapter order,
        // position, page and last read time that overwrite the values on work.
        if (ShelfManager.hasReadRecord(work.id)) {
            Work shelfWork = ShelfManager.getWork(work.id);
            if (shelfWork != null) {
                work.readChapterOrder = shelfWork.readChapterOrder;
                work.readChapterPos = shelfWork.readChapterPos;
                work.readPage = shelfWork.readPage;
                work.lastReadTime = shelfWork.lastReadTime;
            }
        }
    }

    /**
     * Runs on the main thread, so each branch updates views directly; every comment branch relies
     * on msg.obj holding the type expected for its what code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        if (msg.what == ShelfManager.SHELF_CHANGED) {
            boolean inShelf = ShelfManager.contains(work.id);
            mDoCollect.setEnabled(!inShelf);
            mCollect.setEnabled(!inShelf);
            mCollect.setText(inShelf ? "已添加" : "加书架");
        } else if (msg.what == 10017 || msg.what == 10024) {
            Comment comment = (Comment) msg.obj;
            if (comment.workId == workId) {
                comments.add(0, comment);
                commentTotal++;

                mCommentCount.setText(String.format(Locale.getDefault(), "互动%s",
                        DateFormatUtil.formatCount(commentTotal)));
                commentAdapter.notifyDataSetChanged();

                mHasComment.setVisibility(View.VISIBLE);
                mNoComment.setVisibility(View.GONE);

                // A zero rating bar takes its first value from the new comment's score.
                if (mScore.getProgress() == 0) {
                    mScore.setProgress(comment.score);
                }
            }
        } else if (msg.what == 10026) {
            Comment deleteCommentItem = (Comment) msg.obj;
            // Removes only the first entry equal to the deleted comment, then stops; comments not
            // in the loaded page are ignored, and the count is unchanged.
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.equals(deleteCommentItem)) {
                    comments.remove(i);
                    commentTotal--;
                    mCommentCount.setText(String.format(Locale.getDefault(), "互动%s",
                            DateFormatUtil.formatCount(commentTotal)));
                    commentAdapter.notifyDataSetChanged();

                    if (comments.size() > 0) {
                        mHasComment.setVisibility(View.VISIBLE);
                        mNoComment.setVisibility(View.GONE);
                    } else {
                        mHasComment.setVisibility(View.GONE);
                        mNoComment.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        } else if (msg.what == 10025) {
            // Code 10025 copies the like state onto the matching entry; likeComment posts this
            // same code, so its own result also comes back through here.
            Comment likeComment = (Comment) msg.obj;
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.equals(likeComment)) {
                    comment.liked = likeComment.liked;
                    comment.likeCount = likeComment.likeCount;
                    commentAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (msg.what == 10027) {
            // Code 10027 replaces the replies of the matching entry with those carried by the
            // message.
            Comment repliedComment = (Comment) msg.obj;
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.equals(repliedComment)) {
                    comment.replies = repliedComment.replies;
                    commentAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (msg.what == 10030 && ((int) msg.obj) == workId) {
            loadComments();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed so the handler stops reposting itself and touching this page's
        // views once the page is gone.
        handler.removeMessages(discountTimerWhat);
        handler.removeMessages(monthTimerWhat);

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK, which needs them to finish share and login flows
        // started from SharePopup.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 with a granted first permission reports success; any other request code,
        // or an empty or denied result, shows the failure toast.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            YueKan.toast(YueKan.NORMAL, "授权成功，请继续分享！！！");
        } else {
            YueKan.toast(YueKan.FAIL, "未授权，分享失败！！！");
        }
    }

    private NestedScrollView.OnScrollChangeListener scrollListener= new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Uses the view's current scroll offset against 50dp converted to pixels; past that
            // point the title-bar text appears, and it hides again when scrolled back up.
            if (mScrollView.getScrollY() > DensityUtil.toPx(context, 50)) {
                titleBar.getMiddleTextView().setVisibility(View.VISIBLE);
            } else {
                titleBar.getMiddleTextView().setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            share();
        }
    };
    private WorkDetailCommentAdapter.WorkCommentClickListener commentItemListener = new WorkDetailCommentAdapter.WorkCommentClickListener() {
        @Override
        public void onLikeClick(Comment comment) {
            likeComment(comment);
        }

        @Override
        public void onItemClick(Comment comment) {
            // Opens a single comment by passing both this page's work id and the comment's own id.
            Intent intent = new Intent(context, CommentDetailActivity.class);
            intent.putExtra("wid", workId);
            intent.putExtra("id", comment.id);
            startActivity(intent);
        }
    };

    /**
     * 点赞评论
     *
     * @param comment 要点赞的评论
     */
    private void likeComment(final Comment comment) {
        // Logged-out users go to LoginActivity and no request is sent.
        if (!YueKan.getAppUser().isLogin()) {//若用户未登录则跳转到登录页面
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            showLoading("点赞中···");
            // The action code toggles: 2 when the comment is already liked (unlike), otherwise 1
            // (like).
            Api.likeComment(comment.workId, comment.id, comment.liked == 1 ? 2 : 1, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jo) {
                    hideLoading();
                    String serverNo = JsonUtil.getString(jo, "ServerNo");
                    if ("SN000".equals(serverNo)) {
                        JSONObject resultData = JsonUtil.getJSONObject(jo, "ResultData");
                        int status = JsonUtil.getInt(resultData, "status");
                        if (status == 1) {
                            // The local state flips only after the server confirms status 1, and
                            // the count moves by one in the same direction as the flag.
                            if (comment.liked == 1) {
                                YueKan.toast(YueKan.SUCCESS, "取消成功");
                                comment.liked = 0;
                                comment.likeCount--;
                            } else {
                                YueKan.toast(YueKan.SUCCESS, "点赞成功");
                                comment.liked = 1;
                                comment.likeCount++;
                            }
                            // The change is broadcast as code 10025 so this page's list and any
                            // other subscriber update the matching comment.
                            Message message = Message.obtain();
                            message.what = 10025;
                            message.obj = comment;
                            EventBus.getDefault().post(message);
                        } else {
                            YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
                        }
                    } else {
                        Api.handleServerError(context, serverNo);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    // The loading dialog is hidden on both success and failure so it never stays
                    // on screen.
                    hideLoading();
                    YueKan.toast(YueKan.FAIL, "网络罢工啦！");
                }
            });
        }
    }

}

/*
 * Shows all comments on one work: a paged list and a separate set of top comments, both handed to
 * one adapter, with pull-to-refresh, load-more, liking, sharing and opening a comment's detail.
 * initData reads the work id and starts both requests. On its first page, loadComments also reads
 * the total count to work out pageCount, and the work info that sharing needs. Changes made on
 * other screens arrive as EventBus messages and are merged into both lists in onEventBus, so the
 * activity stays registered from initData until onDestroy. Refresh and retry both set page back to
 * 1 and pageCount to 0 before reloading.
 */
package com.cynezo.yuekan.work;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.BeanParser;
import com.cynezo.yuekan.bean.Comment;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseActivity;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseFooterView;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.view.popupwindow.SharePopup;
import com.cynezo.yuekan.user.login.LoginActivity;
import com.cynezo.yuekan.work.adapter.CommentListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {
	/**
	 * Work info taken from the first successful page response; it is null until then and is reset
	 * by onRetry, and the share icon is hidden while it is null.
	 */
	private Work work;

	private int workId;
	/**
	 * Total reported by the server on the first page, then adjusted locally as comments are added
	 * or deleted through events; it is passed to the adapter after every change.
	 */
	private int commentCount;
	private List<Comment> comments = new ArrayList<Comment>();
	private List<Comment> topComments = new ArrayList<Comment>();
	private CommentListAdapter commentAdapter;

	/**
	 * Next page to request, starting at 1 and advanced after each successful page, so after
	 * loading page 3 it holds 4.
	 */
	private int page = 1;
	/**
	 * Page total, where 0 means not yet known; the first-page response sets it, and load-more
	 * stays enabled while page <= pageCount.
	 */
	private int pageCount = 0;

	@BindView(R.id.recyclerView) RecyclerView mRecyclerView;
	@BindView(R.id.refreshLayout) PullRefreshLayout mRefreshLayout;
	@BindView(R.id.refreshHeader) RefreshHeaderView mRefreshHeader;
	@BindView(R.id.loadFooter) LoadFooterView mLoadFooter;

	private SharePopup sharePopup;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_work_comment_list);
		ButterKnife.bind(this);

		titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
		titleBar.setLeftImageViewOnClickListener(backClickListener);
		titleBar.setMiddleText("全部评论");
		titleBar.setRightImageResource(R.drawable.boyi_share_icon_gray);
		titleBar.setRightImageViewOnClickListener(shareClickListener);
		titleBar.getRightImageView().setVisibility(View.GONE);
		titleBar.setDividerVisible(false);

		mRefreshHeader.setOnRefreshListener(refreshListener);
		mLoadFooter.setOnLoadListener(loadMoreListener);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
	}

	@Override
	protected void initData() {
		EventBus.getDefault().register(this);

		// Falls back to the field's current value, 0 on first entry, when the intent has no "wid"
		// extra.
		workId = getIntent().getIntExtra("wid", workId);

		// The adapter receives the same list objects that this activity later edits in place;
		// after each edit the code calls setTotalCount rather than replacing the lists.
		commentAdapter = new CommentListAdapter(context, commentCount, comments, topComments);
		commentAdapter.setClickListener(commentItemListener);
		mRecyclerView.setAdapter(commentAdapter);

		loadComments();
		loadTopComments();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread, so the list edits here run on the thread the RecyclerView
	 * draws from.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(Message msg) {
		int index = 0;
		// Code 10017 inserts the new comment at the top of the paged list and raises the total by
		// one; the top-comment list is left alone.
		if (msg.what == 10017) {
			Comment comment = (Comment) msg.obj;
			comments.add(0, comment);
			commentCount++;
			commentAdapter.setTotalCount(commentCount);

		} else if (msg.what == 10025) {
			Comment comment = (Comment) msg.obj;
			while (index < topComments.size()) {
				Comment listedComment = topComments.get(index);
				if (listedComment.equals(comment)) {
					listedComment.liked = comment.liked;
					listedComment.likeCount = comment.likeCount;
					break;
				}
				index++;
			}

			index = 0;
			while (index < comments.size()) {
				Comment listedComment = comments.get(index);
				if (listedComment.equals(comment)) {
					listedComment.liked = comment.liked;
					listedComment.likeCount = comment.likeCount;
					break;
				}
				index++;
			}
			commentAdapter.setTotalCount(commentCount);

		} else if (msg.what == 10027) {
			Comment comment = (Comment) msg.obj;

			index = 0;
			while (index < topComments.size()) {
				Comment listedComment = topComments.get(index);
				if (listedComment.equals(comment)) {
					listedComment.replyCount = comment.replyCount;
					// Cleared and refilled rather than reassigned, so the listed comment keeps its
					// own list object.
					listedComment.replies.clear();
					listedComment.replies.addAll(comment.replies);
					break;
				}
				index++;
			}

			index = 0;
			while (index < comments.size()) {
				Comment listedComment = comments.get(index);
				if (listedComment.equals(comment)) {
					listedComment.replyCount = comment.replyCount;
					listedComment.replies.clear();
					listedComment.replies.addAll(comment.replies);
					break;
				}
				index++;
			}
			commentAdapter.setTotalCount(commentCount);

		} else if (msg.what == 10026) {
			Comment comment = (Comment) msg.obj;

			while (index < topComments.size()) {
				Comment listedComment = topComments.get(index);
				if (listedComment.equals(comment)) {
					topComments.remove(index);
					break;
				}
				index++;
			}

			index = 0;
			while (index < comments.size()) {
				Comment listedComment = comments.get(index);
				if (listedComment.equals(comment)) {
					comments.remove(index);
					commentCount--;
					break;
				}
				index++;
			}
			commentAdapter.setTotalCount(commentCount);

		} else if (msg.what == 10000) {
			topComments.clear();
			commentCount = 0;
			comments.clear();
			commentAdapter.setTotalCount(commentCount);
			onRetry();
		}
	}

	/** 刷新监听 */
	private BaseHeaderView.RefreshListener refreshListener = new BaseHeaderView.RefreshListener() {
		@Override
		public void onRefresh(BaseHeaderView headerView) {
			// With pageCount at 0, the next reply is read as a first page again; old rows are
			// cleared in the success callback, so they stay visible until new data arrives.
			page = 1;
			pageCount = 0;
			loadComments();
			loadTopComments();
		}
	};

	/** 加载监听 */
	private BaseFooterView.LoadListener loadMoreListener = new BaseFooterView.LoadListener() {
		@Override
		public void onLoad(BaseFooterView footerView) {
			loadComments();
		}
	};

	/** 评论列表项点击 */
	private CommentListAdapter.CommentClickListener commentItemListener = new CommentListAdapter.CommentClickListener() {

		@Override
		public void onLikeClick(Comment comment) {
			likeComment(comment);
		}

		@Override
		public void onItemClick(Comment comment) {
			Intent intent = new Intent(context, CommentDetailActivity.class);
			intent.putExtra("wid", workId);
			intent.putExtra("id", comment.id);
			startActivity(intent);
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
			if (sharePopup == null) {
				// Built on the first tap and reused afterwards; it reads work, and the share icon
				// is made visible only after work is assigned.
				String targetUrl = "http://share.example" + String.format(Locale.getDefault(), "/sc/share/comment_list/wid/%d", work.id);
				UMWeb umWeb = new UMWeb(targetUrl);
				umWeb.setThumb(new UMImage(context, work.cover));
				umWeb.setTitle("书评 | 《" + work.title + "》");
				umWeb.setDescription(work.description);
				sharePopup = new SharePopup(CommentListActivity.this, 4, 0, umWeb);
			}
			sharePopup.show(titleBar);
		}
	};

	@OnClick(R.id.comment)
	void onCommentClick() {
		Intent intent = new Intent();
		// A user who is not logged in goes to the login screen instead, with no work id passed.
		if (YueKan.getAppUser().isLogin()) {
			intent.setClass(CommentListActivity.this, PublishCommentActivity.class);
			intent.putExtra("wid", workId);
		} else {
			intent.setClass(CommentListActivity.this, LoginActivity.class);
		}
		startActivity(intent);
	}

	@Override
	protected void onRetry() {
		// Returns the screen to its first-load state: paging cleared, work dropped so it is parsed
		// again, share hidden and the loading layout shown.
		page = 1;
		pageCount = 0;
		work = null;
		titleBar.getRightImageView().setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		wrongLayout.setVisibility(View.GONE);
		loadComments();
		loadTopComments();
	}

	private void loadComments() {
		Api.getCommentList(workId, page, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject resp) {
				String serverNo = JsonUtil.getString(resp, "ServerNo");
				if ("SN000".equals(serverNo)) {
					JSONObject resultData = JsonUtil.getJSONObject(resp, "ResultData");
					if (JsonUtil.getInt(resultData, "status") == 1) {
						// The refresh layout's state tells which action started this request: a
						// pull-refresh replaces the list, a load-more appends, and neither means a
						// first load or retry, which swaps the loading layout for the content.
						if (mRefreshLayout.isRefreshing()) {
							mRefreshLayout.stopRefresh();
							comments.clear();
						} else if (mRefreshLayout.isLoadingMore()) {
							mRefreshLayout.loadMoreComplete();
						} else {
							loadingLayout.setVisibility(View.GONE);
							contentLayout.setVisibility(View.VISIBLE);
						}

						if (work == null) {
							JSONObject workinfo = JsonUtil.getJSONObject(resultData, "workinfo");
							work = BeanParser.parseWork(workinfo);
							titleBar.getRightImageView().setVisibility(View.VISIBLE);
						}

						// First page only, taking 20 comments per page. For example, count 45
						// gives 45 % 20 = 5, so pageCount = 2 + 1 = 3; count 40 gives exactly 2;
						// count 0 gives 0 and hides the footer.
						if (page == 1 && pageCount == 0) {
							commentCount = JsonUtil.getInt(resultData, "count");
							pageCount = commentCount % 20 == 0 ? commentCount / 20 : (commentCount / 20 + 1);
							mRefreshLayout.setHasFooter(pageCount > 1);
						}

						JSONArray lists = JsonUtil.getJSONArray(resultData, "lists");
						for (int i = 0; lists != null && i < lists.length(); i++) {
							JSONObject item = JsonUtil.getJSONObject(lists, i);
							Comment comment = BeanParser.parseComment(item);
							comments.add(comment);
						}
						commentAdapter.setTotalCount(commentCount);

						// After page 3 of 3, page becomes 4; 4 <= 3 is false, so the footer is
						// switched off.
						page++;
						mRefreshLayout.setHasFooter(page <= pageCount);

					} else {
						// A status other than 1 closes whichever indicator is active, or shows the
						// error layout on a first load, then toasts the server's message.
						if (mRefreshLayout.isRefreshing()) mRefreshLayout.stopRefresh();
						else if (mRefreshLayout.isLoadingMore()) mRefreshLayout.loadMoreComplete();
						else {
							loadingLayout.setVisibility(View.GONE);
							wrongLayout.setVisibility(View.VISIBLE);
						}
						YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
					}
				} else {
					// A server code other than "SN000" gets the same indicator handling, then the
					// code goes to Api.handleServerError.
					if (mRefreshLayout.isRefreshing()) mRefreshLayout.stopRefresh();
					else if (mRefreshLayout.isLoadingMore()) mRefreshLayout.loadMoreComplete();
					else {
						loadingLayout.setVisibility(View.GONE);
						wrongLayout.setVisibility(View.VISIBLE);
					}
					Api.handleServerError(context, serverNo);
				}
			}

			@Override
			public void onFailure(String errMsg) {
				YueKan.toast(YueKan.FAIL, "网络罢工啦！");
				if (mRefreshLayout.isRefreshing()) {
					mRefreshLayout.stopRefresh();
				} else if (mRefreshLayout.isLoadingMore()) {
					mRefreshLayout.loadMoreComplete();
				} else {
					loadingLayout.setVisibility(View.GONE);
					wrongLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Requested alongside the paged list and independent of page. The list is cleared only on a
	 * successful reply, so a failure or a bad status keeps the previous top comments without any
	 * message.
	 */
	private void loadTopComments() {
		Api.getTopComments(workId, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject resp) {
				String serverNo = JsonUtil.getString(resp, "ServerNo");
				if ("SN000".equals(serverNo)) {
					JSONObject resultData = JsonUtil.getJSONObject(resp, "ResultData");
					if (JsonUtil.getInt(resultData, "status") == 1) {
						topComments.clear();
						JSONArray lists = JsonUtil.getJSONArray(resultData, "lists");
						for (int i = 0; lists != null && i < lists.length(); i++) {
							JSONObject item = JsonUtil.getJSONObject(lists, i);
							Comment comment = BeanParser.parseComment(item);
							topComments.add(comment);
						}
						commentAdapter.setTotalCount(commentCount);
					}
				}
			}

			@Override
			public void onFailure(String errMsg) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to the Umeng share API so that share flows which return through an
		// activity result can finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 0 with the first permission granted counts as success; any other result,
		// including an empty array, shows the failure toast.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //允许
			YueKan.toast(YueKan.NORMAL, "授权成功，请继续分享！！！");
		} else {
			YueKan.toast(YueKan.FAIL, "未授权，分享失败！！！");
		}
	}

	/**
	 * Toggles the like: it sends 2 when the comment is already liked and 1 otherwise.
	 */
	private void likeComment(final Comment comment) {
		if (YueKan.getAppUser().isLogin()) {
			showLoading("点赞中···");
			Api.likeComment(comment.workId, comment.id, (comment.liked == 1) ? 2 : 1, new ResponseCallback() {
				@Override
				public void onSuccess(JSONObject resp) {
					hideLoading();
					String serverNo = JsonUtil.getString(resp, "ServerNo");
					if ("SN000".equals(serverNo)) {
						JSONObject resultData = JsonUtil.getJSONObject(resp, "ResultData");
						if (JsonUtil.getInt(resultData, "status") == 1) {
							// The comment is changed only after the server confirms, then posted
							// as a 10025 event so that every registered subscriber, this screen
							// included, copies the new state into its own lists.
							if (comment.liked == 1) {
								YueKan.toast(YueKan.SUCCESS, "取消成功");
								comment.liked = 0;
								comment.likeCount -= 1;
							} else {
								YueKan.toast(YueKan.SUCCESS, "点赞成功");
								comment.liked = 1;
								comment.likeCount += 1;
							}
							Message msg = Message.obtain();
							msg.what = 10025;
							msg.obj = comment;
							EventBus.getDefault().post(msg);
						} else {
							YueKan.toast(YueKan.INFO, JsonUtil.getString(resultData, "msg"));
						}
					} else {
						Api.handleServerError(context, serverNo);
					}
				}

				@Override
				public void onFailure(String errMsg) {
					hideLoading();
					YueKan.toast(YueKan.FAIL, "网络罢工啦！");
				}
			});

		} else {
			// Without login, this opens the login screen and sends no request.
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
}

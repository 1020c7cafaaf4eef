/*
 * Fills the book page activity's view fields from its layout and routes taps to its handler
 * methods. The one-argument constructor looks views up from the window, the two-argument one from
 * any root view. Each required view is found by id and cast, and a missing or mistyped view throws
 * at bind time with the field's name in the message. Views that take clicks are also kept in
 * fields here, so unbind can remove their listeners after nulling the activity's fields.
 */
package com.cynezo.yuekan.work;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;

/**
 * Binds the book page's views and its click handlers into a WorkDetailActivity; unbind reverses
 * this and may run only once.
 */
public class WorkDetailActivity_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and nulled first in unbind; a null value marks the binding as
	 * cleared.
	 */
	private WorkDetailActivity target;

	/**
	 * These nine views are kept only so unbind can remove their click listeners. The last four
	 * have no field on the activity.
	 */
	private View shareTotalView;
	private View descriptionView;
	private View descriptionFlexView;
	private View collectView;
	private View startReadView;
	private View moreCommentView;
	private View newChapterLayoutView;
	private View writeCommentView;
	private View rewardView;

	@UiThread
	public WorkDetailActivity_ViewBinding(WorkDetailActivity target) {
		// The window's decor view is the lookup root, so setContentView must run first.
		this(target, target.getWindow().getDecorView());
	}

	/**
	 * Both constructors touch views, so they must run on the main thread.
	 */
	@UiThread
	public WorkDetailActivity_ViewBinding(final WorkDetailActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws IllegalStateException naming the field when the id is
		// absent or the view is of another class, so a layout change fails here rather than later.
		target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
		target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
		target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
		target.mScore = Utils.findRequiredViewAsType(source, R.id.score, "field 'mScore'", RatingBar.class);
		target.mClickCount = Utils.findRequiredViewAsType(source, R.id.clickCount, "field 'mClickCount'", TextView.class);
		target.mCpAndAuthor = Utils.findRequiredViewAsType(source, R.id.cpAndAuthor, "field 'mCpAndAuthor'", TextView.class);
		target.mWordTotal = Utils.findRequiredViewAsType(source, R.id.wordTotal, "field 'mWordTotal'", TextView.class);
		target.mReadTotal = Utils.findRequiredViewAsType(source, R.id.readTotal, "field 'mReadTotal'", TextView.class);
		target.mFansTotal = Utils.findRequiredViewAsType(source, R.id.fansTotal, "field 'mFansTotal'", TextView.class);
		// A view with both a field and a handler is looked up once with findRequiredView and then
		// cast, so the field and the listener share the same view object.
		view = Utils.findRequiredView(source, R.id.shareTotal, "field 'mShareTotal' and method 'onShareClick'");
		target.mShareTotal = Utils.castView(view, R.id.shareTotal, "field 'mShareTotal'", TextView.class);
		shareTotalView = view;
		// DebouncingOnClickListener drops further clicks on any view bound this way until the main
		// thread runs its next posted task, so a double tap calls the handler only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				// The listener reaches the activity through the constructor's final parameter, so
				// it keeps the activity reachable until unbind removes the listener.
				target.onShareClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.description, "field 'mDescription' and method 'onDescriptionClick'");
		target.mDescription = Utils.castView(view, R.id.description, "field 'mDescription'", TextView.class);
		descriptionView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onDescriptionClick();
			}
		});
		target.mCommentCount = Utils.findRequiredViewAsType(source, R.id.commentCount, "field 'mCommentCount'", TextView.class);
		target.mNewChapterName = Utils.findRequiredViewAsType(source, R.id.newChapterName, "field 'mNewChapterName'", TextView.class);
		target.mNewChapterDate = Utils.findRequiredViewAsType(source, R.id.newChapterDate, "field 'mNewChapterDate'", TextView.class);
		target.mOtherRecyclerView = Utils.findRequiredViewAsType(source, R.id.otherRecyclerView, "field 'mOtherRecyclerView'", RecyclerView.class);
		target.mSortRecyclerView = Utils.findRequiredViewAsType(source, R.id.sortRecyclerView, "field 'mSortRecyclerView'", RecyclerView.class);
		target.mCommentView = Utils.findRequiredViewAsType(source, R.id.commentView, "field 'mCommentView'", RecyclerView.class);
		view = Utils.findRequiredView(source, R.id.collect, "field 'mCollect' and method 'onCollectClick'");
		target.mCollect = Utils.castView(view, R.id.collect, "field 'mCollect'", TextView.class);
		collectView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCollectClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.startRead, "field 'mStartRead' and method 'onStartReadClick'");
		target.mStartRead = Utils.castView(view, R.id.startRead, "field 'mStartRead'", TextView.class);
		startReadView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onStartReadClick();
			}
		});
		target.mSaleIcon = Utils.findRequiredViewAsType(source, R.id.saleIcon, "field 'mSaleIcon'", TextView.class);
		// The expand icon and the description text both lead to onDescriptionClick.
		view = Utils.findRequiredView(source, R.id.descriptionFlex, "field 'mDescriptionFlex' and method 'onDescriptionClick'");
		target.mDescriptionFlex = Utils.castView(view, R.id.descriptionFlex, "field 'mDescriptionFlex'", ImageView.class);
		descriptionFlexView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onDescriptionClick();
			}
		});
		target.mSaleTime = Utils.findRequiredViewAsType(source, R.id.saleTime, "field 'mSaleTime'", TextView.class);
		// These are bound as plain View with no cast, so any view type in the layout fits.
		target.mHasComment = Utils.findRequiredView(source, R.id.hasComment, "field 'mHasComment'");
		target.mNoComment = Utils.findRequiredView(source, R.id.noComment, "field 'mNoComment'");
		target.mDoCollect = Utils.findRequiredView(source, R.id.doCollect, "field 'mDoCollect'");
		target.mSortRecommendLayout = Utils.findRequiredView(source, R.id.sortRecommendLayout, "field 'mSortRecommendLayout'");
		target.mOtherRecommendLayout = Utils.findRequiredView(source, R.id.otherRecommendLayout, "field 'mOtherRecommendLayout'");
		// The field mNativeContainer is filled from R.id.bannerContainer, so a search for one name
		// will not find the other.
		target.mNativeContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'mNativeContainer'", ViewGroup.class);
		target.mFansList = Utils.findRequiredViewAsType(source, R.id.fansList, "field 'mFansList'", RecyclerView.class);
		target.mFansLayout = Utils.findRequiredView(source, R.id.fansLayout, "field 'mFansLayout'");
		// From here on, views are bound only for their click handler, and no activity field holds
		// them.
		view = Utils.findRequiredView(source, R.id.moreComment, "method 'onMoreCommentClick'");
		moreCommentView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onMoreCommentClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.newChapterLayout, "method 'onNewChapterClick'");
		newChapterLayoutView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onNewChapterClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.writeComment, "method 'onWriteCommentClick'");
		writeCommentView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onWriteCommentClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.reward, "method 'onRewardClick'");
		rewardView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onRewardClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		// The field is copied to a local and nulled before anything else, so any later call
		// throws, even one after a first call that stopped part way.
		WorkDetailActivity target = this.target;
		// A second unbind throws instead of passing silently.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Once these fields are null, the activity holds no references to the views, and a handler
		// that reads one after this gets null.
		target.mScrollView = null;
		target.mCover = null;
		target.mTitle = null;
		target.mScore = null;
		target.mClickCount = null;
		target.mCpAndAuthor = null;
		target.mWordTotal = null;
		target.mReadTotal = null;
		target.mFansTotal = null;
		target.mShareTotal = null;
		target.mDescription = null;
		target.mCommentCount = null;
		target.mNewChapterName = null;
		target.mNewChapterDate = null;
		target.mOtherRecyclerView = null;
		target.mSortRecyclerView = null;
		target.mCommentView = null;
		target.mCollect = null;
		target.mStartRead = null;
		target.mSaleIcon = null;
		target.mDescriptionFlex = null;
		target.mSaleTime = null;
		target.mHasComment = null;
		target.mNoComment = null;
		target.mDoCollect = null;
		target.mSortRecommendLayout = null;
		target.mOtherRecommendLayout = null;
		target.mNativeContainer = null;
		target.mFansList = null;
		target.mFansLayout = null;

		// Listeners are removed through the saved view fields rather than the activity's fields,
		// because four of these views have no activity field.
		shareTotalView.setOnClickListener(null);
		shareTotalView = null;
		descriptionView.setOnClickListener(null);
		descriptionView = null;
		descriptionFlexView.setOnClickListener(null);
		descriptionFlexView = null;
		collectView.setOnClickListener(null);
		collectView = null;
		startReadView.setOnClickListener(null);
		startReadView = null;
		moreCommentView.setOnClickListener(null);
		moreCommentView = null;
		newChapterLayoutView.setOnClickListener(null);
		newChapterLayoutView = null;
		writeCommentView.setOnClickListener(null);
		writeCommentView = null;
		rewardView.setOnClickListener(null);
		rewardView = null;
	}
}

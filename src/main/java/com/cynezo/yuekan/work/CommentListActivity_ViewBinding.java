/*
 * Binds the comment-list screen's recycler, refresh layout, header and footer into the activity's
 * fields, and routes taps on the comment view to onCommentClick through a debouncing listener. The
 * comment view is held only so unbind can clear its click listener; unbind nulls the fields and
 * throws if it is called a second time.
 */
package com.cynezo.yuekan.work;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;

public class CommentListActivity_ViewBinding implements Unbinder {
	private CommentListActivity target;

	private View commentView;

	@UiThread
	public CommentListActivity_ViewBinding(CommentListActivity target) {
		// The decor view is the lookup root, so this form works only after the activity has set
		// its content view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public CommentListActivity_ViewBinding(final CommentListActivity target, View source) {
		this.target = target;

		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
		target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", PullRefreshLayout.class);
		target.mRefreshHeader = Utils.findRequiredViewAsType(source, R.id.refreshHeader, "field 'mRefreshHeader'", RefreshHeaderView.class);
		target.mLoadFooter = Utils.findRequiredViewAsType(source, R.id.loadFooter, "field 'mLoadFooter'", LoadFooterView.class);
		View view;
		view = Utils.findRequiredView(source, R.id.comment, "method 'onCommentClick'");
		commentView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCommentClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		CommentListActivity target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Nulling target before clearing the fields makes a repeated unbind fail at once instead
		// of touching stale views.
		this.target = null;

		target.mRecyclerView = null;
		target.mRefreshLayout = null;
		target.mRefreshHeader = null;
		target.mLoadFooter = null;

		commentView.setOnClickListener(null);
		commentView = null;
	}
}

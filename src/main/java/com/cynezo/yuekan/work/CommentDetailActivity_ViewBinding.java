/*
 * Wires a comment-detail screen's views into the activity's fields and connects two callbacks:
 * every edit in the input box is forwarded to afterCommentEditChange, and taps on the send view go
 * to onSendClick through a debouncing click listener. The constructor does all lookups against the
 * given root and throws if a required view is missing. It keeps the input and send views so that
 * unbind can detach exactly the listeners it attached. unbind may run only once; a second call
 * throws.
 */
package com.cynezo.yuekan.work;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.pull2refresh.LoadFooterView;
import com.cynezo.yuekan.common.pull2refresh.RefreshHeaderView;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;

public class CommentDetailActivity_ViewBinding implements Unbinder {
	private CommentDetailActivity target;

	private View editTextView;
	/**
	 * Kept so unbind can remove this same watcher instance, since removal works by object
	 * identity.
	 */
	private TextWatcher editTextWatcher;

	private View sendView;

	@UiThread
	public CommentDetailActivity_ViewBinding(CommentDetailActivity target) {
		// Uses the window's decor view as the lookup root, so the activity's content view must
		// already be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public CommentDetailActivity_ViewBinding(final CommentDetailActivity target, View source) {
		this.target = target;

		View view;
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
		target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", PullRefreshLayout.class);
		target.mRefreshHeader = Utils.findRequiredViewAsType(source, R.id.refreshHeader, "field 'mRefreshHeader'", RefreshHeaderView.class);
		target.mLoadFooter = Utils.findRequiredViewAsType(source, R.id.loadFooter, "field 'mLoadFooter'", LoadFooterView.class);
		view = Utils.findRequiredView(source, R.id.editText, "field 'mEditText' and method 'afterCommentEditChange'");
		target.mEditText = Utils.castView(view, R.id.editText, "field 'mEditText'", EditText.class);
		editTextView = view;
		// Only afterTextChanged forwards to the activity, so it receives the final Editable after
		// each change; the other two callbacks do nothing.
		editTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				target.afterCommentEditChange(s);
			}
		};
		((TextView) view).addTextChangedListener(editTextWatcher);
		view = Utils.findRequiredView(source, R.id.send, "field 'mSend' and method 'onSendClick'");
		target.mSend = Utils.castView(view, R.id.send, "field 'mSend'", TextView.class);
		sendView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSendClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		CommentDetailActivity target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Clearing target first makes any later unbind call hit the check above and throw.
		this.target = null;

		target.mRecyclerView = null;
		target.mRefreshLayout = null;
		target.mRefreshHeader = null;
		target.mLoadFooter = null;
		target.mEditText = null;
		target.mSend = null;

		((TextView) editTextView).removeTextChangedListener(editTextWatcher);
		editTextWatcher = null;
		editTextView = null;

		sendView.setOnClickListener(null);
		sendView = null;
	}
}

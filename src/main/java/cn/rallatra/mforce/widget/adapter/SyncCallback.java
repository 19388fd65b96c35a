/*
 * Serves as both the progress listener and the result listener of MemberGridFragment's ListLoader.
 * onResult and onBegin act only when ActionRouter.isInvalid returns false for the fragment's
 * widget context. The other callbacks do nothing.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.ProgressListener;
import cn.rallatra.mforce.utils.ResultListener;

final class SyncCallback implements ProgressListener, ListCallback,
		ResultListener {
	final MemberGridFragment fragment;

	SyncCallback(MemberGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ListLoader sender, int resultCode,
			String errorMsg, Intent data) {
		if (!ActionRouter.isInvalid(fragment.getWidgetContext())) {
			MemberGridFragment.isErrorShown();
			MemberGridFragment.isFootEnabled();
		}
	}

	@Override
	public void onLoaded(ListLoader sender, String statusText) {

	}

	@Override
	public void onLoadResult(ListLoader sender, String errorMsg,
			String statusText) {
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onBegin(boolean visible) {
		if (!ActionRouter.isInvalid(fragment.getWidgetContext())) {
			// At the start of a load, when refreshing is allowed and the grid exists but is not
			// refreshing, onRefreshComplete ends the grid's pull-to-refresh state.
			if (MemberGridFragment.allowRefresh() && fragment.gridView != null
					&& !fragment.gridView.isRefreshing()) {
				fragment.gridView.onRefreshComplete();
			}
		}
	}
}

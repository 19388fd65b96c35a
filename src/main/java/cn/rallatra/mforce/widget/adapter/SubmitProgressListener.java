/*
 * Progress listener that shows the title bar's "submitting data" dialog when a submit begins. The
 * openProgress flag is ignored, and the load and finish callbacks do nothing.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.ProgressListener;
import cn.ixdevan.sxyf.R;

/**
 * 显示正在提交数据对话框
 */
final class SubmitProgressListener implements ProgressListener {

	private final TitleBarWidget owner;
	SubmitProgressListener(TitleBarWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onLoaded(ListLoader loader, String mid) {

	}

	@Override
	public final void onBegin(boolean openProgress) {
		Context ctx = owner.getWidgetContext().getContext();
		String msg = ctx.getString(R.string.submitting_data);
		// Closing this dialog is left to the owner, for example through dismissProgress after a
		// result arrives.
		TitleBarWidget.showProgress(owner, msg);
	}

	@Override
	public final void onFinish() {

	}
}

/*
 * Confirm dialog listener for the title bar: pressing the positive button starts the owner's data
 * submission, and any other button does nothing.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

/**
 * 对话框监听事件
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

	private final TitleBarWidget owner;
	ConfirmClickListener(TitleBarWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			owner.submitData();
		}
	}
}

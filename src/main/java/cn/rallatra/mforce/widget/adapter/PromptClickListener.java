/*
 * Dialog listener for the title bar that closes the widget's context when the positive button is
 * pressed. Other buttons leave the screen open.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

import cn.rallatra.mforce.widget.core.WidgetContext;

/** 对话框监听事件 */
final class PromptClickListener implements DialogInterface.OnClickListener {

	private final TitleBarWidget owner;
	PromptClickListener(TitleBarWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			WidgetContext widgetContext = owner.getWidgetContext();
			ActionRouter.closeContext(widgetContext);
		}
	}

}

/*
 * Runnable, posted by the reply click, that opens the soft keyboard on the fragment's footer input
 * field.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.utils.ViewUtils;

final class ShowKeyboardTask implements Runnable {
	
	final AppMsgListFragment2 fragment;
	
	ShowKeyboardTask(final AppMsgListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		ViewUtils.showSoftInput(fragment.footer.getEditText());
	}
	
}

/*
 * Opens no URL itself; it finishes the screen with an Intent carrying the URL as "extra_url".
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

public class UrlResultHandler extends UrlWidget {



	@Override
	protected final void openUrl(String url) {
		Intent intent = new Intent();
		intent.putExtra("extra_url", url);
		ActionRouter.finishWithResult(getWidgetContext(), intent);
	}

}

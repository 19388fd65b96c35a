/*
 * Supplies a BaseListWidget with data from an AppMemberLoader under loader id 20019. startLoading
 * and stopLoading start and destroy that loader, and loadView adds the configured behavior id as
 * the target app. The loader is built once from the widget's app id and the current user id, and
 * later creations only mark its content changed. Any other loader id goes to the base class, and
 * no footer is shown.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.extend.school.grade.loader.AppMemberLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetContext;

public class ContactLoaderFragment extends BaseListWidget {

	private static final int LOADER_ID = 20019;

	private AppMemberLoader dataLoader;

	@Override
	protected final void startLoading() {
		ActionRouter.initLoader(getWidgetContext(), LOADER_ID, null, this);
	}

	@Override
	protected final void stopLoading() {
		ActionRouter.destroyLoader(getWidgetContext(), LOADER_ID);
	}

	@Override
	protected final boolean isFooterEnabled() {
		return false;
	}

	@Override
	protected final View loadView(View parent,
			LayoutInflater inflater, ViewGroup container) {
		if (parent == null) {
			parent = super.loadView(parent, inflater, container);
			setTargetApp(ActionRouter.getBehaviorId(getProperty()));
		}
		return parent;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		switch (id) {
		case LOADER_ID:
			WidgetContext wContext = getWidgetContext();
			if (this.dataLoader == null) {
				this.dataLoader = new AppMemberLoader(wContext.getContext(),
						wContext.getAppId(), UserInfo.getInstance().getUserId());
			} else {
				this.dataLoader.onContentChanged();
			}
			loader = this.dataLoader;
			break;
		default:
			loader = super.onCreateLoader(id, args);
			break;
		}
		return loader;
	}
}

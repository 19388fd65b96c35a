/*
 * Shows an app page as a widget fragment, built from an app id, a behavior id and the current
 * user's id. The back button is hidden. When the parent class gives no view, an empty layout
 * titled with the expanded-app caption is shown instead.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetFragment;

public final class ExpandedAppFragment extends WidgetFragment {

	private boolean usingEmptyView;

	public static ExpandedAppFragment newInstance(String appId,
			String appBehaviorId) {
		ExpandedAppFragment f = new ExpandedAppFragment();
		Bundle args = new Bundle();
		args.putString("app_id", appId);
		args.putString("app_behavior_id", appBehaviorId);
		// the page's banner (SocialBannerBar) shows the user's own homepage
		args.putString("contact_id", UserInfo.getInstance().getUserId());
		f.setArguments(args);
		return f;
	}

	@Override
	protected final void resetWidget() {
	}

	@Override
	protected final void onViewBuilt(View v) {
		super.onViewBuilt(v);
		View backBtn = v.findViewById(R.id.title_left_img_btn);
		if (backBtn != null) {
			backBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Adds the caption to the arguments after super.onCreate.
			args.putString("caption_title",
					getString(R.string.tab_index_expanded_app));
		}

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// A null view from the parent class leads to the "nothing" layout, and the flag records
		// this for onViewCreated.
		if (v == null) {
			v = inflater.inflate(R.layout.nothing, container, false);
			usingEmptyView = true;
		}
		return v;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only the fallback layout needs its title set here.
		if (usingEmptyView) {
			ViewUtils.setTitle(view, R.string.tab_index_expanded_app);
		}
	}

}

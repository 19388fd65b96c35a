/*
 * Picker that submits the chosen person ids to a target organization. Confirming with nothing
 * selected finishes with a null result. Otherwise AnswerCache.submitToOrg sends the ids with the
 * target id and the flag "1", and RequestCallback routes the response back to this fragment.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.ui.fragment.BaseListFragment4;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * 提交所选人员到指定组织
 *
 */
public final class SubmitToOrgFragment extends BaseListFragment4 {

	private String toOrgId;
	
	/**
	 * The standard picker arguments are set with no parent, and to_org_id is added on top of them.
	 */
	public static SubmitToOrgFragment newInstance(int getFlags, String[] selectedIdsIn, int maxSelected, String[] filterIds, String toOrgId) {
		Bundle args = new Bundle();
		putPickerArgumentsWithParent(args, getFlags, selectedIdsIn, maxSelected, filterIds, null);
		args.putString("to_org_id", toOrgId);
    	SubmitToOrgFragment f = new SubmitToOrgFragment();
    	f.setArguments(args);
    	return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		// toOrgId stays null when the argument is missing, and onClick then sends an empty string.
		if (arg != null && arg.containsKey("to_org_id")) {
			this.toOrgId = arg.getString("to_org_id");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn: {
			final ArrayList<String> selected = getSelectedIds();
			if (selected == null || selected.isEmpty()) {
				finishWithResult((Intent) null);
			} else if (!selected.isEmpty()) {
				AnswerCache ac = new AnswerCache(getActivity());
				// The progress dialog shows only when the request was accepted for sending.
				if (ac.submitToOrg(selected, toOrgId != null ? toOrgId : "", "1",
								new RequestCallback(SubmitToOrgFragment.this))) {
					showProgress(getString(R.string.submitting_data));
				}
			}
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}
}

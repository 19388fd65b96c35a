/*
 * Relation picker that starts with the default relation names from a string-array resource. A
 * successful server response replaces them with GroupRelation items. The add row opens a text
 * editor for a new relation, and getItemText shows both kinds of item.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.extend.school.report.PimInfo;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.transport.data.GroupRelation;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.fragment.ChoiceListFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * 选择关系
 *
 */
public final class SelectRelationFragment extends ChoiceListFragment<GroupRelation> {

	/**
	 * The default relation names, read from resources on the first call to getInitialItems and
	 * reused after that.
	 */
	private Object[] defaultRelations;
	
	/**
	 * The contact id is stored under the key "selected_text".
	 */
	public static SelectRelationFragment newInstance(String contactId) {
		final SelectRelationFragment newFragment = new SelectRelationFragment();
		final Bundle args = new Bundle();
		args.putString("selected_text", contactId);
		newFragment.setArguments(args);
		return newFragment;
	}
	
	/**
	 * Left empty because the items come from getInitialItems and onSuccess.
	 */
	@Override
	protected void onDataReady() {
	}

	@Override
	protected void onFailure() {
		showToast(R.string.select_relation_get_list_failed);
	}

	@Override
	protected void onSuccess(Response response) {
		// If the response data, its PimInfo or the relation list is null or empty, the list is
		// left as it is, so the defaults stay.
		final PimInfoResp resp = (PimInfoResp) response.getData();
		if (resp == null) {
			return;
		}
		
		final PimInfo pif = resp.getPimInfo();
		if (pif == null) {
			return;
		}
		
		List<GroupRelation> items = pif.getRelations();
		if (items != null && !items.isEmpty()) {
			setItems(items);
		}
	}

	@Override
	protected void onAddClicked() {
		// Opens the text editor with a title, no initial text and an error message for empty
		// input. This class does not override onActivityResult, so the inherited one handles
		// request code 0.
		Intent i = OrganizationManagementEditor.createTextIntent(getActivity(), getString(R.string.select_relation_new_relation_title), null, R.string.select_relation_new_relation_err_empty);
		startActivityForResult(i, 0);
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.select_relation_from_existed);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.select_relation_from_add);
	}

	@Override
	protected String getAddTitle() {
		return getString(R.string.select_relation_action_add);
	}

	@Override
	protected Object[] getInitialItems() {
		if (defaultRelations != null) {
			return defaultRelations;
		} else {
			defaultRelations = getResources().getStringArray(R.array.school_default_relations_for_student_parent);
		}
		return defaultRelations;
	}

	/**
	 * A GroupRelation shows its name; the default strings go to the parent.
	 */
	@Override
	public String getItemText(Object item) {
		if (item instanceof GroupRelation) {
			return ((GroupRelation)item).getName();
		}
		return super.getItemText(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.setTitle(view, R.string.select_relation_title);
	}
	
}

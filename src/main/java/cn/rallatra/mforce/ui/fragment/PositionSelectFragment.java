/*
 * Choice list for an organization member's position. In the school build, the first items come
 * from a fixed string array in resources and no request is made. In other builds, onDataReady
 * fetches the organization's PIM info for the current user through AnswerCache. onSuccess then
 * fills the list with the group relations it contains, and onFailure shows a toast. The add action
 * opens a text editor for a new position name.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.transport.data.GroupRelation;
import cn.rallatra.mforce.logic.transport.data.PimInfoReply;
import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public class PositionSelectFragment extends ChoiceListFragment<GroupRelation> {
    /**
     * Holds the first items once computed. Outside the school build it stays null, so the list
     * starts empty until the fetch succeeds.
     */
    private Object[] positions;
    public static PositionSelectFragment newInstance(String orgId, String selectedIds) {
        Bundle b = new Bundle();
        b.putString("org_id", orgId);
        b.putString("selected_text", selectedIds);
        PositionSelectFragment fragment = new PositionSelectFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onDataReady() {
        // The school build takes its positions from resources in getInitialItems, so no request is
        // sent.
        if (AppConfig.version != Versions.SCHOOL) {
            String orgId = getArguments().getString("org_id");
            new AnswerCache(getActivity()).fetchPimInfo(orgId,AppConfig.session.getUserId(),new RequestCallback(this));
        }
    }

    @Override
    protected void onSuccess(Response response) {
        // The cast requires the reply for this request to carry PimInfoReply data.
        PimInfoReply info = (PimInfoReply)response.getData();
        if (info != null) {
            SyncData syncData = info.getPimInfo();
            if (syncData != null) {
                List<GroupRelation> positions = syncData.getRelations();
                // A missing or empty relation list leaves the current items unchanged, so an empty
                // reply never clears the list.
                if (positions != null && !positions.isEmpty()) {
                    setItems(positions);
                }
            }
        }
    }

    @Override
    protected void onAddClicked() {
        // The editor opens with request code 0, an error message for an empty position, and a null
        // second argument.
        startActivityForResult(OrganizationManagementEditor.createTextIntent(getActivity(), getString(
                R.string.new_organization_member_position),null,R.string.new_organization_member_err_empty_position),0);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.select_position_from_existed);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.select_position_from_add);
    }

    @Override
    protected String getAddTitle() {
        return getString(R.string.select_position_action_add);
    }

    @Override
    protected void onFailure() {
            showToast(R.string.select_position_err_get_list_failed);
    }

    
    @Override
    protected Object[] getInitialItems() {
        // After the first call the array is reused, so the resources are read only once.
        if (positions != null) {
            return positions;
        }
        if (AppConfig.version == Versions.SCHOOL) {
            positions = getResources().getStringArray(R.array.school_default_positions_for_teacher);
        }
        return positions;
    }

    @Override
    public final String getItemText(Object item) {
        // Fetched items are GroupRelation objects and are shown by name. Strings from resources
        // fall through to the base text.
        if (item instanceof GroupRelation) {
            return ((GroupRelation)item).getName();
        }
        return super.getItemText(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.select_position_title);
    }
}

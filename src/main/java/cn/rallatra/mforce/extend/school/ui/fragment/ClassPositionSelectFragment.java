/*
 * Lets the user pick a student's class position, filling the generic picker from
 * PositionSelectFragment with class-specific strings. The overridden getters supply titles and a
 * default item list taken from resources. onSuccess swaps in the relations from a PimInfoResp
 * response when the response has any. onAddClicked opens a text editor for a new position name
 * under request code 0.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.report.PimInfo;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.transport.data.GroupRelation;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.fragment.PositionSelectFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public final class ClassPositionSelectFragment extends PositionSelectFragment
{
    public static ClassPositionSelectFragment newInstance(String selectedText)
    {
        Bundle localBundle = new Bundle();
        localBundle.putString("selected_text", selectedText);
        ClassPositionSelectFragment localChildPositionSelectFragment = new ClassPositionSelectFragment();
        localChildPositionSelectFragment.setArguments(localBundle);
        return localChildPositionSelectFragment;
    }

    protected String getAddTitle()
    {
        return getString(R.string.select_class_position_action_add);
    }

    /**
     * Loads the resource array on the first call and keeps it in defaultPositions, so later calls
     * return that same array without reading resources again.
     */
    protected Object[] getInitialItems()
    {
        Object[] arrayOfObject;
        if (this.defaultPositions != null)
        {
            arrayOfObject = this.defaultPositions;
        }
        else
        {
            this.defaultPositions = getResources().getStringArray(R.array.school_default_positions_for_students);
            arrayOfObject = this.defaultPositions;
        }
        return arrayOfObject;
    }

    protected String getTitle()
    {
        return getString(R.string.select_class_position_from_add);
    }

    protected String getHeaderTitle()
    {
        return getString(R.string.select_class_position_from_existed);
    }

    protected void onDataReady()
    {
    }

    protected void onFailure()
    {
        showToast(R.string.select_class_position_get_list_failed);
    }

    /**
     * Each level of the response may be null: with a null body, a null PimInfo, or a null or empty
     * relation list, setItems is not called and the current items stay.
     */
    protected void onSuccess(Response response)
    {
        PimInfoResp localPimInfoResp = (PimInfoResp)response.getData();
        if (localPimInfoResp != null)
        {
            PimInfo localPimInfo = localPimInfoResp.getPimInfo();
            if (localPimInfo != null)
            {
                List<GroupRelation> localList = localPimInfo.getRelations();
                if ((localList != null) && (!localList.isEmpty()))
                    setItems(localList);
            }
        }
    }

    protected void onAddClicked()
    {
        String title = getString(R.string.select_class_position_new_position_title);
        int emptyTextToastResId = R.string.select_class_position_new_position_err_empty;
        // Null is passed as the editor's initial text, and emptyTextToastResId is handed to the
        // editor alongside the title.
        Intent localIntent = OrganizationManagementEditor.createTextIntent(getActivity(), title, null, emptyTextToastResId);
        // Request code 0 marks the new-position editor; this class does not override
        // onActivityResult, so the result goes to the inherited handling.
        startActivityForResult(localIntent, 0);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.select_class_position_title);
    }

    private Object[] defaultPositions;
}

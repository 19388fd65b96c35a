package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.OrganizationListLoader;

/**
 * RelationList's picker of the higher organisation: the organisations under
 * "level_organization_id" (all of the school's without it) less "filter_id"; "ids" are the ones
 * picked before and "model" the choice mode. With "submit" the pick becomes the parent of
 * "organization_id" on the server.
 */
public class RelationListFragment extends OrganizationSelectFragment {

    private String levelOrganizationId;
    private String[] filterIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String filterId = args.getString("filter_id");
        filterIds = filterId != null ? new String[] {filterId} : null;
        levelOrganizationId = args.getString("level_organization_id");
        putPickerArguments(args, args.getInt("model", 1), args.getStringArray("ids"), 0, filterIds);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == 0 && levelOrganizationId != null) {
            return new OrganizationListLoader(getActivity(), levelOrganizationId,
                    UserInfo.getInstance().getUserId(), true, filterIds, false, false);
        }
        return super.onCreateLoader(id, args);
    }
}

package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.extend.school.report.JsonData;

/**
 * Adds an area (an organisation) with the entered name under the organisation
 * "organization_id"; with "get_result" it only returns the name.
 */
public class AreaTextFragment extends OrganizationIdFragment {

    public static AreaTextFragment newInstance(String organizationId, String text, boolean getResult) {
        return fill(new AreaTextFragment(), organizationId, text, getResult);
    }

    @Override
    protected boolean isNewContact() {
        return true;
    }

    @Override
    protected JsonData buildChange(String text) {
        return isResultOnly() ? null : userChange(0, toId(getArguments().getString("organization_id")), text, "2");
    }
}

package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.extend.school.report.JsonData;

/**
 * Renames the organisation "organization_id" on the server; with "get_result" it only returns the
 * name to the caller, which saves it.
 */
public class OrganizationIdFragment extends ContactChangeFragment {

    public static OrganizationIdFragment newInstance(String organizationId, String text, boolean getResult) {
        return fill(new OrganizationIdFragment(), organizationId, text, getResult);
    }

    static <F extends OrganizationIdFragment> F fill(F fragment, String organizationId, String text, boolean getResult) {
        Bundle args = new Bundle();
        fillArguments(args, null, text, 0, null, null, 1, 32, true);
        args.putString("organization_id", organizationId);
        args.putBoolean("get_result", getResult);
        fragment.setArguments(args);
        return fragment;
    }

    protected final boolean isResultOnly() {
        return getArguments().getBoolean("get_result", false);
    }

    @Override
    protected JsonData buildChange(String text) {
        return isResultOnly() ? null : userChange(toId(getArguments().getString("organization_id")), 0, text, "2");
    }
}

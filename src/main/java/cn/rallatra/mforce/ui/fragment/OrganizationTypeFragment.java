package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.extend.school.report.JsonData;

/**
 * Adds an organisation (contact type 2) with the entered name under the parent organisation.
 */
public class OrganizationTypeFragment extends ContactChangeFragment {

    public static OrganizationTypeFragment newInstance(String parentId, String title, String text,
            int emptyTextToastResId, String emptyTextToast, String hintText, int lines, int maxByteLength,
            boolean byteLength) {
        OrganizationTypeFragment fragment = new OrganizationTypeFragment();
        Bundle args = new Bundle();
        fillArguments(args, title, text, emptyTextToastResId, emptyTextToast, hintText, lines, maxByteLength, byteLength);
        args.putString("organization_id", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isNewContact() {
        return true;
    }

    @Override
    protected JsonData buildChange(String text) {
        return userChange(0, toId(getArguments().getString("organization_id")), text, "2");
    }
}

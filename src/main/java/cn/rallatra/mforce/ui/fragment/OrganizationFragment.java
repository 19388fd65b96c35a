package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.extend.school.report.JsonData;

/**
 * Edits one property of an organisation (its value key "meta_type", stored as "property_id" when
 * it has one) and saves it on the server.
 */
public class OrganizationFragment extends ContactChangeFragment {

    public static OrganizationFragment newInstance(String organizationId, String title, String text,
            int emptyTextToastResId, String emptyTextToast, String hintText, int lines, int maxByteLength,
            boolean byteLength, String inputType, String metaType, String propertyId) {
        OrganizationFragment fragment = new OrganizationFragment();
        Bundle args = new Bundle();
        fillArguments(args, title, text, emptyTextToastResId, emptyTextToast, hintText, lines, maxByteLength, byteLength);
        args.putString("organization_id", organizationId);
        args.putString("input_type", inputType);
        args.putString("meta_type", metaType);
        args.putString("property_id", propertyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected JsonData buildChange(String text) {
        Bundle args = getArguments();
        return propertyChange(args.getString("organization_id"), args.getString("property_id"),
                args.getString("meta_type"), null, text);
    }
}

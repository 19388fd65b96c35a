package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;

/**
 * Edits a name of the user's company: its short name (the "o_shortName" property) or its full
 * name (the company contact's name), saved on the server before the editor returns. Without
 * either flag it only returns the text.
 */
public class NameEditorFragment extends ContactChangeFragment {

    public static NameEditorFragment newInstance(String title, String text, int emptyTextToastResId,
            String emptyTextToast, int lines, int maxByteLength, boolean shortName, boolean fullName,
            boolean byteLength) {
        NameEditorFragment fragment = new NameEditorFragment();
        Bundle args = new Bundle();
        fillArguments(args, title, text, emptyTextToastResId, emptyTextToast, null, lines, maxByteLength, byteLength);
        args.putBoolean("short_name", shortName);
        args.putBoolean("full_name", fullName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected JsonData buildChange(String text) {
        Bundle args = getArguments();
        String companyId = UserRole.getCompanyId(getActivity(), UserInfo.getInstance().getUserId());
        if (args == null || companyId == null) {
            return null;
        }
        if (args.getBoolean("short_name", false)) {
            return propertyChange(companyId, null, "o_shortName", null, text);
        }
        if (args.getBoolean("full_name", false)) {
            return userChange(toId(companyId), 0, text, "2");
        }
        return null;
    }
}

package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.logic.AccountUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * NewOrganization's form: adds an organisation with the entered name to the user's school; the
 * name may not be empty.
 */
public class NewOrganizationFragment extends ContactChangeFragment {

    public NewOrganizationFragment() {
        Bundle args = new Bundle();
        fillArguments(args, null, null, R.string.org_text_err_empty, null, null, 1, 32, true);
        setArguments(args);
    }

    @Override
    protected boolean isNewContact() {
        return true;
    }

    @Override
    protected JsonData buildChange(String text) {
        String schoolId = AccountUtils.getSchoolId(getActivity(), UserInfo.getInstance().getUserId());
        return userChange(0, toId(schoolId), text, "2");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.new_organization_title);
    }
}

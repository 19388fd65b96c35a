package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a class (type 11) under a grade of the user's school, with the user as its owner. The new
 * class's id and name come back as "selected_id" and "selected_text".
 */
public final class AddClassFragment extends PersonFormFragment {

    private String gradeId;
    private String gradeName;
    private String className;

    public static AddClassFragment newInstance() {
        AddClassFragment fragment = new AddClassFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.add_class_title);
    }

    @Override
    protected String getNameLabel() {
        return getString(R.string.add_class_name);
    }

    @Override
    protected boolean hasMobile() {
        return false;
    }

    @Override
    protected String getChoiceLabel() {
        return getString(R.string.add_class_grade);
    }

    @Override
    protected void onChoiceClick() {
        String schoolId = UserRole.getOrganizationId(getActivity(), UserInfo.getInstance().getUserId());
        startActivityForResult(SelectEntityList.newGradeIntent(getActivity(), schoolId), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            gradeId = data.getStringExtra("selected_id");
            gradeName = data.getStringExtra("selected_text");
            setChoice(gradeName);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean submit(String name, String mobile) {
        if (StringUtils.isEmpty(gradeId)) {
            showToast(getString(R.string.hint_input_what, getChoiceLabel()));
            return false;
        }
        OrgUser theClass = new OrgUser();
        theClass.setName(name);
        theClass.setType(String.valueOf(11));
        theClass.setParentId(gradeId);
        theClass.setOwnerId(Long.parseLong(UserInfo.getInstance().getUserId()));
        List<OrgUser> users = new ArrayList<OrgUser>();
        users.add(theClass);
        JsonData data = new JsonData();
        data.setUsers(users);
        className = name;
        return new SchoolContactManager(getActivity()).saveContacts(gradeId, data, new RequestCallback(this));
    }

    @Override
    protected Intent resultData(Response response) {
        Intent data = new Intent();
        if (response.getData() instanceof PimInfoResp) {
            SyncData saved = ((PimInfoResp) response.getData()).getPimInfo();
            if (saved != null && saved.getUsers() != null && !saved.getUsers().isEmpty()) {
                data.putExtra("selected_id", String.valueOf(saved.getUsers().get(0).getId()));
            }
        }
        data.putExtra("selected_text", className);
        return data;
    }
}

package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a new teacher (type 1, name and mobile number, which he logs in with) to the organisation
 * or class that AddPersonInto was opened for; with none given, or where the caller allows it, the
 * organisation is chosen on the way (it defaults to the user's school).
 */
public final class AddTeacherFragment extends PersonFormFragment {

    private String organizationId;
    private String organizationName;
    private boolean canChooseOrg;
    private boolean fromClass;

    /** Takes AddPersonInto's extras. */
    public static AddTeacherFragment newInstance(Intent intent) {
        Bundle args = new Bundle();
        args.putString("organization_id", intent.getStringExtra("organization_id"));
        args.putString("organization_name", intent.getStringExtra("organization_name"));
        args.putBoolean("can_choose_org", intent.getBooleanExtra("can_choose_org", false));
        args.putBoolean("from_class", intent.getBooleanExtra("from_class", false));
        AddTeacherFragment fragment = new AddTeacherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        organizationId = args.getString("organization_id");
        organizationName = args.getString("organization_name");
        canChooseOrg = args.getBoolean("can_choose_org") || StringUtils.isEmpty(organizationId);
        fromClass = args.getBoolean("from_class");
        if (StringUtils.isEmpty(organizationId)) {
            String userId = UserInfo.getInstance().getUserId();
            organizationId = UserRole.getOrganizationId(getActivity(), userId);
            organizationName = StringUtils.isEmpty(organizationId) ? null
                    : Contact.getNameById(getActivity(), organizationId, userId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setChoice(organizationName);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.add_person_new_teacher);
    }

    @Override
    protected String getNameLabel() {
        return getString(R.string.add_person_name);
    }

    @Override
    protected boolean hasMobile() {
        return true;
    }

    @Override
    protected String getChoiceLabel() {
        return getString(fromClass ? R.string.add_person_class : R.string.add_person_organization);
    }

    @Override
    protected void onChoiceClick() {
        if (canChooseOrg) {
            startActivityForResult(SelectEntityList.newClassIntent(getActivity(), organizationId, true), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            organizationId = data.getStringExtra("selected_id");
            organizationName = data.getStringExtra("selected_text");
            setChoice(organizationName);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean submit(String name, String mobile) {
        if (StringUtils.isEmpty(organizationId)) {
            showToast(getString(R.string.hint_input_what, getChoiceLabel()));
            return false;
        }
        OrgUser teacher = new OrgUser();
        teacher.setName(name);
        teacher.setMobile(mobile);
        teacher.setType(String.valueOf(1));
        if (fromClass) {
            teacher.setClassId(Long.parseLong(organizationId));
        } else {
            teacher.setParentId(organizationId);
        }
        List<OrgUser> users = new ArrayList<OrgUser>();
        users.add(teacher);
        JsonData data = new JsonData();
        data.setUsers(users);
        return new SchoolContactManager(getActivity()).saveContacts(organizationId, data, new RequestCallback(this));
    }
}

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
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a parent (type 13: name, mobile number and relation, e.g. "Mother") to a student; the
 * parent joins the student's class and belongs to the student. As an editor ("is_editor") it
 * changes the parent that "json_string" holds (a RelatedPerson) instead.
 */
public final class AddParentFragment extends PersonFormFragment {

    private boolean editor;
    private RelatedPerson parent;
    private String studentName;
    private String studentId;
    private String relation;

    public static AddParentFragment newInstance(boolean isEditor, String jsonString, String studentName,
            String studentId) {
        Bundle args = new Bundle();
        args.putBoolean("is_editor", isEditor);
        args.putString("json_string", jsonString);
        args.putString("name", studentName);
        args.putString("contact_id", studentId);
        AddParentFragment fragment = new AddParentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        studentName = args.getString("name");
        studentId = args.getString("contact_id");
        String json = args.getString("json_string");
        parent = StringUtils.isEmpty(json) ? null : RelatedPerson.parseRelatedPerson(json);
        editor = args.getBoolean("is_editor") && parent != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (editor && savedInstanceState == null) {
            nameEdit.setText(parent.getName());
            mobileEdit.setText(parent.getMobile());
        }
        setChoice(relation);
    }

    @Override
    protected String getTitleText() {
        return editor ? getString(R.string.edit_parent_title)
                : getString(R.string.add_parent_title_fmt, studentName != null ? studentName : "");
    }

    @Override
    protected String getNameLabel() {
        return getString(R.string.add_parent_name);
    }

    @Override
    protected boolean hasMobile() {
        return true;
    }

    /** The relation only matters for a new parent. */
    @Override
    protected String getChoiceLabel() {
        return editor ? null : getString(R.string.add_parent_relation);
    }

    @Override
    protected void onChoiceClick() {
        startActivityForResult(SelectEntityList.newRelationIntent(getActivity(), relation), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            relation = data.getStringExtra("selected_text");
            setChoice(relation);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean submit(String name, String mobile) {
        SchoolContactManager manager = new SchoolContactManager(getActivity());
        OrgUser user = new OrgUser();
        user.setName(name);
        user.setMobile(mobile);
        List<OrgUser> users = new ArrayList<OrgUser>();
        users.add(user);
        JsonData data = new JsonData();
        data.setUsers(users);
        String classId = Contact.getOrgIdById(getActivity(), studentId, UserInfo.getInstance().getUserId());
        if (editor) {
            user.setId(Long.parseLong(parent.getUid()));
            return manager.updateContacts(classId, data, new RequestCallback(this));
        }
        if (StringUtils.isEmpty(relation)) {
            showToast(getString(R.string.hint_input_what, getString(R.string.add_parent_relation)));
            return false;
        }
        if (StringUtils.isEmpty(classId)) {
            showToast(R.string.action_failed);
            return false;
        }
        user.setType(String.valueOf(13));
        user.setParentId(classId);
        user.setBelongId(Long.parseLong(studentId));
        user.setRelationType(relation);
        return manager.saveContacts(classId, data, new RequestCallback(this));
    }
}

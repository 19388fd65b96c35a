package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a new student (type 12) to a class by name. Entries that came with the screen ("json_string", a SyncData) are saved together with it.
 */
public final class AddStudentFragment extends PersonFormFragment {

    private String classId;
    private String className;
    private String jsonString;

    public static AddStudentFragment newInstance(String classId, String jsonString, String className) {
        Bundle args = new Bundle();
        args.putString("class_id", classId);
        args.putString("json_string", jsonString);
        args.putString("class_name", className);
        AddStudentFragment fragment = new AddStudentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        classId = args.getString("class_id");
        className = args.getString("class_name");
        jsonString = args.getString("json_string");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setChoice(className);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.add_person_new_student);
    }

    @Override
    protected String getNameLabel() {
        return getString(R.string.add_student_name);
    }

    @Override
    protected boolean hasMobile() {
        return false;
    }

    @Override
    protected String getChoiceLabel() {
        return getString(R.string.add_person_class);
    }

    /** Another class may be chosen for the student. */
    @Override
    protected void onChoiceClick() {
        startActivityForResult(SelectEntityList.newClassIntent(getActivity(), classId, true), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            classId = data.getStringExtra("selected_id");
            className = data.getStringExtra("selected_text");
            setChoice(className);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean submit(String name, String mobile) {
        if (StringUtils.isEmpty(classId)) {
            showToast(R.string.action_failed);
            return false;
        }
        JsonData data = new JsonData();
        List<OrgUser> users = new ArrayList<OrgUser>();
        if (!StringUtils.isEmpty(jsonString)) {
            SyncData given = SyncData.parse(jsonString);
            if (given != null && given.getUsers() != null) {
                users.addAll(given.getUsers());
            }
            if (given != null) {
                data.setRelations(given.getRelations());
            }
        }
        OrgUser student = new OrgUser();
        student.setName(name);
        student.setType(String.valueOf(12));
        student.setClassId(Long.parseLong(classId));
        users.add(student);
        data.setUsers(users);
        return new SchoolContactManager(getActivity()).saveContacts(classId, data, new RequestCallback(this));
    }
}

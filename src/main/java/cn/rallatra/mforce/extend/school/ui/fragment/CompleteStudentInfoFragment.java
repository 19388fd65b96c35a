/*
 * Lets the current user finish the profile of their student contact in a step screen. onCreate
 * loads that contact and hands its id, name and avatar to StepFragment through the overridden
 * getters, with seven preset avatar choices. onNextStep writes the entered name and chosen avatar
 * to the local CompanyUri row, then asks AnswerCache to submit them. onResponse closes the
 * activity on result code 1 or shows the error. If the user has no student contact, onCreate
 * finishes the activity and onClick ignores the done button.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.ui.fragment.AvatarOption;
import cn.rallatra.mforce.ui.fragment.StepFragment;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class CompleteStudentInfoFragment extends StepFragment implements ActionClickListener {

    /**
     * Set in onCreate from the student contact and left null when none exists; onClick checks it
     * before forwarding the done button.
     */
    private String contactId;
    /**
     * Starting values returned by getDisplayName and getAvatarUrl; like contactId, both stay null
     * if onCreate found no student.
     */
    private String studentName;
    private String avatarUrl;

    public static CompleteStudentInfoFragment newInstance() {
        return new CompleteStudentInfoFragment();
    }

    @Override
    protected ArrayList<AvatarOption> createAvatarOptions() {
        // Each option pairs a drawable with a string key spelled like its resource name, added in
        // order def_12_1 to def_12_7.
        final ArrayList<AvatarOption> options = new ArrayList<AvatarOption>();

        options.add(new AvatarOption(R.drawable.def_12_1, "def_12_1"));
        options.add(new AvatarOption(R.drawable.def_12_2, "def_12_2"));
        options.add(new AvatarOption(R.drawable.def_12_3, "def_12_3"));
        options.add(new AvatarOption(R.drawable.def_12_4, "def_12_4"));
        options.add(new AvatarOption(R.drawable.def_12_5, "def_12_5"));
        options.add(new AvatarOption(R.drawable.def_12_6, "def_12_6"));
        options.add(new AvatarOption(R.drawable.def_12_7, "def_12_7"));

        return options;
    }

    @Override
    protected String getDisplayName() {
        return studentName;
    }

    @Override
    protected String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    protected String getContactId() {
        return contactId;
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected void onNextStep() {

        // Only the row matching both this contact and the current user is updated. If no row
        // matches, nothing changes here. The server gets the edit as the pupil's editor
        // (StudentInfoFragment) sends it, so that the contact sync keeps it; the activity
        // finishes once the server took it.
        ContentValues values = new ContentValues();
        values.put("name", getInputName());
        values.put("avatar", getSelectedAvatar());
        // The local update runs before the submit and is not undone if the submit fails, so the
        // row keeps the new values either way.
        getActivity().getContentResolver().update(CompanyUri.CONTENT_URI, values,
                "contactId=? AND userId=?",
                new String[]{contactId, UserInfo.getInstance().getUserId()});

        // The three trailing fields go as null. A true return means the screen waits for
        // onResponse through the RequestCallback; false closes the activity at once without
        // waiting.
        if (new AnswerCache(getActivity()).submitUpdate(contactId, getSelectedAvatar(), getInputName(), null,
                null, null, new RequestCallback(this))) {
            showProgress(getString(R.string.submitting_data));
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onResponse(Response response) {
        // The response can arrive after the fragment is detached, when getActivity() may be null;
        // returning here keeps dismissProgress and finish from running then.
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        // Only result code 1 counts as success. Any other code keeps the screen open and reports
        // the response through ErrorHandler.
        if (response.getResultCode() == 1) {
            getActivity().finish();
        } else {
            ErrorHandler.showError(getActivity(), response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        ViewUtils.setTitle(view, R.string.complete_student_info_title);
        // The right title button is relabelled as the finishing action, and its taps pass through
        // onClick below.
        ViewUtils.getRightButton(view).setText(R.string.account_init_done);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                // With no student contact, onCreate has already finished the activity. Dropping
                // the tap here keeps StepFragment from acting on a null contactId.
                if (contactId != null) {
                    super.onClick(v);
                }

                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looks up the current user's student contact. A null result closes the activity and
        // leaves all three fields null.
        Contact contact = UserRole.getStudent(getActivity(), UserInfo.getInstance().getUserId());

        if (contact == null) {
            getActivity().finish();
        } else {
            contactId = contact.getContactId();
            studentName = contact.getName();
            avatarUrl = contact.getAvatar();
        }
    }

}

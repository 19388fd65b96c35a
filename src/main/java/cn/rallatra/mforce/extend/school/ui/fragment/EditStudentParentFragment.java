package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactCheckContract;
import cn.ixdevan.sxyf.R;

/**
 * Edits a student's parent ("contact_id"): its name and the mobile number it logs in with, saved
 * as a person update (request 770). The screen closes at once when the parent isn't stored.
 */
public final class EditStudentParentFragment extends PersonFormFragment {

    private String contactId;
    private Contact parent;

    public static EditStudentParentFragment newInstance(Intent intent) {
        Bundle args = new Bundle();
        args.putString("contact_id", intent.getStringExtra("contact_id"));
        EditStudentParentFragment fragment = new EditStudentParentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactId = getArguments().getString("contact_id");
        parent = Contact.findWithDetails(getActivity(), contactId, UserInfo.getInstance().getUserId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (parent == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            nameEdit.setText(parent.getName());
            mobileEdit.setText(parent.getMobile());
        }
        // the parent's relation to the child he hangs on (its orgId), as the school named it
        String userId = UserInfo.getInstance().getUserId();
        setChoice(BaseDao.getFirstString(BaseDao.query(getActivity(), ContactCheckContract.CONTENT_URI,
                new String[] {"relation"}, "contactId=? AND info=? AND userId=? AND status NOT IN ('0','d','h')",
                new String[] {contactId, parent.getOrgId(), userId})));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_parent_title);
    }

    @Override
    protected String getNameLabel() {
        return getString(R.string.add_parent_name);
    }

    @Override
    protected boolean hasMobile() {
        return true;
    }

    /** The relation to the student shows, to read: it is set when the parent is added. */
    @Override
    protected String getChoiceLabel() {
        return getString(R.string.add_parent_relation);
    }

    @Override
    protected void onChoiceClick() {
        showToast(R.string.edit_parent_relation_fixed);
    }

    @Override
    protected boolean submit(String name, String mobile) {
        RelatedPerson person = new RelatedPerson();
        person.setUid(contactId);
        person.setName(name);
        person.setMobile(mobile);
        return new AnswerCache(getActivity()).updatePerson(person, new RequestCallback(this));
    }
}

package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.ContactRequester;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ArchiveRecord;
import cn.rallatra.mforce.logic.transport.data.CardData;
import cn.ixdevan.sxyf.R;

/**
 * Authorises a person to collect a student ("student_id"): the person's name, mobile number and
 * relation to the student go out as a pick-up card (type 1, an authorised person) that the user
 * issues; the saved card, with its code, comes back as JSON under "data".
 */
public final class AddPickUpCardFragment extends PersonFormFragment {

    /** The card type of a person whom the student's family authorised. */
    private static final int TYPE_AUTHORIZED = 1;

    private String studentId;
    private String relation;

    /** Takes AddPickUpCard's extras. */
    public static AddPickUpCardFragment newInstance(Intent intent) {
        Bundle args = new Bundle();
        args.putString("student_id", intent.getStringExtra("student_id"));
        AddPickUpCardFragment fragment = new AddPickUpCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentId = getArguments().getString("student_id");
    }

    @Override
    protected String getTitleText() {
        String student = Contact.getNameById(getActivity(), studentId, UserInfo.getInstance().getUserId());
        return student != null ? getString(R.string.add_pick_up_card_title_fmt, student)
                : getString(R.string.add_pick_up_card_title);
    }

    @Override
    protected String getNameLabel() {
        return getString(R.string.add_pick_up_card_name);
    }

    @Override
    protected boolean hasMobile() {
        return true;
    }

    @Override
    protected String getChoiceLabel() {
        return getString(R.string.add_parent_relation);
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
        if (StringUtils.isEmpty(studentId)) {
            showToast(R.string.action_failed);
            return false;
        }
        if (StringUtils.isEmpty(relation)) {
            showToast(getString(R.string.hint_input_what, getString(R.string.add_parent_relation)));
            return false;
        }
        String userId = UserInfo.getInstance().getUserId();
        CardData card = new CardData();
        card.setType(TYPE_AUTHORIZED);
        card.setStudentId(studentId);
        card.setPersonId(userId);
        card.setName(name);
        card.setMobile(mobile);
        card.setRelation(relation);
        card.setAuthorizeName(Contact.getNameById(getActivity(), userId, userId));
        ArchiveRecord record = new ArchiveRecord();
        record.setCard(card);
        return new ContactRequester(getActivity()).sendRecord(record, new RequestCallback(this));
    }

    @Override
    protected Intent resultData(Response response) {
        Intent data = new Intent();
        if (response.getData() instanceof ArchiveRecord) {
            CardData saved = ((ArchiveRecord) response.getData()).getCard();
            if (saved != null) {
                data.putExtra("data", saved.toJson());
            }
        }
        return data;
    }
}

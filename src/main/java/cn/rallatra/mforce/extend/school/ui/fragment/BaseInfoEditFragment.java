package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.logic.model.RelationInfo;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a person's info (name, mobile, email and organisation) over the RelatedPerson that
 * the arguments carry as JSON ("person_info"). Subclasses give the title and submit texts, send the
 * person that getData() holds once validateInput() copied the form into it, and call
 * onSaveSucceeded() when the server took it.
 */
public abstract class BaseInfoEditFragment extends BaseFragment2 implements View.OnClickListener {

    private static final int REQUEST_ORGANIZATION = 1;

    private RelatedPerson person;
    private String organizationId;
    private String organizationName;
    private boolean canChooseOrg;

    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText emailEdit;
    private TextView organizationText;

    /**
     * The arguments from an edit screen's intent (see EditTeacher.newIntent).
     */
    protected static Bundle createArguments(Intent intent) {
        Bundle args = new Bundle();
        args.putString("person_info", intent.getStringExtra("person_info"));
        args.putString("organization_id", intent.getStringExtra("organization_id"));
        args.putString("organization_name", intent.getStringExtra("organization_name"));
        args.putBoolean("can_choose_org", intent.getBooleanExtra("can_choose_org", false));
        return args;
    }

    protected abstract String getTitleText();

    protected abstract String getSubmitText();

    /** The person being edited; null when the arguments held none. */
    protected Object getData() {
        return person;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        person = RelatedPerson.parseRelatedPerson(args.getString("person_info"));
        organizationId = args.getString("organization_id");
        organizationName = args.getString("organization_name");
        canChooseOrg = args.getBoolean("can_choose_org", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.person_info_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindData();
    }

    @Override
    protected void initViews(View parent) {
        super.initViews(parent);
        ViewUtils.setTitle(parent, getTitleText());
        ViewUtils.setLeftButton(parent, this).setText(R.string.back);
        ViewUtils.setRightButton(parent, this).setText(getSubmitText());
        nameEdit = (EditText) parent.findViewById(R.id.name);
        mobileEdit = (EditText) parent.findViewById(R.id.mobile_num);
        emailEdit = (EditText) parent.findViewById(R.id.email);
        organizationText = (TextView) parent.findViewById(R.id.organization_name);
        View organizationItem = parent.findViewById(R.id.organization_item);
        organizationItem.findViewById(R.id.arrow).setVisibility(canChooseOrg ? View.VISIBLE : View.GONE);
        if (canChooseOrg) {
            organizationItem.setOnClickListener(this);
        }
    }

    /** Fills the form from the person. */
    protected void bindData() {
        organizationText.setText(organizationName != null ? organizationName : "");
        if (person != null) {
            nameEdit.setText(person.getName() != null ? person.getName() : "");
            mobileEdit.setText(person.getMobile() != null ? person.getMobile() : "");
            emailEdit.setText(person.getEmail() != null ? person.getEmail() : "");
        }
    }

    /**
     * Copies the form into the person; false (with a toast) when there is no person or the name or
     * the mobile number is empty.
     */
    protected boolean validateInput() {
        if (person == null) {
            return false;
        }
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToast(getString(R.string.hint_input_what, getString(R.string.add_person_name)));
            return false;
        }
        if (StringUtils.isEmpty(mobile)) {
            showToast(getString(R.string.hint_input_what, getString(R.string.add_person_mobile)));
            return false;
        }
        person.setName(name);
        person.setMobile(mobile);
        person.setEmail(emailEdit.getText().toString().trim());
        return true;
    }

    /** The person was saved: the screen closes and hands the saved person back. */
    protected void onSaveSucceeded() {
        showToast(R.string.action_successful);
        Intent data = new Intent();
        data.putExtra("person_info", person.toJson());
        finishWithResult(data);
    }

    /** Shows the progress dialog for the listeners of this package's dialogs. */
    final void showProgressDialog(CharSequence message) {
        showProgress(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                InputUtils.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
                break;
            case R.id.organization_item:
                startActivityForResult(SelectEntityList.newClassIntent(getActivity(), organizationId, true),
                        REQUEST_ORGANIZATION);
                break;
            default:
                break;
        }
    }

    /**
     * A chosen organisation takes the place of the current one in the person's relations, so that
     * the saved person moves into it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ORGANIZATION && resultCode == Activity.RESULT_OK && data != null
                && person != null) {
            String id = data.getStringExtra("selected_id");
            String name = data.getStringExtra("selected_text");
            if (!StringUtils.isEmpty(id) && !id.equals(organizationId)) {
                List<RelationInfo> relations = new ArrayList<RelationInfo>();
                if (person.getRelations() != null) {
                    for (RelationInfo relation : person.getRelations()) {
                        if (!StringUtils.isEqual(relation.getOrgId(), organizationId)) {
                            relations.add(relation);
                        }
                    }
                }
                relations.add(new RelationInfo(null, name, id, name, null));
                person.setRelations(relations);
                organizationId = id;
                organizationName = name;
                organizationText.setText(name != null ? name : "");
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.extend.school.ui.EditTeacher;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.logic.model.RelationInfo;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * A person's info page with one action button at its foot, which takes the person out of his
 * organisation of the action scope (the relation type: 2 organisation, 11 class) once the user
 * confirms; the answer closes the screen with RESULT_OK. The title's edit button opens the person's
 * editor where editing is enabled.
 */
public class PersonInfoFragment extends BaseContactFragment implements DialogInterface.OnClickListener {

    private static final int ACTION_ID = -20;

    private AlertDialog confirmDialog;

    public static PersonInfoFragment newInstance(String contactId) {
        PersonInfoFragment f = new PersonInfoFragment();
        Bundle b = new Bundle();
        b.putString("contact_id", contactId);
        // the page is opened to be edited (BaseContactFragment takes a missing read_only as true)
        b.putBoolean("read_only", false);
        f.setArguments(b);
        return f;
    }

    /** The type of the organisation the action takes the person out of. */
    protected int getActionScope() {
        return 2;
    }

    protected boolean isEditEnabled() {
        return true;
    }

    protected String getActionText() {
        return getString(R.string.person_info_action_remove);
    }

    @Override
    protected final boolean canEdit() {
        return isEditEnabled();
    }

    private RelatedPerson queryPerson() {
        ArrayList<Integer> types = new ArrayList<Integer>();
        types.add(getActionScope());
        return AnswerCache.queryPerson(getActivity(), contactId, UserInfo.getInstance().getUserId(), types);
    }

    @Override
    protected void addExtraViews(LayoutInflater inflater) {
        addButton(inflater, getActionText(), ACTION_ID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setRightButton(view, this).setText(R.string.edit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_btn:
                // the editor takes his classes and organisations (11, 2) as the teacher card gives them: it sends those missing as removed
                RelatedPerson person = AnswerCache.queryPerson(getActivity(), contactId,
                        UserInfo.getInstance().getUserId(), new ArrayList<Integer>(java.util.Arrays.asList(11, 2)));
                if (person != null) {
                    startActivity(EditTeacher.newIntent(getActivity(), person));
                }
                break;
            case ACTION_ID:
                if (confirmDialog == null) {
                    confirmDialog = ViewUtils.createAlertDialog(getActivity());
                    confirmDialog.setMessage(getString(R.string.person_info_editor_confirm_delete));
                    confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                            (DialogInterface.OnClickListener) null);
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
                }
                confirmDialog.show();
                break;
            default:
                super.onClick(view);
        }
    }

    /** The user confirmed the action: the person leaves the first organisation of the scope. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        RelatedPerson person = queryPerson();
        if (person == null || person.getRelations() == null || person.getRelations().isEmpty()) {
            showToast(R.string.action_failed);
            return;
        }
        RelationInfo relation = person.getRelations().get(0);
        if (new AnswerCache(getActivity()).submitDelete(contactId, relation.getId(),
                UserInfo.getInstance().getAccount(), "d", AppGlobals.getClientId(), new RequestCallback(this))) {
            showProgress(getString(R.string.submitting_data));
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        if (isAdded() && response.getHeader().getType() == AnswerCache.TYPE_DELETE) {
            dismissProgress();
            if (response.getResultCode() == 1) {
                showToast(R.string.action_successful);
                finishSubmit();
            } else {
                ErrorHandler.showError(getActivity(), response);
            }
        }
    }

    /** Back from his editor: the page shows the person as now stored (a new name). */
    @Override
    public void onResume() {
        super.onResume();
        if (contact != null) {
            loadContact(contactId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }
}

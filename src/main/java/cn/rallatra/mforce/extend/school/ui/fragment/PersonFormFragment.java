package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The form of the add and edit screens of the school's people and classes: a name, a mobile
 * number (where the entry has one) and one choice row (class, organisation, relation ...). The
 * right title button checks the form and sends it (submit); an answer with result code 1 closes
 * the screen with RESULT_OK and resultData(answer), any other shows the error. Back over a filled-in
 * form asks before the input is dropped.
 */
abstract class PersonFormFragment extends BaseFragment2 implements View.OnClickListener,
        DialogInterface.OnClickListener {

    protected EditText nameEdit;
    protected EditText mobileEdit;
    protected TextView choiceText;
    private AlertDialog unsavedDialog;
    private boolean leaving;

    protected abstract String getTitleText();

    /** What the name field asks for. */
    protected abstract String getNameLabel();

    /** Whether the entry has a mobile number, and it must be given. */
    protected abstract boolean hasMobile();

    /** The choice row's label; null hides the row. */
    protected abstract String getChoiceLabel();

    /** The choice row was tapped. */
    protected abstract void onChoiceClick();

    /**
     * Sends the checked form (name not empty, mobile given where there is one); false when nothing
     * went out (a toast says why).
     */
    protected abstract boolean submit(String name, String mobile);

    /** What the screen hands back once the server took the form (its answer). */
    protected Intent resultData(Response response) {
        return new Intent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.person_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, getTitleText());
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        ViewUtils.setRightButton(view, this).setText(R.string.submit);
        nameEdit = (EditText) view.findViewById(R.id.name);
        nameEdit.setHint(getNameLabel());
        mobileEdit = (EditText) view.findViewById(R.id.mobile_num);
        mobileEdit.setVisibility(hasMobile() ? View.VISIBLE : View.GONE);
        View choiceItem = view.findViewById(R.id.choice_item);
        String choiceLabel = getChoiceLabel();
        if (choiceLabel == null) {
            choiceItem.setVisibility(View.GONE);
        } else {
            ((TextView) choiceItem.findViewById(R.id.title)).setText(choiceLabel);
            choiceItem.setOnClickListener(this);
        }
        choiceText = (TextView) choiceItem.findViewById(R.id.summary);
    }

    /** Shows the chosen value in the choice row. */
    protected final void setChoice(String text) {
        choiceText.setText(text != null ? text : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                InputUtils.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                String name = nameEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    showToast(getString(R.string.hint_input_what, getNameLabel()));
                } else if (hasMobile() && StringUtils.isEmpty(mobile)) {
                    showToast(R.string.invalid_mobile);
                } else if (submit(name, mobile)) {
                    InputUtils.hideSoftInput(getActivity(), getView());
                    showProgress(getString(R.string.submitting_data));
                }
                break;
            case R.id.choice_item:
                onChoiceClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        if (response.getResultCode() == 1) {
            showToast(R.string.action_successful);
            leaving = true;
            finishWithResult(resultData(response));
        } else {
            ErrorHandler.showError(getActivity(), response);
        }
    }

    /** A filled-in form asks before it is dropped. */
    @Override
    public boolean onBackPressed() {
        if (leaving || nameEdit == null || (nameEdit.getText().length() == 0 && mobileEdit.getText().length() == 0)) {
            return false;
        }
        unsavedDialog = ViewUtils.createUnsavedDialog(getActivity(), this);
        unsavedDialog.show();
        return true;
    }

    /** The unsaved-input dialog: save sends the form, discard drops it and closes the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onClick(getView().findViewById(R.id.title_right_btn));
        } else {
            leaving = true;
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unsavedDialog != null) {
            unsavedDialog.dismiss();
            unsavedDialog = null;
        }
    }
}

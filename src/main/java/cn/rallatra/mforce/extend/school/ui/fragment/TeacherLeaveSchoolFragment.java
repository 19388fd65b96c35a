/*
 * Lets a teacher enter a voucher code to confirm a student pickup. The code is sent through
 * ContactRequester, and a successful type 2051 reply opens PickUpCard with the student, message,
 * app and person ids plus the returned card, then closes this screen. It is also the base for
 * ParentLeaveSchoolFragment. onCreateView inflates getLayoutId(), onViewCreated binds the title
 * buttons and then calls initViews, and onActivityCreated copies the four argument strings into
 * fields before calling onArgumentsLoaded, so subclasses override those hooks and read the ids
 * through the final getters.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.PickUpCard;
import cn.rallatra.mforce.logic.ContactRequester;
import cn.rallatra.mforce.logic.transport.data.ArchiveRecord;
import cn.rallatra.mforce.logic.transport.data.CardData;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * 老师确认接送页面
 *
 */
public class TeacherLeaveSchoolFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Set in onActivityCreated only for keys present in the arguments; before that, and for any
     * absent key, each field is null.
     */
    private String studentId;
    private String appId;
    private String msgId;
    private String personId;

    /**
     * Bound by this class's initViews; it stays null when a subclass replaces initViews.
     */
    private CountEditTextView codeInput;

    public static TeacherLeaveSchoolFragment newInstance(Intent intent) {
        Bundle args = new Bundle();
        Bundle extras = intent.getExtras();
        args.putString("student_id", extras.getString("student_id"));
        args.putString("app_id", extras.getString("app_id"));
        args.putString("msg_id", extras.getString("msg_id"));
        args.putString("person_id", extras.getString("person_id"));

        TeacherLeaveSchoolFragment fragment = new TeacherLeaveSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected int getLayoutId() {
        return R.layout.confirm_leave_school_teacher;
    }

    protected void initViews(View root) {
        codeInput = (CountEditTextView) root.findViewById(R.id.edit);
        codeInput.setHintText(getString(R.string.please_enter_the_voucher_code));
        // Caps the voucher code input at 100 characters through the count widget.
        codeInput.setMaxCount(100);
    }

    protected final String getStudentId() {
        return studentId;
    }

    protected final String getAppId() {
        return appId;
    }

    protected final String getMsgId() {
        return msgId;
    }

    protected final String getPersonId() {
        return personId;
    }

    /**
     * Empty hook for subclasses; it runs once per onActivityCreated, after all four id fields are
     * assigned.
     */
    protected void onArgumentsLoaded() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Each key is read only when present, so a missing key leaves the field's earlier value,
        // which is null on first creation.
        if (args != null) {
            if (args.containsKey("student_id")) {
                studentId = args.getString("student_id");
            }

            if (args.containsKey("app_id")) {
                appId = args.getString("app_id");
            }

            if (args.containsKey("msg_id")) {
                msgId = args.getString("msg_id");
            }

            if (args.containsKey("person_id")) {
                personId = args.getString("person_id");
            }
        }

        // Called last so that overrides see every id the arguments provided.
        onArgumentsLoaded();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                InputUtils.hideSoftInput(getActivity(), codeInput);
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                String code = codeInput.getEditText().getText().toString();
                // An empty code is rejected locally with a toast, and no request is made.
                if (StringUtils.isEmpty(code)) {
                    showToast(getString(R.string.code_error_msg));
                    return;
                }
                ContactRequester requester = new ContactRequester(getActivity());
                RequestCallback callback = new RequestCallback(this);
                // Progress is shown only when the requester accepted the request. onResponse
                // dismisses it.
                if (requester.sendRemove(code, callback)) {
                    showProgress(getResources().getString(R.string.submitting_data));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard tied to the code input as the view goes away.
        InputUtils.hideSoftInput(getActivity(), codeInput);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        ViewUtils.setTitle(root, getString(R.string.confirm_to_leave_school));
        ViewUtils.setLeftButton(root, this).setText(getString(R.string.back));
        ViewUtils.setRightButton(root, this).setText(getString(R.string.confirm));

        // Runs after the title buttons are set, so a subclass's initViews can rely on the root
        // being fully inflated.
        initViews(root);
    }

    @Override
    public final void onResponse(Response response) {
        super.onResponse(response);
        if (isAdded()) {
            dismissProgress();
            switch (response.getHeader().getType()) {
                case 2051:
                    // Only status 2 is inspected further; any other status is shown through
                    // ErrorHandler. Within it, a missing payload or a result code other than 1 is
                    // also reported as an error.
                    if (2 == response.getStatus()) {
                        ArchiveRecord data = (ArchiveRecord) response.getData();
                        if (data == null || 1 != data.getResultCode()) {
                            ErrorHandler.showError(getActivity(), response);
                            return;
                        }

                        CardData card = data.getCard();
                        if (card == null) {
                            showToast(R.string.action_failed);
                            return;
                        }

                        // Card type 13 maps to 0 and every other type to 1; for example, type 13
                        // gives 0 and type 7 gives 1.
                        int type = 13 == card.getType() ? 0 : 1;
                        startActivity(PickUpCard.newServerIntent(getActivity(), studentId, msgId, appId, type, personId, card));

                        // This screen closes right after PickUpCard is started, so going back from
                        // the card screen does not return here.
                        finish();
                    } else {
                        ErrorHandler.showError(getActivity(), response);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

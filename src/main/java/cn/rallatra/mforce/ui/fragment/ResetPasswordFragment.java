package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AccountRequest;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.SavedAccount;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.GetVerifyCodeButton;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * A new password for the accounts of a mobile number, proved by the verify code texted to it.
 * Opened from the login screen it starts with the account given there; opened by a logged-in user
 * it starts with his mobile number (his login name when none is stored), and his saved login takes
 * the new password when the number is his. Done, the screen
 * closes with RESULT_OK and the number as EXTRA_ACCOUNT.
 */
public final class ResetPasswordFragment extends BaseFragment2 implements View.OnClickListener {

    public static final String EXTRA_ACCOUNT = "account_name";

    private EditText mobileView;
    private EditText codeView;
    private EditText passwordView;
    private GetVerifyCodeButton codeButton;
    private String mobile;
    private String password;

    public static ResetPasswordFragment newInstance(boolean fromLogin, String account) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_login", fromLogin);
        args.putString("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isFromLogin() {
        return getArguments().getBoolean("from_login");
    }

    /** The logged-in user's mobile number (his contact's property), or his login name when none is stored. */
    private String ownNumber() {
        String userId = UserInfo.getInstance().getUserId();
        String mobile = CompanyProperties.getValue(getActivity(), userId, "mobile", userId);
        return mobile != null ? mobile : UserInfo.getInstance().getLoginName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.reset_password_title);
        ViewUtils.setLeftButton(view, this);
        mobileView = (EditText) view.findViewById(R.id.mobile);
        codeView = (EditText) view.findViewById(R.id.verify_code);
        passwordView = (EditText) view.findViewById(R.id.password);
        codeButton = (GetVerifyCodeButton) view.findViewById(R.id.get_verify_code);
        codeButton.setInputView(codeView);
        codeButton.setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
        if (savedInstanceState == null) {
            String account = getArguments().getString("account");
            if (account == null && !isFromLogin()) {
                account = ownNumber();
            }
            mobileView.setText(account);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code: {
                String number = mobileView.getText().toString().trim();
                if (!number.matches("\\d{11}")) {
                    showToast(R.string.invalid_mobile);
                } else if (AccountRequest.requestVerifyCode(number, AccountRequest.PURPOSE_RESET,
                        new RequestCallback(this))) {
                    codeButton.setEnabled(false);
                }
                break;
            }
            case R.id.submit: {
                String number = mobileView.getText().toString().trim();
                String code = codeView.getText().toString().trim();
                String newPassword = passwordView.getText().toString();
                if (number.length() == 0 || code.length() == 0 || newPassword.length() == 0) {
                    showToast(R.string.fill_all_fields);
                    break;
                }
                if (AccountRequest.resetPassword(number, code, newPassword, new RequestCallback(this))) {
                    mobile = number;
                    password = newPassword;
                    showProgress(getString(R.string.submitting_data));
                }
                break;
            }
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        boolean ok = response.getStatus() == Response.STATUS_SUCCESS && response.getData() instanceof BaseResp
                && ((BaseResp) response.getData()).getResultCode() == BaseResp.RESULT_SUCCESS;
        switch (response.getHeader().getType()) {
            case AccountRequest.TYPE_VERIFY_CODE:
                if (ok) {
                    codeButton.startCountDown();
                    showToast(R.string.verify_code_sent);
                } else {
                    codeButton.reset();
                    ErrorHandler.showError(getActivity(), response);
                }
                break;
            case AccountRequest.TYPE_RESET_PASSWORD:
                dismissProgress();
                if (ok) {
                    SavedAccount saved = isFromLogin() ? null : SavedAccount.getCurrent(getActivity());
                    if (saved != null && (mobile.equals(saved.getLoginName()) || mobile.equals(ownNumber()))) {
                        SavedAccount.save(getActivity(), saved.getUserId(), saved.getLoginName(),
                                saved.getAccountName(), password, saved.getDeviceId());
                    }
                    showToast(R.string.reset_password_done);
                    finishWithResult(new Intent().putExtra(EXTRA_ACCOUNT, mobile));
                } else {
                    ErrorHandler.showError(getActivity(), response);
                }
                break;
        }
    }
}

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
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.GetVerifyCodeButton;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The registration form: a mobile number with the verify code texted to it, the user's name and
 * a password. The account, password, name, avatar and token of another sign-in come prefilled
 * when given. A registered account closes the screen with RESULT_OK and the number as
 * EXTRA_ACCOUNT, the login name to log in with.
 */
public final class RegisterFragment extends BaseFragment2 implements View.OnClickListener {

    public static final String EXTRA_ACCOUNT = "account_name";

    private EditText mobileView;
    private EditText codeView;
    private EditText nameView;
    private EditText passwordView;
    private GetVerifyCodeButton codeButton;
    private String mobile;

    public static RegisterFragment newInstance(String account, String password, String name,
            String avatar, String userToken) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putString("password", password);
        args.putString("name", name);
        args.putString("avatar", avatar);
        args.putString("user_token", userToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.register_title);
        ViewUtils.setLeftButton(view, this);
        mobileView = (EditText) view.findViewById(R.id.mobile);
        codeView = (EditText) view.findViewById(R.id.verify_code);
        nameView = (EditText) view.findViewById(R.id.name);
        passwordView = (EditText) view.findViewById(R.id.password);
        codeButton = (GetVerifyCodeButton) view.findViewById(R.id.get_verify_code);
        codeButton.setInputView(codeView);
        codeButton.setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mobileView.setText(args.getString("account"));
            passwordView.setText(args.getString("password"));
            nameView.setText(args.getString("name"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code: {
                String number = text(mobileView);
                if (!number.matches("\\d{11}")) {
                    showToast(R.string.invalid_mobile);
                } else if (AccountRequest.requestVerifyCode(number, AccountRequest.PURPOSE_REGISTER,
                        new RequestCallback(this))) {
                    codeButton.setEnabled(false);
                }
                break;
            }
            case R.id.submit: {
                String number = text(mobileView);
                String code = text(codeView);
                String name = text(nameView);
                String password = passwordView.getText().toString();
                if (number.length() == 0 || code.length() == 0 || name.length() == 0 || password.length() == 0) {
                    showToast(R.string.fill_all_fields);
                    break;
                }
                Bundle args = getArguments();
                if (AccountRequest.register(number, code, password, name, args.getString("avatar"),
                        args.getString("user_token"), new RequestCallback(this))) {
                    mobile = number;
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
            case AccountRequest.TYPE_REGISTER:
                dismissProgress();
                if (ok) {
                    showToast(R.string.register_done);
                    finishWithResult(new Intent().putExtra(EXTRA_ACCOUNT, mobile));
                } else {
                    ErrorHandler.showError(getActivity(), response);
                }
                break;
        }
    }

    private static String text(EditText view) {
        return view.getText().toString().trim();
    }
}

package cn.rallatra.mforce.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.LoginProcess;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.SavedAccount;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.RegisterFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The launcher. A logged-in user goes on to the main tabs, or to the account's set-up while it is
 * not done; anyone else gets the login form. The form logs in through the LoginService's
 * LoginProcess and waits for its LOGIN broadcast: a login goes on as above, an account name of
 * several identities lets the user pick one (SelectIdentityList), and a refused login shows the
 * server's message. Register and ResetPassword give back the account to log in with.
 */
public class Login extends MFBaseFragmentActivity implements View.OnClickListener {
    public static final String ACTION_LOGIN = "cn.ixdevan.sxyf.action.LOGIN";
    private static final String MAIN_TABS = "cn.rallatra.mforce.ui.TabIndex";

    private static final int REQUEST_ACCOUNT = 1;
    private static final int REQUEST_IDENTITY = 2;

    private EditText accountView;
    private EditText passwordView;
    private TextView messageView;
    private ProgressDialog progress;
    private boolean receiving;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLogin(intent);
        }
    };

    /**
     * What the logged-in user sees first: the main tabs (TabIndex), or the set-up of his account
     * (AccountInitialization). The main tabs are named here rather than linked, as MForceApp names
     * the LoginService: they come into the build with their tabs.
     */
    static Intent createMainIntent(Context context) {
        if (UserRole.isAccountInitDone(context, UserInfo.getInstance().getUserId())) {
            return new Intent().setClassName(context, MAIN_TABS);
        }
        return AccountInitialization.createIntent(context);
    }

    @Override
    protected boolean isFromLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserRole.isLoggedIn(this)) {
            startActivity(createMainIntent(this));
            finish();
            return;
        }
        setContentView(R.layout.login);
        ViewUtils.setTitle(this, R.string.login_title);
        ViewUtils.getLeftButton(getWindow().getDecorView()).setVisibility(View.GONE);
        accountView = (EditText) findViewById(R.id.account);
        passwordView = (EditText) findViewById(R.id.password);
        messageView = (TextView) findViewById(R.id.login_message);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        SavedAccount saved = SavedAccount.load(this);
        if (savedInstanceState == null && saved != null) {
            accountView.setText(saved.getLoginName());
        }
        MForceApp.registerLocalReceiver(loginReceiver, ACTION_LOGIN);
        receiving = true;
    }

    @Override
    protected void onDestroy() {
        if (progress != null) {
            progress.dismiss();
        }
        if (receiving) {
            MForceApp.unregisterLocalReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login(null);
                break;
            case R.id.register:
                startActivityForResult(Register.newIntent(this), REQUEST_ACCOUNT);
                break;
            case R.id.forget_password:
                startActivityForResult(ResetPassword.newIntentWithAccount(this,
                        accountView.getText().toString().trim()), REQUEST_ACCOUNT);
                break;
        }
    }

    /**
     * Logs in with the form's account and password, as the identity userId when one was picked.
     */
    private void login(String userId) {
        String loginName = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (loginName.length() == 0 || password.length() == 0) {
            messageView.setText(R.string.login_fields_empty);
            return;
        }
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LoginService.login(this, userId, loginName, password, 0, deviceId, null);
        messageView.setText(null);
        if (progress == null) {
            progress = ViewUtils.createProgressDialog(this);
            progress.setMessage(getString(R.string.login_progress));
        }
        progress.show();
    }

    /**
     * The answer to a login (the LOGIN broadcast of LoginResponseListener).
     */
    private void onLogin(Intent intent) {
        if (progress != null) {
            progress.dismiss();
        }
        if (intent.getIntExtra("result_code", 0) == 1) {
            startActivity(createMainIntent(this));
            finish();
        } else if (LoginProcess.getIdentities(intent) != null) {
            startActivityForResult(SelectIdentityList.createIntent(this).putExtras(intent).putExtra(
                    SelectIdentityList.EXTRA_LOGIN_NAME, accountView.getText().toString().trim()), REQUEST_IDENTITY);
        } else if (intent.getIntExtra("transport_code", 0) != 2) {
            messageView.setText(R.string.network_unavailable);
        } else if (intent.getStringExtra("result_msg") != null) {
            messageView.setText(intent.getStringExtra("result_msg"));
        } else {
            messageView.setText(R.string.login_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ACCOUNT) {
            accountView.setText(data.getStringExtra(RegisterFragment.EXTRA_ACCOUNT));
            passwordView.setText(null);
            passwordView.requestFocus();
        } else if (requestCode == REQUEST_IDENTITY) {
            login(data.getStringExtra(SelectIdentityList.EXTRA_USER_ID));
        }
    }
}

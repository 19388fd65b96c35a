package cn.rallatra.mforce.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.LoginProcess;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.CredentialUtil;
import cn.rallatra.mforce.logic.store.SavedAccount;
import cn.rallatra.mforce.logic.transport.data.UserInfo2;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The identities of one login name (a mobile number of several people), to pick the one to log
 * in as. Opened by the login screen with the extras of its LOGIN broadcast, it gives back the
 * picked identity (EXTRA_USER_ID); the list is kept for the login name. Opened to switch
 * identities (prepareIntent), it shows the kept list of the saved login and logs in as the picked
 * identity itself, then opens the main tabs afresh.
 */
public class SelectIdentityList extends MFBaseFragmentActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_USER_ID = "user_id";
    /** The login name the identities belong to (put by the login screen). */
    public static final String EXTRA_LOGIN_NAME = "login_name";
    private static final String EXTRA_SWITCH = "switch_identity";
    private static final String PREFS_NAME = "identities";

    private List<UserInfo2> identities;
    private boolean receiving;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("result_code", 0) == 1) {
                startActivity(Login.createMainIntent(SelectIdentityList.this)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            } else {
                String message = intent.getStringExtra("result_msg");
                Toast.makeText(SelectIdentityList.this, message != null ? message
                        : getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectIdentityList.class);
    }

    /** Makes the intent one to switch the logged-in user's identity. */
    public static Intent prepareIntent(Intent intent) {
        return intent.putExtra(EXTRA_SWITCH, true);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private boolean isSwitch() {
        return getIntent().getBooleanExtra(EXTRA_SWITCH, false);
    }

    @Override
    protected boolean isFromLogin() {
        return !isSwitch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_identity_list);
        ViewUtils.setTitle(this, R.string.select_identity_title);
        ViewUtils.setLeftButton(getWindow().getDecorView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (isSwitch()) {
            SavedAccount saved = SavedAccount.getCurrent(this);
            String json = saved != null ? prefs(this).getString(saved.getLoginName(), null) : null;
            identities = LoginProcess.getIdentities(new Intent().putExtra("identities", json));
            MForceApp.registerLocalReceiver(loginReceiver, Login.ACTION_LOGIN);
            receiving = true;
        } else {
            identities = LoginProcess.getIdentities(intent);
            String loginName = intent.getStringExtra(EXTRA_LOGIN_NAME);
            if (loginName != null && identities != null) {
                prefs(this).edit().putString(loginName, intent.getStringExtra("identities")).commit();
            }
        }
        if (identities == null) {
            identities = new ArrayList<UserInfo2>();
        }
        List<String> labels = new ArrayList<String>();
        for (UserInfo2 identity : identities) {
            labels.add(getString(R.string.select_identity_item, identity.getName(),
                    typeName(identity.getType()), identity.getCompanyName() != null ? identity.getCompanyName() : ""));
        }
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
    }

    private String typeName(String type) {
        if ("1".equals(type)) {
            return getString(R.string.identity_teacher);
        } else if ("12".equals(type)) {
            return getString(R.string.identity_student);
        } else if ("13".equals(type)) {
            return getString(R.string.identity_parent);
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        if (receiving) {
            MForceApp.unregisterLocalReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = String.valueOf(identities.get(position).getUserId());
        if (!isSwitch()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, userId));
            finish();
            return;
        }
        SavedAccount saved = SavedAccount.getCurrent(this);
        if (saved == null) {
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        LoginService.login(this, userId, saved.getLoginName(), CredentialUtil.decrypt(saved.getPassword()), 0,
                saved.getDeviceId(), null);
    }
}

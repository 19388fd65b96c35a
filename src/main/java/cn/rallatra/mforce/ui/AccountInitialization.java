package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.BuyAppFragment;
import cn.rallatra.mforce.ui.fragment.SchoolSetupFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The set-up of an account that is not set up yet (UserRole.isAccountInitDone): the school's apps
 * are chosen (BuyAppFragment), then SchoolSetupFragment closes the set-up, or goes on to the
 * child's details. Once the set-up is done (the step sent takes effect as it closes), leaving it
 * opens the main tabs.
 */
public class AccountInitialization extends MFBaseFragmentActivity {
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_ACCOUNT = "account";

    /** The set-up of the logged-in user's account. */
    public static Intent createIntent(Context context) {
        UserInfo user = UserInfo.getInstance();
        return new Intent(context, AccountInitialization.class)
                .putExtra(KEY_ACCOUNT_ID, user.getUserId())
                .putExtra(KEY_ACCOUNT, user.getAccount());
    }

    /** The id of the account being set up, from the set-up's arguments. */
    public static String getAccountId(Bundle args) {
        return args != null ? args.getString(KEY_ACCOUNT_ID) : null;
    }

    /** The name of the account being set up, from the set-up's arguments. */
    public static String getAccount(Bundle args) {
        return args != null ? args.getString(KEY_ACCOUNT) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            // the pupil's details step edits the stored pupil: the contacts come on the way
            AnswerCache.load();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    UserRole.isAccountInitDone(this, getAccountId(getIntent().getExtras()))
                            ? SchoolSetupFragment.newInstance()
                            : BuyAppFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

    /**
     * Once the set-up is done, the app starts again from its launcher, which opens the main tabs.
     */
    @Override
    public void finish() {
        UserRole.endSetUp(this, getAccountId(getIntent().getExtras()));
        if (UserRole.isAccountInitDone(this, getAccountId(getIntent().getExtras()))) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }
}

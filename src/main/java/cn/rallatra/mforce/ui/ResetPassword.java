/*
 * Hosts ResetPasswordFragment in content_frame and passes it the from-login flag and an optional
 * account name from the intent; isFromLogin reads the same flag, so the activity and the fragment
 * agree.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ResetPasswordFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * 重置密码
 *
 */
public class ResetPassword extends MFBaseFragmentActivity
{
    private static final String KEY_ACCOUNT = "account_name";
    private static final String KEay_FROM = "from_login";

    public static Intent newIntentWithAccount(Context context, String account)
    {
        // Always sets the flag to true before adding the account name.
        return newIntentFromLogin(context, true).putExtra(KEY_ACCOUNT, account);
    }

    public static Intent newIntentFromLogin(Context context, boolean fromLogin)
    {
        return new Intent(context, ResetPassword.class).putExtra(KEay_FROM, fromLogin);
    }

    public static ResetPasswordFragment createFragment(Intent intent)
    {
        return ResetPasswordFragment.newInstance(
                intent.getBooleanExtra(KEay_FROM, false),intent.getStringExtra(KEY_ACCOUNT));
    }

    @Override
    protected final boolean isFromLogin()
    {
        // Read from the intent on each call with a default of false, so an intent with no flag
        // counts as not from login.
        return getIntent().getBooleanExtra(KEay_FROM, false);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState != null)
        {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, createFragment(getIntent())).commit();
    }
}

/*
 * Hosts registration in content_frame and picks the intro fragment or the registration form from
 * the intent's type extra. newIntent starts at the intro; newRegisterIntent carries account,
 * password, name, avatar and token, which onCreate hands to the form fragment. isFromLogin is
 * fixed true, and back presses go to ViewUtils first.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.RegisterFragment;
import cn.rallatra.mforce.ui.fragment.RegisterIntroFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * 用户注册页面
 */
public class Register extends MFBaseFragmentActivity
{
    private static final String KEY_ACCOUNT = "account_name";
    private static final String KEY_PWD = "password";
    private static final String KEY_NAME = "name";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_TYPE = "type";
    private static final int TYPE_INTRODUCE = 0;
    private static final int TYPE_REGISTER = 1;

    public static Intent newIntent(Context context)
    {
        return new Intent(context, Register.class)
                .putExtra(KEY_TYPE, TYPE_INTRODUCE);
    }
    /**
     * Each value goes under its own key; any value passed as null reaches RegisterFragment as
     * null.
     */
    public static Intent newRegisterIntent(Context context,String account,String pwd,
                                           String name,String avatar,String user_token)
    {
        return new Intent(context,Register.class).putExtra(KEY_TYPE,TYPE_REGISTER)
                .putExtra(KEY_ACCOUNT,account).putExtra(KEY_PWD,pwd)
                .putExtra(KEY_NAME,name).putExtra(KEY_AVATAR,avatar).putExtra(KEY_TOKEN,user_token);
    }

    /**
     * Final and constant, so subclasses cannot report this screen as reached from anywhere but
     * login.
     */
    @Override
    protected final boolean isFromLogin()
    {
        return true;
    }

    @Override
    public void onBackPressed() {
        // When ViewUtils reports the press as handled, the default back behaviour, which would
        // finish the activity, is skipped.
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        if (savedInstanceState != null)
        {
            return;
        }
        // A missing type reads as TYPE_INTRODUCE, and because the test below is "not
        // TYPE_REGISTER", any value other than 1 shows the intro.
        int type = intent.getIntExtra(KEY_TYPE, TYPE_INTRODUCE);

        BaseFragment2 fragment;


        if (type != TYPE_REGISTER)
            fragment = RegisterIntroFragment.newInstance();
        else {
            fragment = RegisterFragment.newInstance(
                    intent.getStringExtra(KEY_ACCOUNT),
                    intent.getStringExtra(KEY_PWD),
                    intent.getStringExtra(KEY_NAME),
                    intent.getStringExtra(KEY_AVATAR),
                    intent.getStringExtra(KEY_TOKEN));
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();

    }
}

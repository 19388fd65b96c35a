package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.CompanyInfoFragment;
import cn.ixdevan.sxyf.R;

/**
 * Hosts CompanyInfoFragment: the company's profile (name, icon, administrators and members).
 */
public class CompanyInfo extends MFBaseFragmentActivity {

    /**
     * Carries no extras: the fragment reads the logged-in user's company itself.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, CompanyInfo.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, CompanyInfoFragment.newInstance()).commit();
        }
    }
}

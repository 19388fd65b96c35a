/*
 * Shows the recharge fragment in content_frame; newIntent carries no extras, so the screen reads
 * no inputs from its intent.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.RechargeFragment;
import cn.ixdevan.sxyf.R;

public class ReCharge extends MFBaseFragmentActivity
{
    public static Intent newIntent(Context context)
    {
        return new Intent(context, ReCharge.class);
    }

    public static Fragment createFragment()
    {
        Fragment fragment = RechargeFragment.newInstance();
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);

        // Skipped on recreation because the fragment manager puts back the fragment it already
        // held, which avoids a duplicate.
        if (savedInstanceState != null)
        {
            return;
        }
        Fragment fragment = RechargeFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();

    }

}

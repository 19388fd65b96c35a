/*
 * Shows a CardSelectFragment in content_frame. Neither newIntent nor onCreate passes any extras,
 * so the fragment is created without arguments. onCreate places it only on first creation, since
 * on recreation the fragment manager restores the one already shown.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.CardSelectFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectCardType extends MFBaseFragmentActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, SelectCardType.class);
    }

    public static Fragment createFragment() {
        return CardSelectFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        if (bundle != null) {
            return;
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        getIntent();
        beginTransaction.replace(R.id.content_frame, CardSelectFragment.newInstance()).commit();
    }
}

/*
 * Hosts one product fragment in content_frame, chosen by createFragment from the launching
 * intent's "flag" extra; onCreate adds it only on a fresh start.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ProductTable extends MFBaseFragmentActivity
{

    public static Fragment createFragment(Intent intent)
    {
        // A missing "flag" reads as 1 and falls to the list case below, as does any value other
        // than 2 or 3, such as 0 or 7.
        int flag = intent.getIntExtra("flag", 1);

        switch (flag)
        {
            case 2:
                return ProductDetailFragment.newInstance(intent.getStringExtra("appId"),
                        intent.getStringExtra("msgId"));
            case 3:
                return ProductMessageFragment.newInstance(intent.getStringExtra("msgId"));
            default:
                return ProductListFragment.newInstance(intent.getStringExtra("appId"),
                        intent.getStringArrayListExtra("datas"));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second copy.
        if (savedInstanceState != null)
        {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, createFragment(intent)).commit();
    }

}

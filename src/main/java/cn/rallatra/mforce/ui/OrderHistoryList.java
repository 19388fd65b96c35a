/*
 * Shows the order history list fragment in the content frame on a first launch; the static factory
 * returns a new instance of the same fragment.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class OrderHistoryList extends MFBaseFragmentActivity {
    public static OrderHistoryListFragment createFragment() {
        return new OrderHistoryListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // On recreation the restored fragment is kept.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        getIntent();
        transaction.replace(R.id.content_frame, new OrderHistoryListFragment()).commit();
    }
}

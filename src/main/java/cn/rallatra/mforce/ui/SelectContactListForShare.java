/*
 * Shows SharedContactFragment for ids already chosen, reusing SelectContactList's keys; newIntent
 * sets only KEY_SELECTED_IDS_IN.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.fragment.SharedContactFragment;
import cn.ixdevan.sxyf.R;

public class SelectContactListForShare extends SelectContactList
{

    public static Intent newIntent(Context context, String[] ids)
    {
        Intent intent = new Intent(context, SelectContactListForShare.class);
        intent.putExtra(KEY_SELECTED_IDS_IN, ids);
        return intent;
    }

    public static SharedContactFragment createFragment2(Intent intent)
    {
        final String[] selectedIds = intent.getStringArrayExtra(KEY_SELECTED_IDS_IN);
        return SharedContactFragment.newInstance(selectedIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The inherited onCreate runs showContentFragment first; on a fresh start the replace
        // below is committed after it, leaving SharedContactFragment in content_frame.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, createFragment2(getIntent())).commit();
        }
    }
}

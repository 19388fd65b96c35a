/*
 * Shows SelectAreaFragment in content_frame, scoped by an optional parent area id taken from the
 * intent.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.SelectAreaFragment;
import cn.ixdevan.sxyf.R;

public class SelectArea extends MFBaseFragmentActivity
{
    private static final String KEY_PARENT_AREA_ID = "parent_area_id";

    /**
     * With no parent id extra, createFragment passes null to SelectAreaFragment.
     */
    public static Intent newIntent(Context context)
    {
        return new Intent(context, SelectArea.class);
    }

    public static Intent newIntentWithParentArea(Context context, String parent_area_id)
    {
        return new Intent(context, SelectArea.class).
                putExtra(KEY_PARENT_AREA_ID, parent_area_id);
    }

    public static SelectAreaFragment createFragment(Intent intent)
    {
        // Reads the key that the second factory writes; the fragment receives whatever string was
        // put there, null included.
        return SelectAreaFragment.newInstance(
                intent.getStringExtra(KEY_PARENT_AREA_ID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // On recreation the fragment manager already holds the fragment, so only a fresh start
        // adds one.
        if (savedInstanceState != null)
        {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, createFragment(getIntent())).commit();
    }
}

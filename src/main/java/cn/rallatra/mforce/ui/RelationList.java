/*
 * Opens RelationListFragment in content_frame with settings copied from the launch intent. Both
 * factories set model 2 and fill the ids, filter, organization, level-organization and submit
 * extras. createFragment moves each of these into a fresh argument Bundle under the same key, and
 * onCreate adds the fragment only on a fresh start.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.RelationListFragment;
import cn.ixdevan.sxyf.R;

public class RelationList extends MFBaseFragmentActivity
{
    private static final String KEY_IDS = "ids";
    private static final String KEY_MODEL = "model";
    private static final String KEY_ORGANIZATION_ID = "organization_id";
    private static final String KEY_FILTER_ID = "filter_id";
    private static final String KEY_LEVEL_ORGANIZATION_ID = "level_organization_id";
    private static final String KEY_SUBMIT = "submit";

    public static Intent newIntent(Context context,String[] ids,
                                   String filterID, String level_organizationId)
    {
        // Convenience form with submit off and an empty organization id.
        return newIntentWithOptions(context, ids, filterID, level_organizationId, false, "");
    }

    public static Intent newIntentWithOptions(Context context,String[] ids,
                                   String filterID, String level_organizationId,
                                   boolean isSubmit, String organizationId)
    {
        return new Intent(context, RelationList.class)
                .putExtra(KEY_MODEL, 2)
                .putExtra(KEY_IDS, ids).putExtra(KEY_FILTER_ID, filterID)
                .putExtra(KEY_ORGANIZATION_ID, organizationId)
                .putExtra(KEY_SUBMIT, isSubmit)
                .putExtra(KEY_LEVEL_ORGANIZATION_ID, level_organizationId);
    }

    public static RelationListFragment createFragment(Intent intent)
    {
        Bundle bundle = new Bundle();
        // Intents from the factories always carry model 2; the default 1 applies only to an intent
        // built elsewhere without it.
        bundle.putInt(KEY_MODEL, intent.getIntExtra(KEY_MODEL, 1));
        // Absent arrays and strings are stored as null values under their keys rather than left
        // out.
        bundle.putStringArray(KEY_IDS, intent.getStringArrayExtra(KEY_IDS));
        bundle.putString(KEY_FILTER_ID, intent.getStringExtra(KEY_FILTER_ID));
        bundle.putString(KEY_ORGANIZATION_ID,
                intent.getStringExtra(KEY_ORGANIZATION_ID));
        bundle.putBoolean(KEY_SUBMIT, intent.getBooleanExtra(KEY_SUBMIT, false));
        bundle.putString(KEY_LEVEL_ORGANIZATION_ID,
                intent.getStringExtra(KEY_LEVEL_ORGANIZATION_ID));
        RelationListFragment fragment = new RelationListFragment();
        // Handing the values over as arguments lets the fragment manager rebuild the fragment with
        // them after recreation.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        // Restoration brings back the fragment and its arguments, so nothing is added again.
        if (savedInstanceState != null)
        {
            return;
        }
        RelationListFragment fragment = createFragment(intent);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();

    }

}

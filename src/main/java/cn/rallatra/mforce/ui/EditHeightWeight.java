package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFOnlyFragmentActivity;

/**
 * The height and weight form (EditHeightWeightFragment) as a screen: it opens with the record to
 * edit ("height_info", a GrowthHeightData's JSON) or none, and closes with the entered record, or
 * with none once the record was deleted.
 */
public class EditHeightWeight extends MFOnlyFragmentActivity {

    public static Intent newIntent(Context context, String heightInfo) {
        return new Intent(context, EditHeightWeight.class).putExtra("height_info", heightInfo);
    }

    @Override
    protected Fragment createFragment() {
        EditHeightWeightFragment fragment = EditHeightWeightFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}

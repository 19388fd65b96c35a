package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;

import cn.ixdevan.sxyf.R;

/**
 * The chat's location picker: finds the device's location and sends it (see BaseLocation).
 */
public class Location extends BaseLocation {

    public static Intent createPickIntent(Context context) {
        return new Intent(context, Location.class);
    }

    @Override
    protected String getSubmitButtonText() {
        return getString(R.string.send);
    }
}

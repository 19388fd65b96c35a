package cn.rallatra.mforce.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

/**
 * Tells the user, once, how the school's sharing app (818181) shares his posts; the app list
 * opens it whenever it lists that app, and it closes at once when it has been read before.
 */
public class ShareHsInfo extends MFBaseFragmentActivity implements View.OnClickListener {

    /** The preference that records that the screen was read. */
    protected String getShownKey() {
        return "share_hs_info_shown";
    }

    protected int getInfoText() {
        return R.string.share_hs_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("share_info", MODE_PRIVATE);
        if (prefs.getBoolean(getShownKey(), false)) {
            finish();
            return;
        }
        prefs.edit().putBoolean(getShownKey(), true).commit();
        setContentView(R.layout.share_info);
        ((TextView) findViewById(R.id.content)).setText(getInfoText());
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

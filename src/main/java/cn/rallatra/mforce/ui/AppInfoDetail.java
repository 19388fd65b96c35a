package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * An app of the app selection (parent id "APP_" + the app's id). A base app comes with every
 * school; any other can be added or taken out again: the screen then closes with RESULT_OK, the
 * parent id ("parent_id") and whether the app is now chosen ("installed").
 */
public class AppInfoDetail extends MFBaseFragmentActivity implements View.OnClickListener {
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_INSTALLED = "installed";
    private static final String KEY_BASE = "base";

    public static Intent createBaseDetailIntent(Context context, String parentId, String name) {
        return new Intent(context, AppInfoDetail.class).putExtra(KEY_PARENT_ID, parentId)
                .putExtra(KEY_NAME, name).putExtra(KEY_BASE, true);
    }

    public static Intent createDetailIntent(Context context, String parentId, String name, boolean installed) {
        return new Intent(context, AppInfoDetail.class).putExtra(KEY_PARENT_ID, parentId)
                .putExtra(KEY_NAME, name).putExtra(KEY_INSTALLED, installed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_info_detail);
        Intent intent = getIntent();
        View root = getWindow().getDecorView();
        ViewUtils.setTitle(this, intent.getStringExtra(KEY_NAME));
        ViewUtils.setLeftButton(root, this);
        boolean base = intent.getBooleanExtra(KEY_BASE, false);
        boolean installed = intent.getBooleanExtra(KEY_INSTALLED, false);
        ((TextView) findViewById(R.id.summary)).setText(base ? R.string.app_state_base_summary
                : installed ? R.string.app_state_selected_summary : R.string.app_state_add_summary);
        Button toggle = (Button) findViewById(R.id.install);
        toggle.setVisibility(base ? View.GONE : View.VISIBLE);
        toggle.setText(installed ? R.string.app_action_remove : R.string.app_action_add);
        toggle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.install:
                Intent intent = getIntent();
                setResult(RESULT_OK, new Intent().putExtra(KEY_PARENT_ID, intent.getStringExtra(KEY_PARENT_ID))
                        .putExtra(KEY_INSTALLED, !intent.getBooleanExtra(KEY_INSTALLED, false)));
                finish();
                break;
            case R.id.title_left_btn:
                finish();
                break;
        }
    }
}

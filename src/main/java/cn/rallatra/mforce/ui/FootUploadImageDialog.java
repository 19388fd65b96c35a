package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetActivity;

/**
 * Offers to add a photo to a contact's growth feed: the upload opens the feed's post behavior for
 * the contact ("contact_id", "filter_type"), cancel just closes.
 */
public class FootUploadImageDialog extends Activity implements View.OnClickListener {

    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_BEHAVIOR_ID = "behavior_id";
    private static final String EXTRA_CONTACT_ID = "contact_id";
    private static final String EXTRA_FILTER = "filter_type";

    public static Intent buildIntent(Context context, String appId, String behaviorId, String contactId,
                                     String filter) {
        Intent intent = new Intent(context, FootUploadImageDialog.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_BEHAVIOR_ID, behaviorId);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        intent.putExtra(EXTRA_FILTER, filter);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foot_upload_image_dialog);
        findViewById(R.id.upload).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upload) {
            Intent intent = getIntent();
            Bundle args = new Bundle();
            args.putString(EXTRA_CONTACT_ID, intent.getStringExtra(EXTRA_CONTACT_ID));
            args.putString(EXTRA_FILTER, intent.getStringExtra(EXTRA_FILTER));
            startActivity(WidgetActivity.newIntent(this, intent.getStringExtra(EXTRA_APP_ID), null,
                    intent.getStringExtra(EXTRA_BEHAVIOR_ID), null, args));
        }
        finish();
    }
}

package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.ixdevan.sxyf.R;

/**
 * A contact's avatar over the whole screen; a tap closes it. It opens and closes with the
 * animations that start gives, so that it grows out of the screen it was opened from.
 */
public class ContactIconDisplay extends MFBaseFragmentActivity implements View.OnClickListener {

    public static Intent newIntent(Context context, String avatar, int contactType) {
        return new Intent(context, ContactIconDisplay.class).putExtra("contact_avatar", avatar)
                .putExtra("contact_type", contactType);
    }

    /** Opens the display with animation enterAnim and closes it with exitAnim. */
    public static void start(Activity activity, Intent intent, int enterAnim, int exitAnim) {
        intent.putExtra("exit_anim", exitAnim);
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_icon_display);
        ContactIcon icon = (ContactIcon) findViewById(R.id.icon);
        icon.setContact(getIntent().getIntExtra("contact_type", 0), null,
                getIntent().getStringExtra("contact_avatar"));
        findViewById(R.id.window).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, getIntent().getIntExtra("exit_anim", 0));
    }
}

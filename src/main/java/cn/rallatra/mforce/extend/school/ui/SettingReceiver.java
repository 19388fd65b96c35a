/*
 * Opens ReceiverSelectFragment with an intent holding a title and an app id, and gives the
 * fragment the whole intent. No createFragment is offered, so the fragment is built only in
 * onCreate.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.ReceiverSelectFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SettingReceiver extends MFBaseFragmentActivity {

    public static Intent newReceiverIntent(Context context, String title, String appId) {
        Intent i = new Intent(context, SettingReceiver.class)
                .putExtra("app_id", appId)
                .putExtra("title", title);
        return i;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Recreation keeps the restored fragment instead of adding a new one.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, ReceiverSelectFragment.newInstance(getIntent()));
        ft.commit();
	}
}

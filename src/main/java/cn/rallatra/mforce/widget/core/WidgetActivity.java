/*
 * Hosts one WidgetFragment built from the extras of the launching intent. The static factories put
 * the app, message and behavior ids, and optionally an origin behavior id or an external app id,
 * into extras under fixed keys. onCreate adds the fragment under the tag "widget_fragment" only
 * when the fragment manager holds none, so recreating the activity reuses the restored fragment
 * instead of stacking a second one. Back presses go first to ViewUtils.interceptBackPressed, while
 * onDefaultBackPressed skips that check.
 */
package cn.rallatra.mforce.widget.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.BackPressHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class WidgetActivity extends MFBaseFragmentActivity implements BackPressHandler {
    public static Intent newExternalIntent(Context context, String appId, String behaviorId, String externalAppId) {
        final Bundle args = new Bundle();
        args.putString("app_id", appId);
        // The message and origin ids are written as null, so their keys are present but empty for
        // external launches.
        args.putString("app_msg_id", null);
        args.putString("app_behavior_id", behaviorId);
        args.putString("app_behavior_id_from", null);
        args.putString("external_app_id", externalAppId);
        return new Intent(context, WidgetActivity.class)
                .putExtras(args);
    }

    public static Intent newIntent(Context context, String appId, String msgId, String behaviorId) {
        return new Intent(context, WidgetActivity.class)
                .putExtra("app_id", appId)
                .putExtra("app_msg_id", msgId)
                .putExtra("app_behavior_id", behaviorId);
    }

    public static Intent newIntent(Context context, String appId, String msgId,
                                   String behaviorId, Bundle args) {
        // A caller's bundle is written into, so these three keys overwrite any values it already
        // holds; both branches put the same keys.
        if (args != null) {
            args.putString("app_id", appId);
            args.putString("app_msg_id", msgId);
            args.putString("app_behavior_id", behaviorId);
        } else {
            args = new Bundle();
            args.putString("app_id", appId);
            args.putString("app_msg_id", msgId);
            args.putString("app_behavior_id", behaviorId);
        }
        return new Intent(context, WidgetActivity.class).putExtras(args);
    }

    public static Intent newIntent(Context context, String appId, String msgId, String behaviorId, String behaviorIdFrom, Bundle args) {
        // Same as the overload above, with the origin behavior id added under
        // app_behavior_id_from, which WidgetContext.getBehaviorIdFrom reads.
        if (args != null) {
            args.putString("app_id", appId);
            args.putString("app_msg_id", msgId);
            args.putString("app_behavior_id", behaviorId);
            args.putString("app_behavior_id_from", behaviorIdFrom);
        } else {
            args = new Bundle();
            args.putString("app_id", appId);
            args.putString("app_msg_id", msgId);
            args.putString("app_behavior_id", behaviorId);
            args.putString("app_behavior_id_from", behaviorIdFrom);
        }
        return new Intent(context, WidgetActivity.class).putExtras(args);
    }

    /**
     * Builds a new fragment from the intent's extras without adding it to any fragment manager.
     */
    public static WidgetFragment fragmentFromIntent(Intent intent) {
        return WidgetFragment.newInstance(intent.getExtras());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        WidgetFragment mWidget =
                (WidgetFragment) fm.findFragmentByTag("widget_fragment");

        if (mWidget == null) {
            mWidget = WidgetFragment.newInstance(getIntent().getExtras());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content_frame, mWidget, "widget_fragment");
            ft.commit();
        }

    }

    @Override
    public final void onDefaultBackPressed() {
        // Goes straight to the default back behavior, bypassing the interception in onBackPressed.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (ViewUtils.interceptBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }
}

/*
 * Single activity that shows one of thirteen screens, selected by the integer "to" extra. Each
 * static factory builds an Intent through createIntent with a fixed code from 0 to 12, plus the
 * extras that screen needs. onCreate switches on the code to build the fragment and records it in
 * lastDestination, which finish checks to choose the exit animation. The code a factory writes and
 * the case in onCreate must stay in step, as must the extra keys, which mix styles such as
 * behavior_id and behaviorId.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.extend.school.ui.fragment.FollowerContactListFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.OfficialAccountSearchFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AboutMeFragment;
import cn.rallatra.mforce.ui.fragment.BaseListFragment3;
import cn.rallatra.mforce.ui.fragment.AppsFragment;
import cn.rallatra.mforce.ui.fragment.CompanySettingFragment;
import cn.rallatra.mforce.ui.fragment.MessageFragment;
import cn.rallatra.mforce.widget.core.WidgetFragment;
import cn.ixdevan.sxyf.R;

public class Navigator extends MFBaseFragmentActivity {
    /**
     * Destination code read in onCreate; code 6, the about-me screen, gets custom animations both
     * on entry and in finish.
     */
    private int lastDestination;

    public static Intent createHomeIntent(Context context) {
        return createIntent(context, 0);
    }

    /**
     * Every public factory goes through here, so the "to" code is always set; the home intent uses
     * 0, which is also the default when the extra is missing.
     */
    private static Intent createIntent(Context context, int to) {
        return new Intent(context, Navigator.class)
                .putExtra("to", to);
    }

    public static Intent createNameIntent(Context context, String name) {
        Intent intent = createIntent(context, 5);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * Code 3: the title travels under "name" and the node id under "behavior_id", the same keys
     * that case 3 reads.
     */
    public static Intent createBehaviorIntent(Context context, String nodeId, String title) {
        Intent intent = createIntent(context, 3);
        intent.putExtra("name", title);
        intent.putExtra("behavior_id", nodeId);
        return intent;
    }

    /**
     * Code 11: the extras use camelCase behaviorId, unlike the behavior_id used by codes 3, 8, 9
     * and 10.
     */
    public static Intent createAppIntent(Context context, String title, String id, String behaviorId) {
        Intent intent = createIntent(context, 11);
        intent.putExtra("app_id", id);
        intent.putExtra("behaviorId", behaviorId);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createIntentTo1(Context context) {
        return createIntent(context, 1);
    }

    public static Intent createBehaviorHistoryIntent(Context context, String behaviorId) {
        Intent intent = createIntent(context, 8);
        intent.putExtra("behavior_id", behaviorId);
        return intent;
    }

    /**
     * Code 12 stores an explicit null title, so the search fragment receives null for it.
     */
    public static Intent createSchoolIntent(Context context, String id, String behaviorId) {
        Intent intent = createIntent(context, 12);
        intent.putExtra("app_id", id);
        intent.putExtra("title", (String)null);
        intent.putExtra("behaviorId", behaviorId);
        return intent;
    }

    public static Intent createIntentTo4(Context context) {
        return createIntent(context, 4);
    }

    public static Intent createBehaviorInfoIntent(Context context, String behaviorId) {
        Intent intent = createIntent(context, 9);
        intent.putExtra("behavior_id", behaviorId);
        return intent;
    }

    public static Intent createIntentTo2(Context context) {
        return createIntent(context, 2);
    }

    public static Intent createApprovalIntent(Context context, String behaviorId) {
        Intent intent = createIntent(context, 10);
        intent.putExtra("behavior_id", behaviorId);
        return intent;
    }

    public static Intent createIntentTo6(Context context) {
        return createIntent(context, 6);
    }

    public static Intent createIntentTo7(Context context) {
        return createIntent(context, 7);
    }

    @Override
    public void finish() {
        super.finish();

        // Applied after super.finish so the custom transition replaces the default one when
        // leaving the about-me screen.
        if (lastDestination == 6) {
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        // An intent without a "to" extra falls back to 0 and opens the main fragment from
        // AppGlobals.
        switch (intent.getIntExtra("to", 0)) {
            case 0:
                fragment = AppGlobals.createMainFragment(this);
                break;
            case 1:
                fragment = CompanySettingFragment.newInstance();
                break;
            case 2:
                fragment = AppGlobals.createSecondaryFragment();
                break;
            case 3:
                String title = intent.getStringExtra("name");
                fragment = BaseListFragment3.newInstance(intent.getStringExtra("behavior_id"), title);
                break;
            case 4:
                fragment = AppsFragment.newInstance();
                break;
            case 5:
                // Code 5 reuses the list fragment of code 3, passing an empty string as the
                // behavior id and the name as the title.
                fragment = BaseListFragment3.newInstance("", intent.getStringExtra("name"));
                break;
            case 6:
                fragment = AboutMeFragment.newInstance();
                break;
            case 7:
                fragment = MessageFragment.newInstance();
                break;
            case 8:
                fragment = CustomerListFragment.newInstanceForBehavior(
                                    intent.getStringExtra("behavior_id"));
                break;
            case 9:
                String aId = intent.getStringExtra("behavior_id");
                fragment = CustomerContactListFragment.newInstanceForBehavior(aId);
                break;
            case 10:
                fragment = WidgetFragment.newInstance(true, intent.getStringExtra("behavior_id"));
                break;
            case 11:
                String id = intent.getStringExtra("app_id");
                String bId = intent.getStringExtra("behaviorId");
                fragment = FollowerContactListFragment.newInstance(intent.getStringExtra("title"), id, bId);
                break;

            case 12:
                fragment = OfficialAccountSearchFragment.newInstance(
                        intent.getStringExtra("app_id"),
                        intent.getStringExtra("behaviorId"),
                        intent.getStringExtra("title"));
                break;
        }
        // The fragment is built on every create but committed only on a first launch; after
        // recreation the restored fragment stays in place.
        if (savedInstanceState == null) {
            trans.replace(R.id.content_frame, fragment).commit();
        }

        // Recorded after the transaction so that finish later knows whether this instance showed
        // code 6; entering code 6 uses the close animation pair.
        lastDestination = intent.getIntExtra("to", 0);
        if (lastDestination == 6) {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }
}

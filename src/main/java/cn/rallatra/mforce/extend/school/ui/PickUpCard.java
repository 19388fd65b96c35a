/*
 * Shows a PickUpCardFragment built from the launching intent, in one of two modes marked by the
 * "support_server" extra. newLocalIntent carries only the card JSON, with authorize type 1 and the
 * flag false. newServerIntent adds student, app, message and person ids with a caller-chosen
 * authorize type and sets the flag true.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.PickUpCardFragment;
import cn.rallatra.mforce.logic.transport.data.CardData;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class PickUpCard extends MFBaseFragmentActivity {
    public static Intent newLocalIntent(Context context, CardData cardData) {
        Intent intent = new Intent(context, PickUpCard.class);
        Bundle bundle = new Bundle();
        // Both factories call toJson on cardData directly, so it must be non-null.
        bundle.putString("data", cardData.toJson());
        bundle.putInt("authorize_type", 1);
        bundle.putBoolean("support_server", false);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The argument order differs from the extras: msgId comes before appId.
     */
    public static Intent newServerIntent(Context context, String studentId, String msgId, String appId, int authorizeType, String personId, CardData cardData) {
        Intent intent = new Intent(context, PickUpCard.class);
        Bundle bundle = new Bundle();
        bundle.putString("student_id", studentId);
        bundle.putString("app_id", appId);
        bundle.putString("msg_id", msgId);
        bundle.putInt("authorize_type", authorizeType);
        bundle.putString("person_id", personId);
        bundle.putString("data", cardData.toJson());
        bundle.putBoolean("support_server", true);
        intent.putExtras(bundle);
        return intent;
    }

    public static PickUpCardFragment createFragment(Intent intent) {
        return PickUpCardFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        // On recreation the restored fragment is kept, so a new one is placed only when there is
        // no saved state.
        if (bundle != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, PickUpCardFragment.newInstance(getIntent())).commit();
    }
}

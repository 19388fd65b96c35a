/*
 * Runs a ContactSelectFragment selection tied to one contact and returns the result. newIntent
 * stores the contact id and name plus optional selected and filter id arrays. createFragment
 * unpacks these into ContactSelectFragment.newInstance, and finishWithSelection sends the chosen
 * ids back with the same contact id under RESULT_OK before finishing.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectClassParent extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, String contactId, String contactName, String[] selectedIds, String[] filterIds) {
        Intent intent = new Intent(context, SelectClassParent.class);
        // Null arrays are left out of the extras entirely, and createFragment detects this with
        // hasExtra and turns them back into null.
        if (selectedIds != null) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        if (filterIds != null) {
            intent.putExtra("filter_ids", filterIds);
        }
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    public static Intent newResultIntent(String[] selectedIds, String contactId) {
        Intent intent = new Intent();
        intent.putExtra("selected_ids_out", selectedIds);
        // The contact id is echoed back, so the caller can match the returned selection to the
        // contact it was made for.
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static Fragment createFragment(Intent intent) {
        String[] stringArrayExtra;
        if (intent.hasExtra("selected_ids_in")) {
            stringArrayExtra = intent.getStringArrayExtra("selected_ids_in");
        } else {
            stringArrayExtra = null;
        }
        String[] stringArrayExtra2 = intent.hasExtra("filter_ids") ? intent.getStringArrayExtra("filter_ids") : null;
        return ContactSelectFragment.newInstance(intent.getStringExtra("contact_id"), intent.getStringExtra("contact_name"), stringArrayExtra, stringArrayExtra2);
    }

    public final void finishWithSelection(String[] selectedIds, String contactId) {
        setResult(RESULT_OK, newResultIntent(selectedIds, contactId));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        if (bundle != null) {
            return;
        }
        // Only first creation places the fragment; on recreation the fragment manager restores it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(getIntent())).commit();
    }
}

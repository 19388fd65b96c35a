package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectClassParent extends MFBaseFragmentActivity {

    /**
     * Null arrays are left out of the intent rather than stored as null.
     */
    public static Intent newIntent(Context context, String str, String str2, String[] strArr, String[] strArr2) {
        Intent intent = new Intent(context, SelectClassParent.class);
        if (strArr != null) {
            intent.putExtra("selected_ids_in", strArr);
        }
        if (strArr2 != null) {
            intent.putExtra("filter_ids", strArr2);
        }
        intent.putExtra("contact_id", str);
        intent.putExtra("contact_name", str2);
        return intent;
    }

    public static Intent newResultIntent(String[] strArr, String str) {
        Intent intent = new Intent();
        intent.putExtra("selected_ids_out", strArr);
        intent.putExtra("contact_id", str);
        return intent;
    }

    public static Fragment createFragment(Intent intent) {
        String[] stringArrayExtra;
        // An absent key gives a null array, so the fragment sees the same null whether the caller
        // passed null or nothing.
        if (intent.hasExtra("selected_ids_in")) {
            stringArrayExtra = intent.getStringArrayExtra("selected_ids_in");
        } else {
            stringArrayExtra = null;
        }
        String[] stringArrayExtra2 = intent.hasExtra("filter_ids") ? intent.getStringArrayExtra("filter_ids") : null;
        return ContactSelectFragment.newInstance(intent.getStringExtra("contact_id"), intent.getStringExtra("contact_name"), stringArrayExtra, stringArrayExtra2);
    }

    public final void finishWithSelection(String[] strArr, String str) {
        // The result is OK and carries the contact id along with the ids, so the selection can be
        // matched to its contact.
        setResult(-1, newResultIntent(strArr, str));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.content_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(getIntent())).commit();
    }
}

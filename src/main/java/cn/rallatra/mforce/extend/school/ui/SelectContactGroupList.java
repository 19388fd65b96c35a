package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.rallatra.mforce.extend.school.ui.fragment.SelectChatTargetFragment;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectContactGroupList extends MFBaseFragmentActivity {
    public static Intent newIntent(Context context, String[] strArr, String[] strArr2, String str, String str2) {
        String[] strArr3;
        // With no prior selection the filter starts with only the current user. Otherwise it grows by
        // one, so two ids give three entries with the user at index 0. Ids in strArr2 follow those.
        if (strArr == null || strArr.length <= 0) {
            strArr3 = new String[]{UserInfo.getInstance().getClientId()};
        } else {
            // current user first, followed by the given ids
            strArr3 = new String[(strArr.length + 1)];
            strArr3[0] = UserInfo.getInstance().getClientId();
            System.arraycopy(strArr, 0, strArr3, 1, strArr.length);
        }
        // selected_ids_in is the caller's array exactly as given, including null.
        return new Intent(context, SelectContactGroupList.class).putExtra("get_flags", 513).putExtra("filter_ids", strArr3).putExtra("selected_ids_in", strArr).putExtra("filter_ids", appendIds(strArr3, strArr2)).putExtra("head_view_type", str).putExtra("message_type", str2);
    }

    private static String[] appendIds(String[] head, String[] tail) {
        if (tail == null || tail.length == 0) {
            return head;
        }
        String[] out = new String[head.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }

    public static Intent newResultIntent(String[] strArr) {
        Intent intent = new Intent();
        intent.putExtra("selected_ids_out", strArr);
        return intent;
    }

    /** The ids as one comma-separated string, the form a single "contact_id" result takes. */
    public static String joinIds(String[] ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    public static Fragment createFragment(Intent intent) {
        return SelectChatTargetFragment.newInstance(intent);
    }

    public final void finishWithSelection(String[] strArr) {
        // The selection comes back under "selected_ids_out".
        setResult(RESULT_OK, newResultIntent(strArr));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.content_frame);
        if (bundle != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SelectChatTargetFragment.newInstance(getIntent())).commit();
    }
}

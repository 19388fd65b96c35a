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
    public static Intent newIntent(Context context, String[] selectedIds, String[] excludedIds, String headViewType, String messageType) {
        String[] filterIds;
        // With no prior selection the filter starts with only the current user. Otherwise it grows by
        // one, so two ids give three entries with the user at index 0. Ids in excludedIds follow those.
        if (selectedIds == null || selectedIds.length <= 0) {
            filterIds = new String[]{UserInfo.getInstance().getClientId()};
        } else {
            // current user first, followed by the given ids
            filterIds = new String[(selectedIds.length + 1)];
            filterIds[0] = UserInfo.getInstance().getClientId();
            System.arraycopy(selectedIds, 0, filterIds, 1, selectedIds.length);
        }
        // selected_ids_in is the caller's array exactly as given, including null.
        return new Intent(context, SelectContactGroupList.class).putExtra("get_flags", 513).putExtra("filter_ids", filterIds).putExtra("selected_ids_in", selectedIds).putExtra("filter_ids", appendIds(filterIds, excludedIds)).putExtra("head_view_type", headViewType).putExtra("message_type", messageType);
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

    public static Intent newResultIntent(String[] selectedIds) {
        Intent intent = new Intent();
        intent.putExtra("selected_ids_out", selectedIds);
        return intent;
    }

    /** The ids as one comma-separated string, the form a single "contact_id" result takes. */
    public static String joinIds(String[] ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    public static Fragment createFragment(Intent intent) {
        return SelectChatTargetFragment.newInstance(intent);
    }

    public final void finishWithSelection(String[] selectedIds) {
        // The selection comes back under "selected_ids_out".
        setResult(RESULT_OK, newResultIntent(selectedIds));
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

/*
 * Picker for contacts or groups that reuses SelectContactList's keys and onCreate but overrides
 * showContentFragment to show ContactOrGroupFragment. Both factories go through
 * newIntentWithCurrentUser with choice mode 2 and their own flags, and they add a "message_type"
 * extra that createFragment3 passes on.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.fragment.ContactOrGroupFragment;
import cn.ixdevan.sxyf.R;

public class SelectContactOrGroupList extends SelectContactList
{
    private static Intent newIntentWithCurrentUser(Context context, String[] ids, int flags)
    {
        // the current user is always put first among the filtered ids
        String[] new_ids;
        // For ids {"a","b"} the filter becomes {me, "a", "b"}; for null or empty ids it is {me}
        // alone. The selected ids stay the caller's array, null included.
        if (ids != null && ids.length > 0)
        {
            new_ids = new String[ids.length +1];
            new_ids[0] = UserInfo.getInstance().getUserId();
            System.arraycopy(ids, 0, new_ids, 1, ids.length);
        }
        else
            new_ids = new String[]{UserInfo.getInstance().getUserId()};

        return new Intent(context, SelectContactOrGroupList.class)
                .putExtra(KEY_CHOSE_MODE, 2)
                .putExtra(KEY_FLAGS, flags)
                .putExtra(KEY_FILTER_IDS, new_ids)
                .putExtra(KEY_SELECTED_IDS_IN, ids);
    }

    public static Intent newMessageIntent(Context context, String[] current_selected, String messageType)
    {
        // Fixed flags 1025; the filter keeps the current user in front.
        Intent intent = newIntentWithCurrentUser(context, current_selected, 1025);
        return intent.putExtra("message_type", messageType);
    }

    public static Intent newTypedMessageIntent(Context context, String[] current_selected,
                                           String[] filterIds, String selectType, String messageType)
    {
        int contactSelectFlags;
        if (AnswerCache.supportsOrganizations(context))
            contactSelectFlags = 69121;
        else
            contactSelectFlags = 67073;

        Intent intent = newIntentWithCurrentUser(context, current_selected, contactSelectFlags);
        // This replaces the filter array built by newIntentWithCurrentUser, so the current user is
        // in the filter only if the caller's filterIds already includes it.
        return intent.putExtra(KEY_FILTER_IDS, filterIds)
                .putExtra(KEY_SELECT_TYPE, selectType)
                .putExtra("message_type", messageType);
    }

    public static ContactOrGroupFragment createFragment3(Intent intent)
    {
        final int choiceMode = intent.getIntExtra(KEY_CHOSE_MODE, 1);
        final String[] selectedIds = intent.getStringArrayExtra(KEY_SELECTED_IDS_IN);
        final int flags = intent.getIntExtra(KEY_FLAGS, 0);
        final String[] filterIds = intent.getStringArrayExtra(KEY_FILTER_IDS);
        // A missing select type or message type arrives as null; choice mode defaults to 1 and
        // flags to 0.
        return ContactOrGroupFragment.newInstance(choiceMode, selectedIds, flags, filterIds,
                intent.getStringExtra(KEY_SELECT_TYPE),
                intent.getStringExtra("message_type"));
    }

    /**
     * Final, and called from SelectContactList.onCreate, so createFragment's selection logic never
     * runs for this class.
     */
    @Override
    protected final void showContentFragment()
    {
        setContentView(R.layout.content_frame);
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, createFragment3(getIntent())).commit();
        }
    }

}

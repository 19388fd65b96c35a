package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ContactListFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * One part of the contacts opened from an entry of the contact list: departments, organisations,
 * interim groups or school classes (ContactListHelper's show flags), under the entry's title.
 */
public class ViewContactList extends MFBaseFragmentActivity {

    private static Intent newIntent(Context context, int flags, int titleRes) {
        return new Intent(context, ViewContactList.class).putExtra("get_flags", flags)
                .putExtra("title", context.getString(titleRes));
    }

    /** Entry -10001: the departments. */
    public static Intent newFirstEntryIntent(Context context) {
        return newIntent(context, 0x20, R.string.contact_list_item_department);
    }

    /** Entry -10002: the organisations. */
    public static Intent newSecondEntryIntent(Context context) {
        return newIntent(context, 0x2, R.string.contact_list_item_org);
    }

    /** Entry -10003: the interim groups. */
    public static Intent newThirdEntryIntent(Context context) {
        return newIntent(context, 0x100, R.string.contact_list_item_interim_group);
    }

    /** Entry -10004: the school classes. */
    public static Intent newFourthEntryIntent(Context context) {
        return newIntent(context, 0x200, R.string.contact_list_item_school_class);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            ContactListFragment fragment = ContactListFragment.newInstance(0, null,
                    intent.getIntExtra("get_flags", 0), null, false);
            ContactListFragment.withTitle(fragment, intent.getStringExtra("title"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
        }
    }
}

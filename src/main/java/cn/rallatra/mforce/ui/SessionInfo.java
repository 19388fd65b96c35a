package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ChatContactInfoFragment;
import cn.rallatra.mforce.ui.fragment.ContactGroupFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The info of a chat's contact or discussion, opened from the chat's title bar
 * (ChatContactInfoFragment; a discussion's members, ContactGroupFragment): its items open a chat
 * or the contact's pages.
 */
public class SessionInfo extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context, int contactType, String contactId, String title) {
        return new Intent(context, SessionInfo.class)
                .putExtra("contact_type", contactType)
                .putExtra("contact_id", contactId)
                .putExtra("title", title);
    }

    /** The info of a discussion (contact type 7). */
    public static Intent createDiscussionIntent(Context context, int contactType, String contactId, String title) {
        return createIntent(context, contactType, contactId, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            String contactId = getIntent().getStringExtra("contact_id");
            int contactType = getIntent().getIntExtra("contact_type", -1);
            // a discussion shows its members; a person his card, with the chat it was opened from
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, contactType == 7
                            ? ContactGroupFragment.newInstance(contactType, contactId, getIntent().getStringExtra("title"), false)
                            : ChatContactInfoFragment.newInstance(contactType, UserInfo.getInstance().getClientId(),
                                    getIntent().getStringExtra("from_chatting_contact_id"), contactId, false))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }
}

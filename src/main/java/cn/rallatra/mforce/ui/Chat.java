package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFExtendFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ChatFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The chat with one contact ("contact_id"), shown by ChatFragment; "title" names the chat in
 * place of the stored name. The fragment gets the first chance at a back press (its footer's
 * panels).
 */
public class Chat extends MFExtendFragmentActivity {

    public static Intent newIntent(Context context, String contactId) {
        return newIntent(context, contactId, null);
    }

    public static Intent newIntent(Context context, String contactId, String title) {
        return new Intent(context, Chat.class)
                .putExtra("contact_id", contactId)
                .putExtra("title", title);
    }

    /** The chat with the contact picked (e.g. as a forward's or a new chat's target). */
    public static Intent createIntent(Context context, String contactId) {
        return newIntent(context, contactId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ChatFragment.newInstance(
                            getIntent().getStringExtra("contact_id"), getIntent().getStringExtra("title")))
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

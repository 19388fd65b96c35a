package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.extend.school.ui.fragment.StudentContactFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ContactGroupFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * A contact's person screen. Students and parents (types 12 and 13) get theirs, a discussion
 * group (type 7) its members (as SessionInfo shows them), every other type the edition's person
 * screen. The extras are the arguments BaseContactFragment reads.
 */
public class ContactInfo extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, int type, String contactId, String name,
            String avatar, boolean readOnly) {
        return new Intent(context, ContactInfo.class).putExtra("contact_type", type)
                .putExtra("contact_id", contactId).putExtra("contact_name", name)
                .putExtra("contact_avatar", avatar).putExtra("read_only", readOnly);
    }

    public static Intent newIntent(Context context, int type, String contactId, String name,
            boolean readOnly) {
        return newIntent(context, type, contactId, name, null, readOnly);
    }

    public static Fragment createFragment(Context context, Intent intent) {
        int type = intent.getIntExtra("contact_type", 1);
        String contactId = intent.getStringExtra("contact_id");
        String name = intent.getStringExtra("contact_name");
        String avatar = intent.getStringExtra("contact_avatar");
        boolean readOnly = intent.getBooleanExtra("read_only", true);
        if (type == 12 || type == 13) {
            return StudentContactFragment.newInstance(type, contactId, name, avatar, readOnly);
        }
        if (type == 7) {
            return ContactGroupFragment.newInstance(type, contactId, name, readOnly);
        }
        return AppGlobals.contactPickerFactory.createDialogFragment(type, contactId, name, avatar,
                readOnly);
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
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, createFragment(this, getIntent())).commit();
        }
    }
}

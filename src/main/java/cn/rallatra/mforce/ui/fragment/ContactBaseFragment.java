package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.BaseFragment2;

public abstract class ContactBaseFragment extends BaseFragment2 {
    /**
     * These keys are the ones ContactGroupFragment reads back, for example contact_id and
     * read_only.
     */
    protected static void putContactArgs(Bundle args, int contactType,
            String contactId, String name,
            boolean readOnly) {
        args.putInt("contact_type", contactType);
        args.putString("contact_id", contactId);
        args.putString("contact_name", name);
        args.putBoolean("read_only", readOnly);
    }

    /**
     * Replaces any existing arguments. It must be called before the fragment is added.
     */
    protected static void setContactArgs(Fragment fragment, int contactType,
            String contactId, String name,
            boolean readOnly) {
        Bundle args = new Bundle();

        ContactBaseFragment.putContactArgs(args,
                contactType, contactId, name,
                readOnly);
        fragment.setArguments(args);
    }

    /**
     * The arguments of a chat partner's page: the contact's, and the signed-in client
     * ("client_id") and the chat it was opened from ("from_chatting_contact_id": no chat button for
     * the same chat). Replaces any existing arguments.
     */
    protected static void setContactArgs(Fragment fragment, int contactType, String clientId,
            String imId, String contactId, boolean readOnly) {
        Bundle args = new Bundle();
        putContactArgs(args, contactType, contactId, null, readOnly);
        args.putString("client_id", clientId);
        args.putString("from_chatting_contact_id", imId);
        fragment.setArguments(args);
    }

    /** A screen this page started for a result ended with RESULT_OK: the page ends with it. */
    protected void onResultOk() {
        finishWithResult(null);
    }
}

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
}

package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Invites a contact who hasn't opened the app yet: a text message, a mail or any other sharing
 * channel with the invitation (messageFormat, filled with the contact's name).
 */
public final class ContactActionFragment extends BaseFragment implements View.OnClickListener {

    Context context;
    String messageFormat;

    public static ContactActionFragment newInstance(String contactId, String contactName) {
        Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        args.putString("contact_name", contactName);
        ContactActionFragment fragment = new ContactActionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_action, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        messageFormat = getString(R.string.contact_action_invite_fmt);
        String name = getArguments().getString("contact_name");
        ViewUtils.setTitle(view, R.string.contact_action_title);
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        ((TextView) view.findViewById(R.id.name)).setText(name != null ? name : "");
        view.findViewById(R.id.action_sms).setOnClickListener(new ActionClickListener(this, "sms", name));
        view.findViewById(R.id.action_email).setOnClickListener(new ActionClickListener(this, "email", name));
        view.findViewById(R.id.action_share).setOnClickListener(new ActionClickListener(this, "share", name));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_btn) {
            getActivity().onBackPressed();
        }
    }
}

/*
 * Shows the members of a group contact in a grid with the signed-in user moved to the front.
 * Unless the page is read-only, it adds a chat button when that user is a member. onViewCreated
 * finds the views, onActivityCreated reads the arguments, queries the members and fills the grid,
 * and a member tap opens a contact info page when checkContact accepts the member. The chat button
 * starts a chat for a result, and an OK result ends this page through onResultOk.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.GroupMember;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.base.PageInfo;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class ContactGroupFragment extends ContactBaseFragment implements
        android.view.View.OnClickListener,
        cn.rallatra.mforce.widget.common.membergrid.MemberGridListener {
    /**
     * Set as the chat button's view id so onClick can tell it apart from the title's back button.
     */
    private static final int ACTION_CHAT = -11;

    private ContactGridAdapter membersAdapter;

    private String contactId;

    private boolean readOnly;

    private LinearLayout actionsLayout;

    private LinearLayout.LayoutParams buttonParams;

    /**
     * Set only while the members load, when the user's id is found among them; it decides whether
     * the chat button is added.
     */
    private boolean selfInGroup;

    private MFContactGrid memberGrid;

    public static ContactGroupFragment newInstance(int type, String contactId,
            String contactName,
            boolean readOnly) {
        ContactGroupFragment f = new ContactGroupFragment();

        ContactBaseFragment.setContactArgs(f, type, contactId, contactName, readOnly);

        return f;
    }

    /**
     * Returns false only for a null member and true for every other tap, including one that
     * checkContact rejects and that opens nothing.
     */
    @Override
    public final boolean onMemberAction(final MemberGridView memberGridView, final int p1,
            final View p2, final Object o) {
        final GroupMember contact;
        final boolean b;
        final GroupMember mMGContact = contact = (GroupMember)o;

        if (contact == null) {
            b = false;
        } else {
            final String id = mMGContact.getContactId();
            final PageInfo openPersonFragment = this.checkContact(id,
                    AnswerCache.toContactType(mMGContact.getTypeCode()));

            if (!openPersonFragment.isValid()) {

                b = true;
            } else {
                Intent intent = ContactInfo.newIntent(this.getActivity(), openPersonFragment.getType(), id,
                        mMGContact.getName(),
                        mMGContact.getAvatar(),
                        this.readOnly);

                this.startActivity(intent);

                b = true;
            }
        }

        return b;
    }

    @Override
    public final void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        Bundle args = this.getArguments();
        this.contactId = args.getString("contact_id");
        // A missing "read_only" argument counts as read-only, so no chat button is added.
        this.readOnly = args.getBoolean("read_only", true);
        String userId = null;

        // Without a "contact_id" argument nothing is loaded: the grid keeps its layout visibility
        // and no button or scroll task is added.
        if (this.contactId != null) {
            userId = UserInfo.getInstance().getUserId();

            ArrayList<GroupMember> contacts = GroupMember.queryMembers(this
                    .getActivity(), this.contactId, userId);

            if (contacts != null && !contacts.isEmpty()) {
                // 0 is View.VISIBLE. A null or empty result hides the grid with 8, View.GONE.
                if (this.memberGrid.getVisibility() != 0) {
                    this.memberGrid.setVisibility(0);
                }

                // Move the current user to the front of the member list.
                for (GroupMember contact : contacts) {
                    if (!StringUtils.isEqual(contact.getContactId(), userId)) {
                        continue;
                    } else {
                        this.selfInGroup = true;
                        contacts.remove(contact);
                        contacts.add(0, contact);
                    }

                    // The break right after the user is moved stops the for-each before its
                    // iterator steps over the changed list, which would throw
                    // ConcurrentModificationException. Other members reach continue instead.
                    // Example: [a, me, b] becomes [me, a, b].
                    break;
                }

                if (this.membersAdapter == null) {
                    this.membersAdapter = new ContactGridAdapter();
                }

                // If the adapter already held a list, setContacts empties that list first.
                this.membersAdapter.setContacts(contacts);
                this.memberGrid.setAdapter(this.membersAdapter);
            } else {
                this.memberGrid.setVisibility(8);
            }

            if (!this.readOnly) {
                LayoutInflater inflater = LayoutInflater.from(this.getActivity());

                if (this.selfInGroup) {
                    final String chatLabel = getString(R.string.organization_info_action_chat);
                    final Button chatButton = (Button)inflater.inflate(R.layout.btn_normal,
                            this.actionsLayout, false);

                    chatButton.setBackgroundResource(R.drawable.btn_blue);

                    chatButton.setText(chatLabel);
                    chatButton.setId(ACTION_CHAT);

                    chatButton.setOnClickListener(this);

                    // The params are built once, with MATCH_PARENT width (-1), WRAP_CONTENT height
                    // (-2) and the button group margins, and are reused afterwards.
                    if (this.buttonParams == null) {
                        this.buttonParams = new LinearLayout.LayoutParams(-1, -2);
                        this.buttonParams.topMargin = this.getResources()
                                .getDimensionPixelSize(R.dimen.button_group_space_height);
                        this.buttonParams.leftMargin = this.getResources()
                                .getDimensionPixelSize(R.dimen.button_group_space_left);
                        this.buttonParams.rightMargin = this.getResources()
                                .getDimensionPixelSize(R.dimen.button_group_space_right);
                    }

                    this.actionsLayout.addView(chatButton,
                            this.buttonParams);
                }
            }

            // Queued on the grid's UI thread, so the scroll to the top runs after this setup,
            // including the rows and button just added, has returned.
            this.memberGrid.post(new ScrollToTopTask(this));
        }
    }

    @Override
    public final void onActivityResult(final int n, final int n2, final Intent intent) {
        // -1 is Activity.RESULT_OK. Request code 1 is the chat started from the chat button, and
        // its OK result ends this page; every other result goes to the base class.
        if (n2 == -1) {
            switch (n) {
                case 1: {
                    this.onResultOk();
                    break;
                }

                default: {
                    super.onActivityResult(n, n2, intent);
                    break;
                }
            }
        } else {
            super.onActivityResult(n, n2, intent);
        }
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                this.getActivity().onBackPressed();

                break;
            }

            case ACTION_CHAT: {
                // The page is popped from the back stack, then the chat is started for a result
                // under request code 1.
                this.getFragmentManager().popBackStack();

                this.startActivityForResult(Chat.newIntent(this.getActivity(), this.contactId), 1);

                break;
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater,
            final ViewGroup container, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.contact_info_group, container, false);
    }

    /**
     * Clearing the adapter also empties the member list it holds. The null adapter makes the next
     * onActivityCreated build a new one.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (this.membersAdapter != null) {
            this.membersAdapter.clear();
            this.membersAdapter = null;
        }
    }

    /**
     * Runs before onActivityCreated, which needs the memberGrid and actionsLayout found here.
     */
    @Override
    public final void onViewCreated(final View v, final Bundle bundle) {
        super.onViewCreated(v, bundle);
        ViewUtils.setTitle(v, R.string.contact_interim_group_title);

        ViewUtils.setLeftButton(v, this).setText(R.string.back);

        this.memberGrid = ((MFContactGrid)v.findViewById(R.id.members));
        this.memberGrid.setMemberClickEnabled(true);
        this.memberGrid.setMemberGridListener(this);
        this.actionsLayout = ((LinearLayout)v.findViewById(R.id.actions));
    }
}

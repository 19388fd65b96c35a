/*
 * Renders each row of a follower list with the contact's icon, name and display name, plus a
 * follow button whose look reflects the contact's friend flag. It gives ContactListAdapter2 the
 * row layout, the divider, the holder type and the view lookups, and fills each row in bindItem.
 * One click listener from the constructor serves every follow button, and each button's tag
 * carries its row's AppContact.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AppContact;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.ixdevan.sxyf.R;

final class AccountItemAdapter extends ContactListAdapter2 {

    final FollowerListFragment owner;
    private Context context;
    private View.OnClickListener clickListener;
    
    public AccountItemAdapter(FollowerListFragment fragment, Context context, View.OnClickListener listener) {
        super(fragment, context);
        owner = fragment;
        this.context = context;
        this.clickListener = listener;
    }
    
    @Override
    protected final int getDividerResId() {
        return R.drawable.bg_app_msg_list_item_divider;
    }

    @Override
    protected final void bindViews(View view, ContactViewHolder h) {
        // The cast holds as long as holders come from createViewHolder, which returns an
        // AccountItemHolder.
        AccountItemHolder holder = (AccountItemHolder) h;
        holder.icon = (ContactIcon) view.findViewById(R.id.icon);
        holder.nameView = (TextView) view.findViewById(R.id.title);
        holder.orgNameView = (TextView) view.findViewById(R.id.content);
        holder.followButton = (Button) view.findViewById(R.id.follower);
        view.setTag(holder);
    }

    @Override
    protected final void bindItem(ContactViewHolder h, int position) {
        final AppContact contact = (AppContact) this.getItem(position);
        h.icon.setContact(25, contact.getContactId(), contact.getAvatar());
        String contactName = contact.getContactName();
        h.nameView.setText(contactName != null ? contactName : "");
        String displayName = contact.getDisplayName();
        h.orgNameView.setText(displayName != null ? displayName : "");
        
        int flag = contact.getFriendFlag();
        AccountItemHolder holder = (AccountItemHolder)h;
        Resources resource = this.context.getResources();
        // The tag and listener are set on every bind, so a recycled row never hands the listener
        // the contact from its earlier position.
        holder.followButton.setTag(contact);
        holder.followButton.setOnClickListener(this.clickListener);
        // A friend flag of exactly 1 shows the already-following text and colour with no
        // background. Any other value, including 0, shows the follow prompt on bg_follower. Both
        // branches set text, colour and background, so a reused button keeps no style from an
        // earlier row.
        if(1 == flag) {
            holder.followButton.setText(resource.getString(R.string.already_follower));
            holder.followButton.setTextColor(resource.getColor(R.color.follower_btn_color));
            holder.followButton.setBackgroundDrawable(null);
        } else {
            holder.followButton.setText(resource.getString(R.string.add_folllower));
            holder.followButton.setTextColor(resource.getColor(R.color.un_follower_btn_color));
            holder.followButton.setBackgroundDrawable(resource.getDrawable(R.drawable.bg_follower));
        } 

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.offical_accounts_item;
    }

    @Override
    protected final ContactViewHolder createViewHolder() {
        return new AccountItemHolder(this);
    }

}

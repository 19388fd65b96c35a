/*
 * Adapter for MemberListFragment's list that mixes section headers and member rows from one
 * Contact list. getItemViewType marks a null item or a Contact with an empty id as a header (0),
 * and anything else as a member (1). getView uses isSectionType to inflate either row layout and
 * reuses the tagged SectionViewHolder or MemberViewHolder on recycled views. Type-12 members show
 * a flower count from setFlowerCounts; other members show their position only when their node
 * relation is "1". Data arrives through the two setters, which keep the references passed in.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;

final class ContactListAdapter extends BaseListAdapter2 {

    final MemberListFragment parent;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Contact> contacts;
    private HashMap<String, Integer> flowerCounts;

    ContactListAdapter(MemberListFragment parent, Context context) {
        this.parent = parent;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getDividerDrawable(int position, boolean section) {
        // Section rows get the section divider, and every other row gets the no-divider drawable.
        if (section) {
            return R.drawable.bg_contact_list_item_divider;
        }

        return R.drawable.bg_pref_item_divider_none;
    }

    public void setFlowerCounts(HashMap<String, Integer> flowerCounts) {
        this.flowerCounts = flowerCounts;
    }

    /**
     * The list is kept as given and read on every getCount and getView; a null list makes the
     * adapter empty.
     */
    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Only a null list yields null here; a position past the list size throws from
        // ArrayList.get.
        return contacts == null ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, int type) {
        View view;

        if (isSectionType(type)) {
            SectionViewHolder holder;
            // A view is inflated and its holder tagged only when nothing is recycled. A recycled
            // view is taken to be of the same type, so its tag is cast straight to the matching
            // holder.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_section_item, parent, false);
                holder = new SectionViewHolder(this);
                holder.titleView = (TextView) view.findViewById(R.id.section_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (SectionViewHolder) view.getTag();
            }

            final Contact contact = (Contact) getItem(position);
            if (contact != null) {
                holder.titleView.setText(contact.getName() != null ? contact.getName() : "");
            } else {
                holder.titleView.setText("");
            }
        } else {
            MemberViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.class_member_item, parent, false);
                holder = new MemberViewHolder(this);
                holder.icon = (ContactIcon) view.findViewById(R.id.icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.positionView = (TextView) view.findViewById(R.id.position_name);
                holder.flowerCountView = (ImageView) view.findViewById(R.id.flower_count);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MemberViewHolder) view.getTag();
            }

            final Contact contact = (Contact) getItem(position);
            if (contact != null) {
                String contactId = contact.getContactId();
                holder.icon.setContact(contact.getType(), contact.getContactId(), contact.getAvatar());
                holder.nameView.setText(contact.getName() != null ? contact.getName() : "");

                // Type 12 entries show a flower count instead of a position
                if (12 == contact.getType()) {
                    holder.flowerCountView.setVisibility(View.VISIBLE);
                    // A missing entry counts as 0, and the null check also covers a key mapped to
                    // null. So 3 flowers shows "3", while 0 or no entry leaves the text empty, and
                    // the flower icon stays visible in both cases.
                    Integer count = 0;
                    holder.positionView.setTextColor(context.getResources().getColor(R.color.flower_count_color));
                    if (flowerCounts != null && flowerCounts.containsKey(contactId)) {
                        count = flowerCounts.get(contactId);
                    }
                    if (count == null || count == 0) {
                        holder.positionView.setText("");
                    } else {
                        holder.positionView.setText(String.valueOf(count));
                    }
                } else {
                    holder.flowerCountView.setVisibility(View.GONE);

                    String isTeacher = contact.getNodeRelation();

                    // The text color is reset here too, because a recycled view may still carry
                    // the flower color.
                    holder.positionView.setTextColor(context.getResources().getColor(R.color.list_item_time_text));
                    // Any value other than "1", null included, clears the position text.
                    if ("1".equals(isTeacher)) {
                        holder.positionView.setText(contact.getPosition() != null ? contact.getPosition() : "");
                    } else {
                        holder.positionView.setText("");
                    }
                }
            } else {
                // A null item clears every field, so a recycled view shows nothing stale.
                holder.icon.setImageResource(R.drawable.ic_person);
                holder.nameView.setText("");
                holder.positionView.setText("");
                holder.flowerCountView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        Contact contact = (Contact) getItem(position);
        // 0: section header, 1: member entry
        int viewType;
        if (contact != null) {
            // An entry with an empty contact id becomes a header row whose title is the contact's
            // name.
            if (StringUtils.isEmpty(contact.getContactId())) {
                viewType = 0;
            } else {
                viewType = 1;
            }
        } else {
            viewType = 0;
        }

        return viewType;
    }

}

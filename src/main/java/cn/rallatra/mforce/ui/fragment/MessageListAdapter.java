/*
 * Adapts a list that mixes String section titles with MessageListItem rows: getItemViewType
 * returns 0 for a String and 1 otherwise, and getView inflates or reuses a SectionViewHolder or
 * MessageViewHolder to match. Message rows are filled by bindItem, which calls bindIcon and picks
 * the send-status, time and activity-label handling from the item's app id. The list given to
 * setItems is stored as is, so clearItems empties the caller's list too.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppCategoryItem;
import cn.rallatra.mforce.logic.loader.MessageListItem;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.util.List;

class MessageListAdapter extends BaseListAdapter2 {

    private Context context;
    /**
     * Holds String and MessageListItem elements; null acts as an empty list in getCount and
     * getItem.
     */
    private List items;
    private LayoutInflater inflater;

    public MessageListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * parent is used as the item position passed to getItem, and convertView as the flag picking
     * the divider variant. Items with app id "10000" that are not AppCategoryItem get the notify
     * backgrounds, all others the app message backgrounds. A String at that position makes the
     * cast throw ClassCastException.
     */
    @Override
    protected final int getDividerDrawable(int parent, boolean convertView) {
        MessageListItem msgcenterlistitem = (MessageListItem) getItem(parent);
        if ("10000".equals(msgcenterlistitem.getAppId()) && !(msgcenterlistitem instanceof AppCategoryItem)) {
            if (convertView) {
                return R.drawable.bg_notify_list_item_divider;
            } else {
                return R.drawable.bg_notify_list_item;
            }
        }
        if (convertView) {
            return R.drawable.bg_app_msg_list_item_divider;
        } else {
            return R.drawable.bg_app_msg_list_item_divider_none;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 is a section title, anything else a message row.
        switch (viewType) {
        case 0: {
            SectionViewHolder sectionviewholder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_section_item_shrink, parent, false);
                sectionviewholder = new SectionViewHolder();
                convertView.setTag(sectionviewholder);
                sectionviewholder.title = (TextView) convertView.findViewById(R.id.section_title);
            } else {
                sectionviewholder = (SectionViewHolder) convertView.getTag();
            }
            String title = (String) getItem(position);
            if (title == null)
                title = "";
            sectionviewholder.title.setText(title);
            break;
        }
        default: {
            MessageViewHolder messageviewholder;
            if (convertView == null) {
                convertView = inflater.inflate(getLayoutResId(viewType), parent, false);
                messageviewholder = new MessageViewHolder();
                convertView.setTag(messageviewholder);
                // The three extra fields are looked up here and stay null when the layout lacks
                // those ids, which bindItem checks for activity and extTitle.
                MessageViewHolder.bind(convertView, messageviewholder);
                messageviewholder.activity = (TextView) convertView.findViewById(R.id.activity);
                messageviewholder.container = convertView.findViewById(R.id.container);
                messageviewholder.extTitle = (TextView) convertView.findViewById(R.id.ext_title);
            } else {
                messageviewholder = (MessageViewHolder) convertView.getTag();
            }
            // The R.id.tag_obj tag is compared with the current item by identity; when they are
            // the same object, binding is skipped.
            Object tag = convertView.getTag(R.id.tag_obj);
            MessageListItem item = (MessageListItem) getItem(position);
            if (tag == item)
                break;
            convertView.setTag(R.id.tag_obj, tag);
            bindItem(item, messageviewholder);
            break;
        }
        }
        return convertView;
    }

    public final List getItems() {
        return items;
    }

    /**
     * A null name or content becomes empty text, a missing or empty other position hides extTitle
     * with GONE, and a timestamp of zero or less clears the time.
     */
    protected void bindItem(MessageListItem msgcenterlistitem, MessageViewHolder messageviewholder) {
        String s = msgcenterlistitem.getAppId();
        bindIcon(msgcenterlistitem, messageviewholder);
        int i = msgcenterlistitem.getUnreadCount();
        messageviewholder.notifyNumberView.setNumber(i);
        String s1 = msgcenterlistitem.getName();
        if (s1 == null)
            s1 = "";
        messageviewholder.title.setText(s1);
        if (messageviewholder.extTitle != null) {
            s1 = msgcenterlistitem.getOtherPosition();
            if (!StringUtils.isEmpty(s1)) {
                messageviewholder.extTitle.setVisibility(View.VISIBLE);
                messageviewholder.extTitle.setText(s1);
            } else {
                messageviewholder.extTitle.setVisibility(View.GONE);
            }
        }

        long l = msgcenterlistitem.getTimestamp();
        if (l > 0L) {
            messageviewholder.time.setText(DateUtils.formatTime(context, l));
        } else {
            messageviewholder.time.setText("");
        }

        // App id "515151" passes 0 as the first updateSendStatus argument and hides the activity
        // label with INVISIBLE, keeping its space; all other ids pass 1.
        if ("515151".equals(s)) {
            messageviewholder.updateSendStatus(0, msgcenterlistitem.getStatus());
            s = msgcenterlistitem.getContent();
            messageviewholder.content.setText(s == null ? "" : s);
            if (messageviewholder.activity != null)
                messageviewholder.activity.setVisibility(View.INVISIBLE);
        } else {
            messageviewholder.updateSendStatus(1, msgcenterlistitem.getStatus());
            String s2 = msgcenterlistitem.getContent();
            if (messageviewholder.activity != null) {
                s1 = msgcenterlistitem.getLogoUrl();
                // A non-empty logo URL becomes the activity text. Without one, app id "10000"
                // removes the label with GONE, while other ids blank it and keep its space.
                if (!StringUtils.isEmpty(s1)) {
                    messageviewholder.activity.setText(s1);
                    messageviewholder.activity.setVisibility(View.VISIBLE);
                } else {
                    if (!"10000".equals(s)) {
                        messageviewholder.activity.setText("");
                        messageviewholder.activity.setVisibility(View.INVISIBLE);
                    } else {
                        messageviewholder.activity.setVisibility(View.GONE);
                    }
                }
            }
            messageviewholder.content.setText(s2 == null ? "" : s2);
        }
    }

    public final void setItems(List list) {
        items = list;
    }

    protected int getLayoutResId(int i) {
        return R.layout.message_center_list_item_normal;
    }

    public final void clearItems() {
        if (items != null)
            items.clear();
    }

    /**
     * App id "9_1" gets a fixed drawable after ImageUtils2.clearImage; any other id loads its
     * avatar, with a null avatar passed as an empty string.
     */
    protected void bindIcon(MessageListItem msgcenteritem, MessageViewHolder messageviewholder) {
        if ("9_1".equals(msgcenteritem.getAppId())) {
            ImageUtils2.clearImage(messageviewholder.icon);
            messageviewholder.icon.setImageResource(R.drawable.ic_identity_notify);
        } else {
            String s = msgcenteritem.getAvatar();
            String s1 = "";
            if (s != null)
                s1 = s;
            ImageUtils2.loadImage(messageviewholder.icon, s1);
        }
    }

    @Override
    public int getCount() {
        int result;
        if (items == null)
            result = 0;
        else
            result = items.size();
        return result;
    }

    /**
     * Returns null only when no list is set; a position outside a set list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int i) {
        Object item;
        if (items == null)
            item = null;
        else
            item = items.get(i);
        return item;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return i;
    }

    /**
     * Any non-String element, null included, counts as type 1.
     */
    @Override
    public int getItemViewType(int i) {
        int type;
        if (getItem(i) instanceof String) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }
}

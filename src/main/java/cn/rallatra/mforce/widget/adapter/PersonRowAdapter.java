package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.adapter.MessageItem;
import cn.rallatra.mforce.ui.fragment.BaseViewHolder;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * The rows of a BaseListWidget that chooses no adapter of its own: a message shows its sender's
 * avatar and name with its summary and time; a contact (a member list) its own avatar and name.
 */
final class PersonRowAdapter extends BaseListAdapter {

    private final WidgetContext widgetContext;

    PersonRowAdapter(BaseListWidget owner, WidgetContext widgetContext) {
        super(owner, widgetContext, false);
        this.widgetContext = widgetContext;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_person_row;
    }

    @Override
    protected BaseViewHolder newEventHolder() {
        return new RowHolder();
    }

    @Override
    protected void bindHolderViews(BaseViewHolder holder, View view) {
        RowHolder row = (RowHolder) holder;
        row.iconView = (ImageView) view.findViewById(R.id.icon);
        row.nameView = (TextView) view.findViewById(R.id.name);
        row.textView = (TextView) view.findViewById(R.id.text);
        row.timeView = (TextView) view.findViewById(R.id.time);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(getLayoutId(), parent, false);
            holder = (RowHolder) createHolder();
            bindHolderViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        Object item = getItem(position);
        String name = null;
        String avatar = null;
        String text = null;
        long time = 0;
        if (item instanceof Contact) {
            Contact contact = (Contact) item;
            name = contact.getName();
            avatar = contact.getAvatar();
        } else if (item instanceof MessageItem) {
            MessageItem message = (MessageItem) item;
            ContactInfo2 sender = ContactLoader.getInstance(widgetContext.getContext(),
                    UserInfo.getInstance().getUserId()).getContact(message.getFromUserId());
            if (sender != null) {
                name = sender.getName();
                avatar = sender.getAvatar();
            }
            text = message.getSummary();
            time = message.getTimestamp();
        }
        holder.nameView.setText(name != null ? name : "");
        ImageUtils2.loadPersonIcon(holder.iconView, avatar, 1);
        holder.textView.setText(text != null ? text : "");
        holder.textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
        holder.timeView.setText(time > 0 ? DateUtils.formatTime(time) : "");
        return convertView;
    }

    /** A row's views. */
    static final class RowHolder extends BaseViewHolder {
        TextView textView;
        TextView timeView;
    }
}

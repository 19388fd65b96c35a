package cn.rallatra.mforce.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.MessageListItem;
import cn.rallatra.mforce.logic.store.AppInfoUri;
import cn.rallatra.mforce.logic.store.AppMessageUri;
import cn.rallatra.mforce.logic.store.ChatMessage;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.RecentConversation;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.common.imfooter.EmotionParser;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The message list (the message tab): the user's chat conversations, the latest first, each with
 * its contact, latest message, time, unread count and sending state; a tap opens the chat. The
 * list is read again when conversations or messages change (RefreshHandler).
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String[] SESSION_COLUMNS = {"contactId", "msgId", "timestamp", "newMsgCount"};

    private final Handler handler = new RefreshHandler(this);
    private final ContentObserver observer = new ChangeObserver(handler);
    private MessageListAdapter adapter;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.message_list_title);
        ViewUtils.getLeftButton(view).setVisibility(View.GONE);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        adapter = new MessageListAdapter(getActivity());
        adapter.setItems(new ArrayList<Object>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        ContentResolver resolver = getActivity().getContentResolver();
        resolver.registerContentObserver(AppMessageUri.CONTENT_URI, true, observer);
        resolver.registerContentObserver(AppInfoUri.CONTENT_URI, true, observer);
        reload();
    }

    @Override
    public void onDestroyView() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        handler.removeMessages(0);
        handler.removeMessages(1);
        super.onDestroyView();
    }

    /** Reads the conversations again. */
    @SuppressWarnings("unchecked")
    final void reload() {
        Context context = getActivity();
        String userId = UserInfo.getInstance().getUserId();
        ArrayList<Object> items = (ArrayList<Object>) adapter.getItems();
        items.clear();
        Cursor cursor = context.getContentResolver().query(AppMessageUri.CONTENT_URI, SESSION_COLUMNS,
                "userId=?", new String[] {userId}, "timestamp DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(toItem(context, cursor, userId));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /** A conversation's row: the stored contact, else the latest member row of the chat. */
    private static MessageListItem toItem(Context context, Cursor cursor, String userId) {
        MessageListItem item = new MessageListItem();
        String contactId = cursor.getString(0);
        item.setAppId("515151");
        item.setContactId(contactId);
        item.setTimestamp(cursor.getLong(2));
        item.setUnreadCount(Math.max(cursor.getInt(3), 0));
        Contact contact = Contact.findById(context, contactId, userId);
        if (contact != null) {
            item.setName(contact.getType() == 13 ? contact.getPosition() : contact.getName());
            item.setAvatar(contact.getAvatar());
        } else {
            RecentConversation conversation = RecentConversation.find(context, "515151", contactId, userId);
            if (conversation != null) {
                item.setName(conversation.getTitle());
                item.setAvatar(conversation.getAvatar());
            }
        }
        ChatMessage latest = cursor.getString(1) != null
                ? ChatMessage.findWithContactByMsg(context, userId, cursor.getString(1)) : null;
        if (latest != null) {
            item.setStatus(latest.getStatus());
            String text = latest.getType() == 0 ? latest.getTextContent() : null;
            item.setContent(text != null ? EmotionParser.getInstance(context).parse(text).toString()
                    : context.getString(latest.getType() == 1 ? R.string.message_list_attachment
                    : R.string.message_list_location));
        }
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (item instanceof MessageListItem && !StringUtils.isEmpty(((MessageListItem) item).getContactId())) {
            // the chat screen (ui.Chat), named by its class: it comes into the build with its fragment
            startActivity(new Intent().setClassName(getActivity(), "cn.rallatra.mforce.ui.Chat")
                    .putExtra("contact_id", ((MessageListItem) item).getContactId()));
        }
    }
}

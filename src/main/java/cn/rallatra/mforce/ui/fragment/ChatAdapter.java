package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import cn.ixdevan.sxyf.R;

/**
 * The chat's rows over IMManager's message cursor: own messages (direction 0) and received ones
 * have their own layouts; ChatItemBinder fills them, and taps on a row's bubble, avatar or failure
 * mark go to the listener. The fragment reloads the cursor itself (changeCursor).
 */
final class ChatAdapter extends CursorAdapter {
    private final ChatFragment fragment;
    private final View.OnClickListener listener;
    private final ChatItemBinder binder;
    private final String clientId;

    ChatAdapter(ChatFragment fragment, Context context, Cursor cursor, View.OnClickListener listener,
                ChatItemBinder binder, String clientId) {
        super(context, cursor, 0);
        this.fragment = fragment;
        this.listener = listener;
        this.binder = binder;
        this.clientId = clientId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor != null && cursor.getInt(3) != 0 ? 1 : 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(cursor.getInt(3) == 0
                ? R.layout.chat_item_sent : R.layout.chat_item_received, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        binder.bind(fragment, view, cursor, listener, clientId);
    }

    /** Lets go of the cursor (the fragment closes it). */
    void release() {
        swapCursor(null);
    }
}

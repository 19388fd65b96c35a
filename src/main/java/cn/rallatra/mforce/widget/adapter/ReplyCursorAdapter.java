package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

/**
 * The rows of a ReplyListFragment: one per reply, bound by the shared row binders and then by
 * ReplyBinder. With emptyVisible, a list without replies shows one "no replies" entry instead.
 */
final class ReplyCursorAdapter extends CursorItemAdapter {
    private static final int TYPE_REPLY = 0;
    private static final int TYPE_EMPTY = 1;

    private final WidgetContext widgetContext;
    private final ReplyBinder binder;
    private final boolean selectable;
    private final boolean emptyVisible;
    private View.OnClickListener listener;

    ReplyCursorAdapter(ReplyListFragment owner, Context context, Cursor cursor, ItemHelper helper,
            WidgetContext widgetContext, ReplyBinder binder, boolean selectable, boolean emptyVisible,
            boolean autoRequery) {
        super(context, cursor, autoRequery, helper);
        this.widgetContext = widgetContext;
        this.binder = binder;
        this.selectable = selectable;
        this.emptyVisible = emptyVisible;
    }

    /** Takes the clicks on a row's link. */
    void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /** The replies the cursor holds, without the empty entry. */
    int getReplyCount() {
        return super.getCount();
    }

    private boolean showsEmptyEntry() {
        return emptyVisible && super.getCount() == 0;
    }

    @Override
    public int getCount() {
        return showsEmptyEntry() ? 1 : super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyEntry() ? TYPE_EMPTY : TYPE_REPLY;
    }

    @Override
    public Object getItem(int position) {
        return showsEmptyEntry() ? null : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return showsEmptyEntry() ? -1L : super.getItemId(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return selectable && !showsEmptyEntry();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!showsEmptyEntry()) {
            return super.getView(position, convertView, parent);
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false);
            ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.widget_reply_list_empty);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_reply_list_item;
    }

    @Override
    protected EventItemViewHolder createHolder() {
        return new ReplyHolder();
    }

    @Override
    protected void bindHolder(EventItemViewHolder holder, View view) {
        super.bindHolder(holder, view);
        ReplyHolder replyHolder = (ReplyHolder) holder;
        replyHolder.urlView = (TextView) view.findViewById(R.id.url_item);
        replyHolder.mediaStub = (ViewStub) view.findViewById(R.id.widget_card_media);
    }

    /**
     * A reply row: its sender's name (as the server gave it, else his contact's), its time and its
     * text (PROJECTION: 4 preview, 6 createTimestamp, 10 fun).
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ReplyHolder holder = (ReplyHolder) view.getTag();
        if (holder.nameView != null) {
            String name = cursor.getString(10);
            if (name == null && getItemHelper() != null) {
                name = getItemHelper().getItemSubtitle(cursor);
            }
            holder.nameView.setText(name != null ? name : "");
        }
        if (holder.infoView != null) {
            holder.infoView.setText(cursor.getLong(6) > 0 ? DateUtils.formatTime(context, cursor.getLong(6)) : "");
        }
        if (holder.contentView != null) {
            holder.contentView.setText(cursor.getString(4));
        }
        binder.bind(holder, view, cursor, widgetContext.getAppId(), listener);
    }

    /** A row's holder with its link and attachment views. */
    static final class ReplyHolder extends EventItemViewHolder {
        TextView urlView;
        ViewStub mediaStub;
        CardMultiMediaView mediaView;
    }
}

/*
 * Binds each reply row from a cursor: name and info text, a content body built from the title
 * text, and an attachment area. The title text is parsed as a ProductList; a parsed list becomes
 * one highlighted "name：data" line per product, and unparsable text is shown as is. Attachments
 * come from the owner's shared ReplyCursorHelper and decide the row's background and media view.
 * bindHolder prepares each new holder once, and bindView resets content, background and media
 * visibility for every row, because views are recycled.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.data.Product;
import cn.rallatra.mforce.logic.transport.data.ProductList;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerController;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public final class ReplyItemAdapter extends CursorItemAdapter {
    private Context context;
    private CursorItemHelper helper;
    private AudioPlayerController mediaHelper;
    final ReplyListFragment2 owner;
    private WidgetContext widgetContext;

    public ReplyItemAdapter(ReplyListFragment2 replyListFragment2, Context context, Cursor cursor, CursorItemHelper cursorItemHelper, AudioPlayerController audioPlayerController, WidgetContext widgetContext) {
        super(context, cursor, false, cursorItemHelper);
        this.owner = replyListFragment2;
        this.helper = cursorItemHelper;
        this.context = context;
        this.mediaHelper = audioPlayerController;
        this.widgetContext = widgetContext;
    }

    @Override
    protected final void bindHolder(EventItemViewHolder eventItemViewHolder, View view) {
        EventItemViewHolder.bindViews(view, eventItemViewHolder);
        ReplyItemViewHolder replyItemViewHolder = (ReplyItemViewHolder) eventItemViewHolder;
        replyItemViewHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
        replyItemViewHolder.mediaStub = (ViewStub) view.findViewById(R.id.widget_card_media);
        // The media stub is inflated up front and hidden, and the audio controller is wired once.
        // After inflation, ViewStub.setVisibility acts on the inflated view, so later visibility
        // calls show or hide the media view.
        if (replyItemViewHolder.mediaStub != null) {
            if (replyItemViewHolder.mediaView == null) {
                replyItemViewHolder.mediaView = (CardMultiMediaView) replyItemViewHolder.mediaStub.inflate();
                replyItemViewHolder.mediaView.setListener(this.mediaHelper);
            }
            replyItemViewHolder.mediaStub.setVisibility(8);
        }
        ViewUtils.initItemView(view);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        EventItemViewHolder eventItemViewHolder = (EventItemViewHolder) view.getTag();
        eventItemViewHolder.nameView.setText(this.helper.getNameText(cursor));
        TextView textView = eventItemViewHolder.infoView;
        String text = this.helper.getInfoText(cursor);
        if (text == null) {
            text = "";
        }
        textView.setText(text);
        text = this.helper.getTitleText(cursor);
        if (!StringUtils.isEmpty(text)) {
            // Text that ProductList.parse returns null for is shown unchanged but leaves the item
            // content empty; only the product branch stores real content through
            // ViewUtils.setItemContent.
            ProductList parse = ProductList.parse(text);
            if (parse != null) {
                List<Product> rows = parse.getRows();
                if (rows == null || rows.isEmpty()) {
                    eventItemViewHolder.contentView.setText("");
                    ViewUtils.setItemContent(view, "");
                } else {
                    // one "name：data" line per product, the names are highlighted
                    StringBuilder stringBuilder = new StringBuilder();
                    List<SpanRange> arrayList = new ArrayList<>();
                    for (Product product : rows) {
                        SpanRange range = new SpanRange();
                        arrayList.add(range);
                        // Each range covers the product name plus the full-width colon. For rows
                        // ("A","1") and ("BC","2") the text grows to "A：1\nBC：2\n", with ranges
                        // [0,2) and [4,7).
                        range.start = stringBuilder.length();
                        stringBuilder.append(product.getProductName());
                        stringBuilder.append("：");
                        range.end = stringBuilder.length();
                        stringBuilder.append(product.getData());
                        stringBuilder.append("\n");
                    }
                    // Rows are non-empty here, so a final "\n" always exists. Removing it leaves
                    // "A：1\nBC：2", length 8, and the ranges stay valid because they end before it.
                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                    String stringBuilder2 = stringBuilder.toString();
                    SpannableString spannableString = new SpannableString(stringBuilder2);
                    if (!arrayList.isEmpty()) {
                        for (SpanRange range : arrayList) {
                            int start = range.start;
                            int end = range.end;
                            // StyleSpan(1) is Typeface.BOLD and flag 33 is
                            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so each name and colon is bold and
                            // coloured, and text inserted at a range's edges does not take on the
                            // style.
                            spannableString.setSpan(new StyleSpan(1), start, end, 33);
                            spannableString.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.widget_card_reply_list_item_title_color)), start, end, 33);
                        }
                    }
                    ErrorHandler.displayText(this.context, eventItemViewHolder.contentView, spannableString);
                    ViewUtils.setItemContent(view, stringBuilder2);
                }
            } else {
                eventItemViewHolder.contentView.setText(text);
                ViewUtils.setItemContent(view, "");
            }
        } else {
            eventItemViewHolder.contentView.setText("");
            ViewUtils.setItemContent(view, "");
        }
        ReplyItemViewHolder replyItemViewHolder = (ReplyItemViewHolder) eventItemViewHolder;
        // This is the same helper ReplyListFragment2 passed to this adapter through createHelper,
        // so lookups hit the map prefetched in onLoadFinished.
        List<AttachmentRecord> replies = this.owner.replyHelper.getReplies(cursor);
        // Null or empty attachments clear the reply background and hide the media view, undoing
        // what a previous row may have set on this recycled view.
        if (replies == null || replies.isEmpty()) {
            replyItemViewHolder.contentLayout.setBackgroundDrawable(null);
            if (replyItemViewHolder.mediaStub != null) {
                replyItemViewHolder.mediaStub.setVisibility(8);
                return;
            }
            return;
        }
        replyItemViewHolder.contentLayout.setBackgroundResource(R.drawable.bg_reply_list_item);
        ViewStub viewStub = replyItemViewHolder.mediaStub;
        if (viewStub != null) {
            if (replyItemViewHolder.mediaView == null) {
                replyItemViewHolder.mediaView = (CardMultiMediaView) viewStub.inflate();
            }
            viewStub.setVisibility(0);
            // The media view gets the list together with the app id and the message id from column
            // 1, the same key used for the lookup.
            replyItemViewHolder.mediaView.setData(replies, this.widgetContext.getAppId(), cursor.getString(1));
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.log_report_item_normal;
    }

    @Override
    protected final EventItemViewHolder createHolder() {
        // bindHolder and bindView cast holders to ReplyItemViewHolder, so this must stay the
        // holder type.
        return new ReplyItemViewHolder(this);
    }
}

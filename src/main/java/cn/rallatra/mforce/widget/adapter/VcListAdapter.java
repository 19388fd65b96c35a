/*
 * Adapter for AppMsgListFragment4 rows using the vc_list_item layout. It adds an optional title
 * line above each event row. Every bind first hides the title stub. onBindItemExtra then shows it
 * with formatted text when the item's title is non-empty. The stub is inflated lazily, and its
 * TextView is cached in a TitleHolder tag. Options holders come from VcListItemCreator.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.adapter.MessageItem;
import cn.rallatra.mforce.ui.adapter.MessageDataSource;
import cn.rallatra.mforce.ui.fragment.BaseViewHolder;
import cn.rallatra.mforce.ui.view.OptionsBarListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public final class VcListAdapter extends EventListAdapter {
    
    final AppMsgListFragment4 owner;
    private Context context;

    public VcListAdapter(AppMsgListFragment4 owner, WidgetContext widgetContext,
            MessageDataSource itemSource, View.OnClickListener itemViewClickListener,
            OptionsBarListener eventListener, cn.rallatra.mforce.ui.view.PersonClickListener itemTouchListener) {
        super(owner, widgetContext, itemSource, itemViewClickListener,
                eventListener, itemTouchListener);
        this.owner = owner;
        context = widgetContext.getContext();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.vc_list_item;
    }

    @Override
    protected final BaseViewHolder createHolder() {
        // Every row, whatever its type, gets an event holder, which is a TitleItemHolder.
        return newEventHolder();
    }

    @Override
    protected final OptionsHolder newOptionsHolder() {
        return new VcListItemCreator(this);
    }

    @Override
    protected final BaseViewHolder newEventHolder() {
        return new TitleItemHolder(this);
    }

    @Override
    protected final void bindHolderViews(BaseViewHolder holder, View view) {
        TitleItemHolder itemHolder = (TitleItemHolder) holder;
        // The stub is looked up before superclass binding so that it is set on the holder from the
        // start.
        itemHolder.titleStub = (ViewStub) view.findViewById(R.id.item_title);
        
        super.bindHolderViews(holder, view);
    }
    
    private static void hideTitle(TitleItemHolder holder) {
        if (holder.titleStub != null) {
            holder.titleStub.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onBindItem(EventItemHolder holder) {
        // Hidden on every bind, so a recycled row does not keep the previous item's title.
        super.onBindItem(holder);
        
        hideTitle((TitleItemHolder) holder);
    }

    @Override
    protected final void onBindItemExtra(EventItemHolder holder, MessageItem cursorItem) {
        super.onBindItemExtra(holder, cursorItem);
        
        TitleItemHolder eHolder = (TitleItemHolder) holder;
        final String title = cursorItem.getTitle();
        String ret = "";
        if (!StringUtils.isEmpty(title)) {
            // The format gets an empty first argument and the title as the second.
            ret = context.getString(R.string.widget_vc_title, "", title);
        }
        if (!StringUtils.isEmpty(ret) && ret.length() > 0) {
            ViewStub stub = ((TitleItemHolder) holder).titleStub;
            if (stub != null) {
               // A ViewStub can inflate only once, so the inflated view is kept on the holder and
               // reused. Later setVisibility calls on the stub then apply to that inflated view.
               if (eHolder.titleView == null) {
                   eHolder.titleView = stub.inflate();
               }
               stub.setVisibility(View.VISIBLE);
               
               View titleView = eHolder.titleView;
               TitleHolder titleHolder = (TitleHolder) titleView.getTag();
               // The TextView lookup runs once per title view and is cached in its tag.
               if (titleHolder == null) {
                   titleHolder = new TitleHolder(this);
                   titleHolder.titleText = (TextView) titleView.findViewById(R.id.title);
                   titleView.setTag(titleHolder);
               }
               titleHolder.titleText.setText(ret);
            }
        } else {
            hideTitle(eHolder);
        }
    }

}

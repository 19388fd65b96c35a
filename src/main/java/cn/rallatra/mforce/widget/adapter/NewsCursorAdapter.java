/*
 * Binds one row of the news list. After the base binding, it picks the row's icon from the owning
 * list's attachment map. Without an attachment it falls back to a URL built from a cursor column,
 * or to a fixed default drawable.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.io.File;

final class NewsCursorAdapter extends CursorItemAdapter {
    
    final NewsList owner;
    
    public NewsCursorAdapter(NewsList owner, Context context, Cursor c,
            ItemHelper helper) {
        super(context, c, helper);
        this.owner = owner;
    }
    
    @Override
    protected final int getIconResId() {
        return R.drawable.bg_pref_item_divider;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.app_msg_event_list_item;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        EventItemViewHolder holder = (EventItemViewHolder)view.getTag();
        // Column 14 of the row. When the message has no attachment, an empty value here means no
        // image is loaded at all.
        final String extension = cursor.getString(14);
        String iconUri = null;
        
        String msgId = cursor.getString(1);
        AttachmentRecord attachment = null;
        // The map is filled by the owner's onLoadFinished and is null before the first load that
        // finds attachments; only the first attachment of a message is used.
        if (owner.itemsByKey != null && owner.itemsByKey.containsKey(msgId)) {
        	attachment = owner.itemsByKey.get(msgId).get(0);
        }
        
        if(attachment == null){
        	if(StringUtils.isEmpty(extension)){
        		holder.iconView.setImageResource(R.drawable.bg_news_default);
        		// Returns before the image loader runs, so the default drawable stays on the icon.
        		return;
        	}else{
        		iconUri = AvatarUrls.toUrl(extension);
        	}
        }else{
        	iconUri = attachment.getLocalUri();
             // A local path that is empty, or whose file no longer exists, falls back to the URL
             // built from the remote address.
             if (StringUtils.isEmpty(iconUri) || !new File(iconUri).exists()) {
                iconUri = AvatarUrls.toUrl(attachment.getRemoteUri());
             }
        }

        ImageUtils2.loadImage(holder.iconView, iconUri, ImageUtils2.newsOptions);
    }

}

/*
 * Dispatches message codes for the owning ContactFeedFragment: 1 raises widget event 1001, 2 hands
 * loaded list data to the share menu, 3 reloads the data adapter after a content change, and 4
 * refreshes data; other codes are ignored.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;

final class ListPageHandler extends Handler {
    ListPageHandler(ContactFeedFragment owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            WidgetContext wc = owner.getWidgetContext();
            wc.sendEvent(owner, 1001);
        }
            break;
        case 2:
            // 数据返回
            ArrayList datas = (ArrayList) msg.obj;
            // A null or empty list shows the empty state and posts code 1 only when no load is
            // pending; the share menu, created if absent, still receives the list.
            if ((datas == null || datas.isEmpty()) && !owner.loadPending) {
                // 置空状态
                owner.showEmpty();
                owner.handler.sendEmptyMessage(1);
            }

            if (owner.getShareMenu() == null) {
                owner.createShareMenu();
            }

            if (owner.getShareMenu() != null) {
                owner.getShareMenu().setItems(datas);
                owner.getShareMenu().notifyDataSetChanged();
            }
            break;
        case 3:
            // 内容变动，重新加载一次
            owner.reloadPending = true;
            owner.dataAdapter.reload();
            break;
        case 4:
            owner.refreshData();
            break;
        default:

            break;
        }
    }

    final ContactFeedFragment owner;
}

package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.mforce.logic.loader.AppMsgItem;

/**
 * Status key of a pending-work item, as StatusCategoryKeyResolver reads it: "0" for an open
 * (status "1") or stayed ("5") item, "1" for one waiting to stay ("4") or cancelled ("6"), "2" for
 * any other status.
 */
final class AppMsgItemFactory implements StatusKeyResolver<AppMsgItem> {

    final AppMsgList owner;

    AppMsgItemFactory(AppMsgList owner) {
        this.owner = owner;
    }

    @Override
    public String resolveStatusKey(AppMsgItem item, String sortKey) {
        String status = item.getStatus();
        if ("1".equals(status) || "5".equals(status)) {
            return "0";
        }
        if ("4".equals(status) || "6".equals(status)) {
            return "1";
        }
        return "2";
    }
}

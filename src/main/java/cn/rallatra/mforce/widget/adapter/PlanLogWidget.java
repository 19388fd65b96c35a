package cn.rallatra.mforce.widget.adapter;

import java.util.ArrayList;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.mforce.logic.loader.AppMsgItem;

/**
 * Message list in two groups: plans (items still open) and logs (finished items, status "5" or
 * "6").
 */
public class PlanLogWidget extends AppMsgListBase {

    @Override
    protected ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(ArrayList<AppMsgItem> items) {
        return new ItemCategoryResolver<AppMsgItem>() {
            @Override
            public String getCategoryKey(AppMsgItem item) {
                String status = item.getStatus();
                return "5".equals(status) || "6".equals(status) ? "1" : "0";
            }
        };
    }

    @Override
    protected StatusKeyResolver<AppMsgItem> createStatusResolver() {
        return new CharacterPickAdapter(this, (byte) 0);
    }

    @Override
    protected CategoryKeyResolver<AppMsgItem> createCategoryResolver() {
        return new CategoryTitleAdapter(this, (byte) 0);
    }
}

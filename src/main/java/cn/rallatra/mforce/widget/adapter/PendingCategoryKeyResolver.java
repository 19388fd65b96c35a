/*
 * Maps an item's status to a category in the owner's category map and returns that category's
 * title, or the key itself when the map has no entry for it.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;

import java.util.HashMap;

final class PendingCategoryKeyResolver extends CategoryTitleResolver {
  final AppMsgList owner3;
  
  PendingCategoryKeyResolver(AppMsgList owner) {
    super(owner);
    this.owner3 = owner;
  }
  
  @Override
  public final String getCategoryKey(AppMsgItem msgItem) {
    String status = msgItem.getStatus();
    HashMap<String, CategoryTitle> hashMap = this.owner3.getCategoryMap();
    String categoryKey;
    // Status "1" goes to pendingDeal when the map has it. Otherwise "4", "5" and "6" go to
    // pendingStay, stayed and cancel if present, "1" goes to expire, and anything else goes to
    // pendingDeal.
    if (!hashMap.containsKey("pendingDealItemCategory") || !"1".equals(status)) {
      if (hashMap.containsKey("pendingStayItemCategory") && "4".equals(status)) {
        categoryKey = "pendingStayItemCategory";
      } else if (hashMap.containsKey("stayedItemCategory") && "5".equals(status)) {
        categoryKey = "stayedItemCategory";
      } else if (hashMap.containsKey("cancelItemCategory") && "6".equals(status)) {
        categoryKey = "cancelItemCategory";
      } else if (hashMap.containsKey("expireItemCategory") && "1".equals(status)) {
        categoryKey = "expireItemCategory";
      } else {
        categoryKey = "pendingDealItemCategory";
      }
    } else {
      categoryKey = "pendingDealItemCategory";
    }
    return hashMap.containsKey(categoryKey) ? hashMap.get(categoryKey).getTitle() : categoryKey;
  }
}

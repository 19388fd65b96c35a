/*
 * Chooses a category key from a status key and the item's own status, checking each candidate
 * against the owner's category map. resolveCategoryKey casts the item to AppMsgItem and ignores
 * the sort key.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;

import java.util.HashMap;

final class StatusCategoryKeyResolver extends ItemCategoryKeyResolver {
  final AppMsgList owner;
  
  StatusCategoryKeyResolver(AppMsgList appMsgList) {
    super(appMsgList);
    this.owner = appMsgList;
  }
  
  /**
   * Key "0" with item status "1" goes to pendingDeal when present. Any case
   * left unmatched also ends there. This returns the key, not a title.
   */
  @Override
  public final String getCategoryKey(AppMsgItem msgItem, String statusKey) {
    String itemStatus = msgItem.getStatus();
    HashMap<String, CategoryTitle> hashMap = this.owner.getCategoryMap();
    if (!"0".equals(statusKey) || !"1".equals(itemStatus) || !hashMap.containsKey("pendingDealItemCategory")) {
      // Key "1" with status "4" goes to pendingStay, and any other key "1" item goes to cancel.
      // Key "0" goes to stayed and key "2" to expire, each only when the map holds that key. For
      // example, key "1" with status "4" and no pendingStay entry falls to cancel when it exists.
      if ("1".equals(statusKey) && "4".equals(itemStatus) && hashMap.containsKey("pendingStayItemCategory")) {
        return "pendingStayItemCategory";
      }
      if ("0".equals(statusKey) && hashMap.containsKey("stayedItemCategory")) {
        return "stayedItemCategory";
      }
      if ("1".equals(statusKey) && hashMap.containsKey("cancelItemCategory")) {
        return "cancelItemCategory";
      }
      if ("2".equals(statusKey) && hashMap.containsKey("expireItemCategory")) {
        return "expireItemCategory";
      }
    }
    return "pendingDealItemCategory";
  }
  
  @Override
  public final String resolveCategoryKey(Object item, String statusKey, String sortKey) {
    return getCategoryKey((AppMsgItem)item, statusKey);
  }
}

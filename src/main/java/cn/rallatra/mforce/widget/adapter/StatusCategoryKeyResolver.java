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
   * str is the status key. Key "0" with item status "1" goes to pendingDeal when present. Any case
   * left unmatched also ends there. This returns the key, not a title.
   */
  @Override
  public final String getCategoryKey(AppMsgItem msgItem, String str) {
    String str1 = msgItem.getStatus();
    HashMap<String, CategoryTitle> hashMap = this.owner.getCategoryMap();
    if (!"0".equals(str) || !"1".equals(str1) || !hashMap.containsKey("pendingDealItemCategory")) {
      if ("1".equals(str) && "4".equals(str1) && hashMap.containsKey("pendingStayItemCategory")) {
        return "pendingStayItemCategory";
      }
      if ("0".equals(str) && hashMap.containsKey("stayedItemCategory")) {
        return "stayedItemCategory";
      }
      // Key "1" reaches here only when the item status is not "4" or no pendingStay category
      // exists.
      if ("1".equals(str) && hashMap.containsKey("cancelItemCategory")) {
        return "cancelItemCategory";
      }
      if ("2".equals(str) && hashMap.containsKey("expireItemCategory")) {
        return "expireItemCategory";
      }
    }
    return "pendingDealItemCategory";
  }
  
  @Override
  public final String resolveCategoryKey(Object obj, String str, String str2) {
    return getCategoryKey((AppMsgItem)obj, str);
  }
}

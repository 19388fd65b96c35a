/*
 * Assigns an AppMsgItem to a category by testing its status, importance, recipients, creator and
 * timestamp against the names present in the owner's category map. It then translates the chosen
 * name into that CategoryTitle's own key.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.HashMap;

import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.utils.ErrorHandler;

public class ItemCategoryResolver2 implements ItemCategoryResolver<AppMsgItem> {

	final AppMsgListBase owner;

	public ItemCategoryResolver2(final AppMsgListBase owner) {
		this.owner = owner;
		owner.getWidgetContext();
		// The user id is read once here and reused for every to and creator test.
		this.userId = UserInfo.getInstance().getUserId();
	}

	private String userId;

	@Override
	public String getCategoryKey(final AppMsgItem item) {
		String data = null;
		final String status = item.getStatus();
		final String cc = item.getToUsers();
		final HashMap<String, CategoryTitle> categoryMap = this.owner.getCategoryMap();

		if (categoryMap.containsKey("itemCategoryAll")) {
			data = "itemCategoryAll";
		} else if (categoryMap.containsKey("closeItemCategory")
				&& String.valueOf(7).equals(status)) {
			data = "closeItemCategory";
		} else if (categoryMap.containsKey("finishedItemCategory")
				&& ("6".equals(status) || "5".equals(status))) {
			data = "finishedItemCategory";
		} else if ("1".equals(item.getImportance())) {
			data = "importantItemCategory";
		} else if (categoryMap.containsKey("toItemCategory")
				&& ((AppMsgListBase) this.owner).groupChecker.isTo(cc, this.userId)) {
			data = "toItemCategory";
		} else if (categoryMap.containsKey("creatorItemCategory")) {
			// 我发起的
			if (StringUtils.isEqual(item.getCreatorId(), this.userId)) {
				data = "creatorItemCategory";
			}
		}

		if (data == null) {
			if (categoryMap.containsKey("ccItemCategory")
					&& ((AppMsgListBase) this.owner).groupChecker.isCc(cc)) {
				data = "ccItemCategory";
			}
		}

		if (data == null) {
			if (categoryMap.containsKey("weekItemCategory")
					&& ErrorHandler.isThisWeek(item.getTimestamp())) {
				// 本周
				data = "weekItemCategory";
			} else {
				// Reached when weekItemCategory is absent or the timestamp is not in this week.
				// The first name the map contains wins, and itemCategoryStage also needs an empty
				// to-user list and status "2" or "3".
				if (categoryMap.containsKey("itemCategoryBeforeThisWeek")) {
					// 本周之前
					data = "itemCategoryBeforeThisWeek";
				} else if (categoryMap.containsKey("classContestHistoryWeekCategory")) {
					data = "classContestHistoryWeekCategory";
				} else if (categoryMap
						.containsKey("itemCategoryUnReply")) {
					data = "itemCategoryUnReply";
				} else if (categoryMap
						.containsKey("itemCategoryReplied")) {
					data = "itemCategoryReplied";
				} else if (categoryMap
						.containsKey("itemCategoryStage")
						&& StringUtils.isEmpty(item.getToUsers())
						&& ("2".equals(status)
								|| "3".equals(status))) {
					data = "itemCategoryStage";
				}
			}
		}

		if (data == null) {
			data = "ccItemCategory";
		}
		// A name found in the map becomes its CategoryTitle key. Otherwise the name itself is
		// returned, for example the ccItemCategory default when the map lacks it.
		if (categoryMap.containsKey(data)) {
			data = categoryMap.get(data).getCategoryKey();
		}
		return data;
	}

}

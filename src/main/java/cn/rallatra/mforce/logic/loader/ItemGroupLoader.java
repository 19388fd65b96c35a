package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a message's child messages as item groups: one group per message category of the app,
 * titled with the category's name, in the categories' order. Children without a known category
 * come first, in a group without a title. Categories without children give no group.
 */
public final class ItemGroupLoader extends BaseLoader<List<ItemGroup>>
{
  private final String appId;
  private final String msgId;
  private final String userId;
  private List<ItemGroup> groups;

  public ItemGroupLoader(Context context, String appId, String msgId, String userId)
  {
    super(context);
    this.appId = appId;
    this.msgId = msgId;
    this.userId = userId;
  }

  @Override
  public List<ItemGroup> loadInBackground()
  {
    Context context = getContext();
    Map<String, ItemGroup> byCategory = new LinkedHashMap<String, ItemGroup>();
    ArrayList<CategoryEntry> categories = CategoryEntry.listByAppAndUser(context, appId, userId);
    if (categories != null) {
      for (CategoryEntry category : categories) {
        ItemGroup group = new ItemGroup();
        group.setTitle(category.getName());
        byCategory.put(category.getCgId(), group);
      }
    }

    ItemGroup uncategorized = new ItemGroup();
    for (AppMessage child : AppMessage.listChildren(context, appId, msgId, userId)) {
      ItemGroup group = child.getCgId() != null ? byCategory.get(child.getCgId()) : null;
      (group != null ? group : uncategorized).getItems().add(child);
    }

    List<ItemGroup> result = new ArrayList<ItemGroup>();
    if (!uncategorized.getItems().isEmpty()) {
      result.add(uncategorized);
    }
    for (ItemGroup group : byCategory.values()) {
      if (!group.getItems().isEmpty()) {
        result.add(group);
      }
    }
    return result;
  }

  @Override
  public void deliverResult(List<ItemGroup> data)
  {
    if (isReset()) {
      return;
    }
    this.groups = data;
    if (isStarted()) {
      super.deliverResult(data);
    }
  }

  @Override
  protected void onStartLoading()
  {
    if (groups != null) {
      deliverResult(groups);
    }
    // ItemGroupAdapter watches the message and restarts this loader when it changes.
    if (takeContentChanged() || groups == null) {
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading()
  {
    cancelLoad();
  }

  @Override
  protected void onReset()
  {
    super.onReset();
    onStopLoading();
    groups = null;
  }
}

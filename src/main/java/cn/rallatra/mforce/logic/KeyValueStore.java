package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.BusinessText;

public final class KeyValueStore extends ContextHolder
{
  public KeyValueStore(Context context)
  {
    super(context);
  }

  static String prefixKey(String key)
  {
    // Every key is stored with the "515151:" prefix, so saving and loading must both apply it.
    return "515151:" + key;
  }

  // An empty text deletes the entry; a positive id updates it, otherwise a new entry is inserted
  public final long upsertEntry(String key, String userId, String text, long id)
  {
    if (StringUtils.isEmpty(text))
    {
      String refId = prefixKey(key);
      BusinessText.deleteByRefAndUser(getContext(), refId, userId);
      // Returns 0 after a delete to show that no entry remains.
      id = 0L;
    }
    else if (id > 0L)
    {
      BusinessText.updateTextById(getContext(), text, id);
    }
    else
    {
      BusinessText entry = new BusinessText();
      entry.setRefBusinessId(prefixKey(key));
      entry.setTextContent(text);
      entry.setUserId(userId);
      // Returns the row id produced by the insert.
      BusinessText.save(getContext(), entry);
      id = entry.getId();
    }
    return id;
  }

  public final BusinessText loadEntry(String key, String userId)
  {
    return BusinessText.findByRefAndUser(getContext(), prefixKey(key), userId);
  }

  /**
   * Keeps text under key for the user, replacing what was kept; an empty text removes it.
   */
  public static void putString(Context context, String key, String text, String userId)
  {
    KeyValueStore store = new KeyValueStore(context);
    BusinessText entry = store.loadEntry(key, userId);
    store.upsertEntry(key, userId, text, entry != null ? entry.getId() : 0L);
  }

  /**
   * The text kept under key for the user, or null.
   */
  public static String getString(Context context, String key, String userId)
  {
    BusinessText entry = new KeyValueStore(context).loadEntry(key, userId);
    return entry != null ? entry.getTextContent() : null;
  }
}

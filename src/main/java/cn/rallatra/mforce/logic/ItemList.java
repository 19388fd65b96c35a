/*
 * Gson-backed wrapper for a list of Contact items: parse reads JSON into it and toJson writes it
 * back, both through JsonUtils.getGson().
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.JsonUtils;

import java.util.ArrayList;

public class ItemList
{
  private ArrayList<Contact> items;

  public static ItemList parse(String json)
  {
    return JsonUtils.getGson().fromJson(json, ItemList.class);
  }

  public final ArrayList<Contact> getItems()
  {
    return this.items;
  }

  public final void setItems(ArrayList<Contact> items)
  {
    this.items = items;
  }

  public final String toJson()
  {
    return JsonUtils.getGson().toJson(this, ItemList.class);
  }
}

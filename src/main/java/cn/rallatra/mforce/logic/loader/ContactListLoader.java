/*
 * Contact loader whose query is Contact.listChildren for the current user, with type arrays {6}
 * and {5} and the configured projection; the rest of its behaviour comes from ContactBaseLoader.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.store.Contact;

import java.util.List;

/**
 * 联系人加载器
 */
public final class ContactListLoader extends ContactBaseLoader
{

  public ContactListLoader(Context context, int uris, int showFlags,
      String[] normal, String launchAction, String excludedIds)
  {
    super(context, uris, showFlags, normal, true, launchAction, excludedIds);
  }

  @Override
  protected final List<Contact> queryItems()
  {
    return Contact.listChildren(this.getContext(), this.getUserId(), new int[] {
      6 }, this.getProjection(), new int[] { 5 });
  }
}

/*
 * Lists contacts for a school, class and keyword through Contact.listByOrgAndSearch and blanks the
 * name and mobile of type-13 contacts when the current role type is 13. When filterExisting is on,
 * it also removes the contact returned by Contact.findManager for the current user. setFilter and
 * setKeyword supply the query values and must be called before a load.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.BaseContactLoader;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.Iterator;
import java.util.List;

public final class SelectableItemLoader
  extends BaseContactLoader
{
  public String classId;
  private boolean filterExisting;
  /**
   * Holds the contact id found by the lookup in queryItems and is read only while filterExisting
   * is true.
   */
  private String excludedValue;
  public String keyword;
  public String schoolId;
  
  public SelectableItemLoader(Context paramContext, int paramInt, String[] paramArrayOfString, boolean paramBoolean, String paramString1, String paramString2)
  {
    super(paramContext, paramInt, paramArrayOfString, paramBoolean, paramString1, paramString2);
  }
  
  @Override
  protected final List<Contact> queryItems()
  {
    if (this.filterExisting)
    {
      // excludedValue is set again on every load and is cleared when this lookup returns null.
      Contact localContact = Contact.findManager(getContext(), this.schoolId, getUserId());
      this.excludedValue = null;
      if (localContact != null) {
        this.excludedValue = localContact.getContactId();
      }
    }
    List localList = Contact.listByOrgAndSearch(getContext(), this.schoolId, getUserId(), this.classId, this.keyword);
    getContext();
    getUserId();
    // Masking clears only name and mobile, so the contact id used for exclusion below still
    // matches.
    if (((UserRole.getRoleType() == 13 ? 1 : 0) != 0) && (localList != null) && (!localList.isEmpty()))
    {
      Iterator localIterator1 = localList.iterator();
      while (localIterator1.hasNext())
      {
        Contact localContact = (Contact)localIterator1.next();
        if (localContact.getType() == 13)
        {
          localContact.setName(null);
          localContact.setMobile(null);
        }
      }
    }
    // Drop the first contact whose id matches the excluded one
    if ((this.filterExisting) && (!StringUtils.isEmpty(this.excludedValue)) && (localList != null))
    {
      // The loop ends at the first match; with no match, the list is returned unchanged from
      // inside the loop.
      Iterator localIterator2 = localList.iterator();
      Contact localContact;
      do
      {
        if (!localIterator2.hasNext()) {
          return localList;
        }
        localContact = (Contact)localIterator2.next();
      } while (!StringUtils.isEqual(localContact.getContactId(), this.excludedValue));
      localList.remove(localContact);
    }
    return localList;
  }
  
  public final void setKeyword(String paramString)
  {
    this.keyword = paramString;
  }
  
  /**
   * Sets the school and class for both queries and turns exclusion on or off.
   */
  public final void setFilter(String paramString1, String paramString2, boolean paramBoolean)
  {
    this.schoolId = paramString1;
    this.classId = paramString2;
    this.filterExisting = paramBoolean;
  }
}

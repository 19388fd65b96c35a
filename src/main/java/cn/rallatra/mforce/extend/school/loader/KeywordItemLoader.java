/*
 * Lists contacts of the configured type codes for one school and the current user, keeping those
 * whose name or getQuanPin value contains keyword. schoolId, typeCodes and keyword are set through
 * setters before a load.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseContactLoader;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class KeywordItemLoader
  extends BaseContactLoader
{
  public int[] typeCodes;
  public String keyword;
  public String schoolId;
  
  public KeywordItemLoader(Context paramContext, int paramInt, String[] paramArrayOfString, String paramString1, String paramString2)
  {
    super(paramContext, paramInt, paramArrayOfString, true, paramString1, paramString2);
  }
  
  @Override
  protected final List<Contact> queryItems()
  {
    // Null when the source list is null or empty; otherwise a list that may itself be empty.
    List localList1 = null;
    // A null typeCodes defaults to {1}, and the default is stored, so later loads reuse it.
    if (this.typeCodes == null) {
      this.typeCodes = new int[] { 1 };
    }
    List localList2 = Contact.listFromTable(getContext(), this.typeCodes, this.schoolId, getUserId());
    if ((localList2 != null) && (!localList2.isEmpty()))
    {
      localList1 = new ArrayList();
      Iterator localIterator = localList2.iterator();
      while (localIterator.hasNext())
      {
        Contact localContact = (Contact)localIterator.next();
        // Matching is a case-sensitive substring test, and keyword must be set because
        // String.contains throws NullPointerException on null.
        if (localContact.getName().contains(this.keyword)) {
          localList1.add(localContact);
        } else if (localContact.getQuanPin().contains(this.keyword)) {
          localList1.add(localContact);
        }
      }
    }
    return localList1;
  }
  
  public final void setSchoolId(String schoolId)
  {
    this.schoolId = schoolId;
  }
  
  public final void setTypeCodes(int[] typeCodes)
  {
    this.typeCodes = typeCodes;
  }
  
  public final void setKeyword(String keyword)
  {
    this.keyword = keyword;
  }
}

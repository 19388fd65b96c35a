/*
 * Lists contacts by school, grade and two keywords through Contact.listVcardMembers instead of the
 * parent's query. When the current role type is 13, it blanks the name and mobile of every type-13
 * contact in the result.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.Iterator;

public final class FilteredItemQueryLoader
  extends ItemQueryLoader
{
  private String keyword2;
  private Context appContext;
  
  public FilteredItemQueryLoader(Context context, String schoolId, String gradeId, String keyword, String keyword2)
  {
    super(context, schoolId, gradeId, keyword);
    this.keyword2 = keyword2;
    this.appContext = context;
  }
  
  @Override
  protected final ArrayList<Contact> queryContacts()
  {
    ArrayList localArrayList = Contact.listVcardMembers(this.appContext, getSchoolId(), getGradeId(), getKeyword(), this.keyword2);
    getContext();
    getGradeId();
    // The masking runs only on a non-empty list and edits the returned Contact objects in place; a
    // null list is returned unchanged.
    if (((UserRole.getRoleType() == 13 ? 1 : 0) != 0) && (localArrayList != null) && (!localArrayList.isEmpty()))
    {
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        Contact localContact = (Contact)localIterator.next();
        if (localContact.getType() == 13)
        {
          localContact.setName(null);
          localContact.setMobile(null);
        }
      }
    }
    return localArrayList;
  }
}

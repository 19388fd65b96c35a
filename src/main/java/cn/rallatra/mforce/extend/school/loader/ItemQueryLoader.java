/*
 * Replaces the parent's contact query with Contact.listWithoutVcard over the school, grade and
 * keyword read back through the inherited getters; the constructor passes null as the parent's
 * fifth argument.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;

public class ItemQueryLoader
  extends ContactsByGradeLoader
{
  private Context appContext;
  
  public ItemQueryLoader(Context context, String schoolId, String gradeId, String keyword)
  {
    super(context, schoolId, gradeId, keyword, null);
    this.appContext = context;
  }
  
  @Override
  protected ArrayList<Contact> queryContacts()
  {
    return Contact.listWithoutVcard(this.appContext, getSchoolId(), getGradeId(), getKeyword());
  }
}

package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;

/**
 * Lists contacts of a school and grade matching a keyword, taken from listWithoutVcard. Subclasses
 * change the source through queryContacts.
 */
public class ItemQueryLoader
  extends ContactsByGradeLoader
{
  private Context appContext;
  
  public ItemQueryLoader(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    // The fifth constructor argument is always null here.
    super(paramContext, paramString1, paramString2, paramString3, null);
    this.appContext = paramContext;
  }
  
  @Override
  protected ArrayList<Contact> queryContacts()
  {
    return Contact.listWithoutVcard(this.appContext, getSchoolId(), getGradeId(), getKeyword());
  }
}

/*
 * Reshapes the category list from ContactListLoader into parent-then-children order. One pass
 * collects the top-level entries, whose parent id is empty or "0". Then, for each of them in
 * source order, a full scan of the source list gathers the entries whose parent id equals its
 * cgId. Entries whose parent is not a top-level entry are left out.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.CategoryEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GroupedContactLoader
  extends ContactListLoader
{
  public GroupedContactLoader(Context context, String classId, String schoolId)
  {
    super(context, classId, schoolId);
  }
  
  // Orders entries as each top-level entry followed by its direct children; top-level entries without children are left out
  @Override
  protected final ArrayList<CategoryEntry> queryContacts(Context context, String classId, String schoolId)
  {
    ArrayList localArrayList = super.queryContacts(context, classId, schoolId);
    // Null is returned for a null or empty source list and when no top-level entry exists.
    ArrayList localArrayList1 = null;
    if ((localArrayList != null) && (!localArrayList.isEmpty()))
    {
      localArrayList1 = new ArrayList();
      List localList = new ArrayList();
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        CategoryEntry localCategoryEntry = (CategoryEntry)localIterator.next();
        String str = localCategoryEntry.getParentId();
        if ((StringUtils.isEmpty(str)) || ("0".equals(str))) {
          localList.add(localCategoryEntry);
        }
      }
      if (localList.isEmpty()) {
        localArrayList1 = null;
      } else {
        for (localIterator = localList.iterator(); localIterator.hasNext();)
        {
          CategoryEntry localCategoryEntry = (CategoryEntry)localIterator.next();
          List localList1 = new ArrayList();
          Iterator localIterator1 = localArrayList.iterator();
          while (localIterator1.hasNext())
          {
            CategoryEntry localCategoryEntry1 = (CategoryEntry)localIterator1.next();
            // Example: R(id 1, parent 0), A(parent 1), B(parent 9), S(id 2, parent empty) yields
            // [R, A]; S has no children and B's parent is not top-level.
            if (StringUtils.isEqual(localCategoryEntry1.getParentId(), localCategoryEntry.getCgId())) {
              localList1.add(localCategoryEntry1);
            }
          }
          if (!localList1.isEmpty())
          {
            localArrayList1.add(localCategoryEntry);
            localArrayList1.addAll(localList1);
          }
        }
      }
    }
    return localArrayList1;
  }
}

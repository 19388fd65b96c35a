/*
 * Static helpers that shape contact lists from a showFlags bit mask. getContactTypes and the
 * hasFlag tests turn bits into contact type codes, addEntryItems appends fixed entry rows, and
 * removeSelf, fillExtras and appendContactInfo edit an already queried list in place.
 * appendContactInfo also reports own, sub and superior id lists to a ContactListCallback, built
 * from ContactQuery2 relations. No state is kept between calls.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.util.SparseIntArray;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class ContactListHelper
{

  /**
   * Returns the related id of each query whose user id equals an entry of ids; one query adds its
   * related id once per matching entry, so duplicates in ids give duplicates here.
   */
  private static ArrayList<String> collectMatchedIds(
      List<ContactQuery2> queries, ArrayList<String> ids)
  {
    ArrayList<String> containsIds = new ArrayList<String>();
    for (ContactQuery2 q : queries) {
      String queryUserId = q.getUserId();
      Iterator iterator = ids.iterator();
      while (iterator.hasNext()) {
        String headId = (String) iterator.next();
        if (StringUtils.isEqual(queryUserId, headId))
          containsIds.add(q.getRelatedId());
      }
    }
    return containsIds;
  }

  /**
   * True only below -10000; for example -10002, one of the type values addEntryItems gives its
   * entry rows, passes, while -10000 does not.
   */
  public static boolean isSpecialId(int personId)
  {
    return (personId < -10000);
  }

  /**
   * Creates the list when items is null, so callers must keep the returned list rather than the
   * argument. addEntryItems passes a drawable resource id as the priority.
   */
  static List<Contact> addItem(List<Contact> items, String name, int type,
      int priority)
  {
    PriorityItem pi = new PriorityItem();
    pi.setName(name);
    pi.setType(type);
    pi.setPriority(priority);
    if (items == null) {
      items = new ArrayList<Contact>();
    }
    items.add(pi);
    return items;
  }

  /**
   * Each hasFlag method tests exactly one bit of showFlags and ignores the others.
   */
  public static boolean hasFlagShowCheck(int showFlags)
  {
    return ((0x20000 & showFlags) != 0);
  }

  public static boolean hasFlagShowDepartment(int showFlags)
  {
    return ((0x20 & showFlags) != 0);
  }

  public static boolean hasFlagShowGroup(int showFlags)
  {
    return ((0x100 & showFlags) != 0);
  }

  public static boolean hasFlagShowOrg(int showFlags)
  {
    return ((2 & showFlags) != 0);
  }

  static boolean hasFlagShowRoles(int showFlags)
  {
    return ((0x400 & showFlags) != 0);
  }

  static boolean hasFlagIncludeSelf(int showFlags)
  {
    return ((1 & showFlags) != 0);
  }

  public static boolean hasFlagShowClasses(int showFlags)
  {
    return ((0x200 & showFlags) != 0);
  }

  static boolean hasFlagShowOrgEntry(int showFlags)
  {
    return ((0x2000 & showFlags) != 0);
  }

  static boolean hasFlagShowInterimGroup(int showFlags)
  {
    return ((0x4000 & showFlags) != 0);
  }

  static boolean hasFlagShowSchoolClass(int showFlags)
  {
    return ((0x8000 & showFlags) != 0);
  }

  static boolean hasFlagShowSchoolTeacher(int showFlags)
  {
    return ((0x40000 & showFlags) != 0);
  }

  static boolean hasFlagShowSelectAll(int showFlags)
  {
    return ((0x80000 & showFlags) != 0);
  }

  /**
   * Acts only when bits 1 and 0x80 are both set and the list is non-empty; it removes the first
   * contact whose id equals userId and returns at once, so at most one entry goes.
   */
  static void removeSelf(int showFlags, List results, String userId)
  {
    if (hasFlagIncludeSelf(showFlags) && ((showFlags & 0x80) != 0)
        && (results != null) && (!results.isEmpty())) {
      Iterator iterator = results.iterator();
      while (iterator.hasNext()) {
        Contact contact = (Contact) iterator.next();
        if (StringUtils.isEqual(userId, contact.getContactId())) {
          results.remove(contact);
          return;
        }
      }
    }
  }

  /**
   * With the roles bit 0x400 set, the relation of each type 13 contact is replaced by the org name
   * mapped from that relation id.
   */
  static void fillExtras(Context context, int showFlags, List results,
      String userId)
  {
    if (hasFlagShowRoles(showFlags) && (results != null)
        && (!results.isEmpty())) {
      // First pass: collect the relation ids of type 13 contacts, skipping null ones.
      ArrayList<String> extraIds = null;
      for (Contact contact : (List<Contact>) results) {
        if (contact.getType() == 13) {
          String extraId = contact.getRelation();
          if (extraId != null) {
            if (extraIds == null) {
              extraIds = new ArrayList<String>();
            }
            extraIds.add(extraId);
          }
        }
      }

      if ((extraIds != null) && (!extraIds.isEmpty())) {
        HashMap<String, String> extras = new HashMap<String, String>();
        int size = extraIds.size();
        ArrayList<String> batch = new ArrayList<String>();
        int count = 0;
        for (String extraId : extraIds) {
          batch.add(extraId);
          count++;
          // 每 300 个分批查询
          if ((count % 300 != 0) && (count != size)) {
            continue;
          }
          HashMap<String, String> batchExtras = Contact.mapIdToOrgName(context,
              batch.toArray(new String[batch.size()]), userId);
          batch.clear();
          if ((batchExtras != null) && (!batchExtras.isEmpty())) {
            extras.putAll(batchExtras);
            batchExtras.clear();
          }
        }

        // Second pass: a relation with no mapped name, like a null relation, ends up null.
        for (Contact contact : (List<Contact>) results) {
          if (contact.getType() == 13) {
            String extraId = contact.getRelation();
            contact.setRelation(extraId != null ? extras.get(extraId) : null);
          }
        }
      }
    }
  }

  /**
   * ids holds only the self id. The sub (related) and superior (owner) ids are set only when
   * queries exist, while the own (self) ids are always set.
   */
  static void appendContactInfo(Context context, List<Contact> results,
      int showFlags, String userId, ContactListCallback callback)
  {
    String contactInfoId = ContactInfo2.getSelfId(context, userId);
    ArrayList<String> ids = new ArrayList<String>();
    ids.add(contactInfoId);

    ArrayList<ContactQuery2> contactQueries = ContactQuery2.list(context, userId);
    if ((contactQueries != null) && (!contactQueries.isEmpty())) {
      // Sub ids are the related ids of queries whose user id is the self id; superior ids are the
      // user ids of queries whose related id is the self id.
      ArrayList<String> matchedIds = collectMatchedIds(contactQueries, ids);
      ArrayList<String> matchedPersonIds = collectMatchedKeys(contactQueries,
          ids);
      callback.setSubOrgIds(matchedIds);
      callback.setSuperiorOrgIds(matchedPersonIds);
    }

    callback.setOwnOrgIds(ids);

    // With bit 0x40 set, a type 2 contact is kept only when its id is the related id of a query
    // owned by userId; with no such query every type 2 contact is dropped.
    if (((showFlags & 0x40) != 0)) {
      ArrayList<String> studentIds = null;
      if ((contactQueries != null) && (!contactQueries.isEmpty())) {
        for (ContactQuery2 cq : contactQueries) {
          if (StringUtils.isEqual(cq.getUserId(), userId)) {
            if (studentIds == null) {
              studentIds = new ArrayList<String>();
            }
            studentIds.add(cq.getRelatedId());
          }
        }
      }

      if ((results != null) && (!results.isEmpty())) {
        // An explicit iterator is used so entries can be removed during the walk.
        Iterator<Contact> iterator = results.iterator();
        while (iterator.hasNext()) {
          Contact contact = iterator.next();
          String uId = contact.getContactId();
          if ((contact.getType() == 2)
              && ((studentIds == null) || (!studentIds.contains(uId))))
            iterator.remove();
        }
      }
      if (studentIds != null) {
        studentIds.clear();
      }
    }

    // The list returned by ContactQuery2.list is emptied once both uses above are done.
    if (contactQueries != null)
      contactQueries.clear();
  }

  /**
   * Mirror of collectMatchedIds: returns the user id of each query whose related id equals an
   * entry of ids.
   */
  private static ArrayList<String> collectMatchedKeys(
      List<ContactQuery2> queries, ArrayList<String> ids)
  {
    ArrayList<String> containKeys = new ArrayList<String>();
    for (ContactQuery2 q : queries) {
      String para = q.getRelatedId();
      Iterator iterator = ids.iterator();
      while (iterator.hasNext()) {
        String id = (String) iterator.next();
        if (StringUtils.isEqual(para, id))
          containKeys.add(q.getUserId());
      }
    }
    return containKeys;
  }

  /**
   * Appends entry rows for the org entry, interim group, school class, school teacher and
   * select-all bits, in that order; with none of them set the list comes back untouched.
   */
  static List addEntryItems(Context context, int showFlags, List results,
      String userId)
  {
    if (hasFlagShowOrgEntry(showFlags) || hasFlagShowInterimGroup(showFlags)
        || hasFlagShowSchoolClass(showFlags)
        || hasFlagShowSchoolClass(showFlags)
        || hasFlagShowSchoolTeacher(showFlags)
        || hasFlagShowSelectAll(showFlags)) {
      // One type code per set bit goes into five slots, one for each bit tested, trimmed to count
      // before Contact.countsByType is asked for counts.
      int[] types = new int[5];
      int count = 0;
      if (hasFlagShowOrgEntry(showFlags)) {
        types[count] = 2;
        count++;
      }
      if (hasFlagShowInterimGroup(showFlags)) {
        types[count] = 7;
        count++;
      }
      if (hasFlagShowSchoolClass(showFlags)) {
        types[count] = 11;
        count++;
      }
      if (hasFlagShowSchoolTeacher(showFlags)) {
        types[count] = 11;
        count++;
      }
      if (hasFlagShowSelectAll(showFlags)) {
        types[count] = 11;
        count++;
      }
      int[] queryTypes = new int[count];
      System.arraycopy(types, 0, queryTypes, 0, count);
      SparseIntArray typeCounts = Contact.countsByType(context, queryTypes,
          userId);

      // The org, teacher and select-all rows are added whenever their bit is set, without any
      // count check.
      if (hasFlagShowOrgEntry(showFlags)) {
        results = addItem(results,
            context.getString(R.string.contact_list_item_org), -10002,
            R.drawable.ic_group);
      }
      // The interim group and school class rows need a count above zero, and a null counts result
      // suppresses both.
      if (hasFlagShowInterimGroup(showFlags)) {
        Integer groupCount;
        if (typeCounts != null) {
          groupCount = typeCounts.get(7, 0);
        }
        else {
          groupCount = null;
        }
        if ((groupCount != null) && (groupCount.intValue() > 0)) {
          results = addItem(results,
              context.getString(R.string.contact_list_item_interim_group),
              -10003, R.drawable.ic_igroup);
        }
      }
      if (hasFlagShowSchoolClass(showFlags)) {
        Integer classCount;
        if (typeCounts != null) {
          classCount = typeCounts.get(11, 0);
        }
        else {
          classCount = null;
        }
        if ((classCount != null) && (classCount.intValue() > 0)) {
          results = addItem(results,
              context.getString(R.string.contact_list_item_school_class),
              -10004, R.drawable.ic_school_class);
        }
      }
      if (hasFlagShowSchoolTeacher(showFlags)) {
        results = addItem(results,
            context.getString(R.string.contact_list_item_school_teacher),
            -10005, R.drawable.ic_group);
      }
      if (hasFlagShowSelectAll(showFlags)) {
        results = addItem(results, context.getString(R.string.select_all),
            -10006, R.drawable.ic_group);
      }
      if (typeCounts != null) {
        typeCounts.clear();
      }
    }
    return results;
  }

  /**
   * Maps each set bit to a type code in a fixed order, trimmed to the number of set bits. Example:
   * showFlags 0x103 sets bits 1, 2 and 0x100, giving {1, 2, 7}.
   */
  public static int[] getContactTypes(int showFlags)
  {
    // Twelve slots match the twelve bits tested below, so count never passes the array end.
    int[] types = new int[12];
    int count = 0;
    if (hasFlagIncludeSelf(showFlags)) {
      types[count] = 1;
      count++;
    }
    if (hasFlagShowOrg(showFlags)) {
      types[count] = 2;
      count++;
    }
    if ((showFlags & 4) != 0) {
      types[count] = 3;
      count++;
    }
    if ((showFlags & 8) != 0) {
      types[count] = 4;
      count++;
    }
    if (hasFlagShowGroup(showFlags)) {
      types[count] = 7;
      count++;
    }
    if ((showFlags & 0x10) != 0) {
      types[count] = 5;
      count++;
    }
    if (hasFlagShowDepartment(showFlags)) {
      types[count] = 6;
      count++;
    }
    if (hasFlagShowClasses(showFlags)) {
      types[count] = 11;
      count++;
    }
    if (hasFlagShowRoles(showFlags)) {
      types[count] = 13;
      count++;
    }
    if ((showFlags & 0x800) != 0) {
      types[count] = 12;
      count++;
    }
    if ((showFlags & 0x10000) != 0) {
      types[count] = 0;
      count++;
    }
    if (hasFlagShowCheck(showFlags)) {
      types[count] = 11;
      count++;
    }
    int[] result = new int[count];
    System.arraycopy(types, 0, result, 0, count);
    return result;
  }
}

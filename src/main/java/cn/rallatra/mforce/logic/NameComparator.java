/*
 * Orders Contact objects by their getQuanPin string, treating null as empty so those contacts sort
 * first; non-Contact arguments fail the cast with ClassCastException.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.store.Contact;

import java.util.Comparator;

final class NameComparator
  implements Comparator
{
  private NameComparator()
  {
  }

  NameComparator(byte unused)
  {
    this();
  }

  @Override
  public final int compare(Object first, Object second)
  {
    String firstName = ((Contact)first).getQuanPin();
    if (firstName == null)
      firstName = "";
    String secondName = ((Contact)second).getQuanPin();
    if (secondName == null)
      secondName = "";
    return firstName.compareTo(secondName);
  }
}

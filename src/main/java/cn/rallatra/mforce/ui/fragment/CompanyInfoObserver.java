/*
 * Calls refreshInfo on the owning CompanyInfoFragment whenever company data changes, but only
 * while that fragment is attached.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class CompanyInfoObserver extends ContentObserver
{
  final CompanyInfoFragment owner;

  public CompanyInfoObserver(CompanyInfoFragment owner, Handler handler)
  {
    super(handler);
    this.owner = owner;
  }

  @Override
  public final void onChange(boolean selfChange)
  {
    if (this.owner.isAdded())
      this.owner.refreshInfo();
  }
}

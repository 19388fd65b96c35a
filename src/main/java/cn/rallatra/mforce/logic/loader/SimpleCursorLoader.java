/*
 * CursorLoader subclass that adds only a context-only constructor.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.support.v4.content.CursorLoader;

public class SimpleCursorLoader extends CursorLoader
{

  public SimpleCursorLoader(Context context)
  {
    super(context);
  }
}

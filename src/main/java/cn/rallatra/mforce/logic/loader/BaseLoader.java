/*
 * Generic AsyncTaskLoader base for this package's loaders; it only passes the context through.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class BaseLoader<D> extends AsyncTaskLoader<D>
{

  public BaseLoader(Context context)
  {
    super(context);
  }

}

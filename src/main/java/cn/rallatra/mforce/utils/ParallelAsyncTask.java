/*
 * Base for AsyncTasks whose executeParallel runs them through AsyncTaskCompat on the thread-pool
 * executor, so several tasks can run at the same time.
 */
package cn.rallatra.mforce.utils;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{

    public ParallelAsyncTask()
    {
    }

    public final AsyncTask<Params, Progress, Result> executeParallel(Params... aobj)
    {
        return AsyncTaskCompat.executeParallel(this, aobj);
    }
}

package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.net.http.HttpCallback;
import cn.rallatra.android.framework.net.http.HttpConnector;
import cn.rallatra.android.framework.net.http.HttpRequestSpec;
import cn.rallatra.mforce.logic.transport.HttpTransport;
import cn.rallatra.mforce.logic.transport.exec.DownloadExecutor;
import cn.rallatra.request.core.Request;
import cn.rallatra.request.core.Response;

/**
 * Downloads a cover image for type 259 through DownloadExecutor instead of the default send path.
 */
final class UpdateCoverTask extends HttpTransport
{
  private UpdateCoverTask()
  {
  }

  UpdateCoverTask(byte unused)
  {
    this();
  }

  @Override
  protected final Response sendRequest(int type, Request request, HttpRequestSpec spec, HttpCallback callback)
  {
    return DownloadExecutor.execute(HttpConnector.obtain(), spec, callback, true);
  }

  @Override
  protected final int getFlags(int type, Request request)
  {
    int flags;
    switch (type)
    {
    case 259:
      // Cover downloads use flag 1, the same value DownloadTask uses for type 257.
      flags = 1;
      break;
    default:
      flags = super.getFlags(type, request);
      break;
    }
    return flags;
  }
}

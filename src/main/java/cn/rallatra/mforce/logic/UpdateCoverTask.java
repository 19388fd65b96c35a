/*
 * HTTP transport for cover image downloads: every request is sent through DownloadExecutor on a
 * connector from HttpConnector.obtain(), replacing the parent's sending, and requests of type 259
 * use flags 1.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.net.http.HttpCallback;
import cn.rallatra.android.framework.net.http.HttpConnector;
import cn.rallatra.android.framework.net.http.HttpRequestSpec;
import cn.rallatra.mforce.logic.transport.HttpTransport;
import cn.rallatra.mforce.logic.transport.exec.DownloadExecutor;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.core.request.Response;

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
  protected final Response sendRequest(int type, ResponseHeader request, HttpRequestSpec spec, HttpCallback callback)
  {
    // Returns what DownloadExecutor reports; type and request are not consulted here.
    return DownloadExecutor.execute(HttpConnector.obtain(), spec, callback, true);
  }

  @Override
  protected final int getFlags(int type, ResponseHeader request)
  {
    int flags;
    switch (type)
    {
    case 259:
      flags = 1;
      break;
    default:
      flags = super.getFlags(type, request);
      break;
    }
    return flags;
  }
}

/*
 * Request task used by SchoolSubscriber. It builds each Response from the raw data and context
 * through ResponseFactory, and maps request codes to action indexes.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.extend.school.api.AppListRequest;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

final class SubscribeTask extends AppListRequest {

    @Override
    protected Response parseResponse(
            int requestCode, ResponseHeader header, ResponseData data, ResponseContext context) {
        return ResponseFactory.create(data, context);
    }

    @Override
    protected int getActionIndex(int requestCode, ResponseHeader header) {
        // Request code 2304 maps to index 1 and 2306 to index 2. Any other code falls through to
        // the AppListRequest mapping.
        switch (requestCode) {
            case 2304:
                return 1;
            case 2306:
                return 2;
            default:
                return super.getActionIndex(requestCode, header);
        }
    }
}

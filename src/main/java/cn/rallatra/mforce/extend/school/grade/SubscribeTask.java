package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.http.response.ResponseContext;
import cn.rallatra.android.framework.http.response.ResponseData;
import cn.rallatra.mforce.extend.school.api.AppListRequest;
import cn.rallatra.mforce.logic.transport.parser.ResponseFactory;

final class SubscribeTask extends AppListRequest {

    /**
     * Every reply is parsed by ResponseFactory, whatever the request code.
     */
    @Override
    protected Response createResponse(
            int requestCode, ResponseHeader header, ResponseData data, ResponseContext context) {
        return ResponseFactory.create(data, context);
    }

    /**
     * Code 2304 maps to type 1 and 2306 to type 2. Any other code is resolved by the base class.
     */
    @Override
    protected int resolveType(int requestCode, ResponseHeader header) {
        switch (requestCode) {
            case 2304:
                return 1;
            case 2306:
                return 2;
            default:
                return super.resolveType(requestCode, header);
        }
    }
}

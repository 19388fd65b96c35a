/*
 * SchoolContactManager submits its requests through this dispatcher. The dispatcher turns action
 * codes 1280 through 1286 into indexes 0 to 6 and builds every response through ResponseFactory
 * from the raw data and context.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.api.OrgRequest;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

final class SchoolContactDispatcher extends OrgRequest {

	private SchoolContactDispatcher() {
	}

	SchoolContactDispatcher(byte marker) {
		this();
	}

	@Override
	protected final Response parseResponse(int action, ResponseHeader header,
			ResponseData data, ResponseContext context) {
		// Parsing ignores the action and header, so all actions share the same factory path.
		return ResponseFactory.create(data, context);
	}

	@Override
	protected final int getActionIndex(int action, ResponseHeader header) {
		int index;
		switch (action) {
			case 1280:
				index = 0;
				break;
			case 1281:
				index = 1;
				break;
			case 1282:
				index = 2;
				break;
			case 1283:
				index = 3;
				break;
			case 1284:
				index = 4;
				break;
			case 1285:
				index = 5;
				break;
			case 1286:
				index = 6;
				break;
			default:
				// Codes outside 1280 to 1286, for example 1300, fall back to the superclass
				// mapping.
				index = super.getActionIndex(action, header);
		}

		return index;
	}
}

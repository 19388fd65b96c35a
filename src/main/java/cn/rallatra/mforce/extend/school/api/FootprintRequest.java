/*
 * Maps eight GET actions to footprint and organization-activity URLs and decodes each of them as
 * ContactActiveResp. getUrl reads a FootprintParams from the header and fills one to three path
 * segments from its from, company and target ids. A null params object yields an empty URL. Codes
 * outside 1 to 8 get the template's verb and URL, but getResponseContext throws for them.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.extend.school.report.ContactActiveResp;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

public class FootprintRequest extends HttpRequestTemplate {

	@Override
	protected final String getMethod(int action, ResponseHeader header) {
		String result = null;
		switch (action) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			result = "GET";
			break;
		default:
			result = super.getMethod(action, header);
			break;
		}
		return result;
	}

	@Override
	protected final String getUrl(int action, ResponseHeader header) {
		String result = null;
		FootprintParams params = (FootprintParams) header.getParams();
		// Null params return an empty string before any action is checked, so even default codes
		// skip the template's URL in that case.
		if (params == null) {
			return "";
		}
		switch (action) {
		// Company id comes first, then target id, e.g. company c1 and target u9 give
		// /rest/org/active/c1/u9.json.
		case 1:
			result = AvatarUrls.formatUrl("/rest/org/active/%1$s/%2$s.json",
					params.getCompanyId(), params.getTargetId());
			break;
		case 2:
			result = AvatarUrls
					.formatUrl("/rest/org/active/company/%1$s.json", params.getCompanyId());
			break;
		case 3:
			result = AvatarUrls.formatUrl("/rest/org/vcard/%s.json", params.getTargetId());
			break;
		case 4:
			result = AvatarUrls.formatUrl("/rest/footprint/usage/%1$s/%2$s.json",
					params.getCompanyId(), params.getTargetId());
			break;
		// Actions 5 and 6 use the from id and the target id, not the company id.
		case 5:
			result = AvatarUrls.formatUrl("/rest/footprint/flower/%1$s/%2$s.json",
					params.getFromId(), params.getTargetId());
			break;
		case 6:
			result = AvatarUrls.formatUrl("/rest/footprint/single/flower/%1$s/%2$s.json",
					params.getFromId(), params.getTargetId());
			break;
		// Actions 7 and 8 take three segments, in from, company, target order.
		case 7:
			result = AvatarUrls.formatUrl("/rest/footprint/single/encourage/%1$s/%2$s/%3$s.json",
					params.getFromId(), params.getCompanyId(), params.getTargetId());
			break;
		case 8:
			result = AvatarUrls.formatUrl("/rest/footprint/encourage/%1$s/%2$s/%3$s.json",
					params.getFromId(), params.getCompanyId(), params.getTargetId());
			break;
		default:
			result = super.getUrl(action, header);
			break;
		}
		return result;
	}

	@Override
	protected final ResponseContext getResponseContext(int action, ResponseHeader header) {
		switch (action) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return new ClassResponseContext(ContactActiveResp.class);
		// Codes outside 1 to 8 throw IllegalArgumentException instead of falling back to the
		// template.
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected final Response parseResponse(int type, ResponseHeader header, ResponseData data,
			ResponseContext context) {
		// ResponseFactory builds the ContactActiveResp from the data using the context chosen
		// above.
		return ResponseFactory.create(data, context);
	}

}

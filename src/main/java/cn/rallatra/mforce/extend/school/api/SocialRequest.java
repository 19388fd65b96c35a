/*
 * Builds GET URLs for three social lookups from a SocialParams and decodes all of them as
 * SocialResp. Action 0 uses the homepage user id, 1 uses the social id, and 2 uses the scope and
 * the social id.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.extend.school.report.SocialResp;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

public class SocialRequest extends HttpRequestTemplate {

	@Override
	protected final String getMethod(int action, ResponseHeader header) {
		String result = null;
		switch (action) {
		case 0:
		case 1:
		case 2:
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
		// There is no null check, so actions 0 to 2 need a non-null params object for their getter
		// calls.
		SocialParams params = (SocialParams) header.getParams();
		switch (action) {
		case 0:
			result = AvatarUrls.formatUrl("/rest/social/homepage/%1$s.json",
					params.getHomepageUserId());
			break;
		case 1:
			result = AvatarUrls.formatUrl("/rest/social/%1$s.json", params.getSocialId());
			break;
		case 2:
			// Scope comes before the social id: scope s and id 5 give /rest/vke/s/5.json.
			result = AvatarUrls.formatUrl("/rest/vke/%1$s/%2$s.json",
					params.getScope(), params.getSocialId());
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
		case 0:
		case 1:
		case 2:
			return new ClassResponseContext(SocialResp.class);
		default:
			// Codes outside 0 to 2 throw instead of deferring to the template.
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected final Response parseResponse(int type, ResponseHeader header, ResponseData data,
			ResponseContext context) {
		// ResponseFactory builds the result from the data and the SocialResp context.
		return ResponseFactory.create(data, context);
	}

}

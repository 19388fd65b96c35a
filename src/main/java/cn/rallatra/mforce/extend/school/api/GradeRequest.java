/*
 * Builds GET URLs for four grade lookups from a GradeParams in the header and decodes each of them
 * as ScoreReport. All three ids are read once, before the switch; each action uses only the ones
 * its path needs. A null params object gives an empty URL.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.extend.school.report.ScoreReport;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

public class GradeRequest extends HttpRequestTemplate {

	@Override
	protected final String getMethod(int action, ResponseHeader header) {
		// Every code, unknown ones included, is sent as GET without consulting the template.
		return "GET";
	}

	@Override
	protected final String getUrl(int action, ResponseHeader header) {
		String result = null;
		GradeParams params = (GradeParams) header.getParams();
		if (params == null) {
			return "";
		}
		String classId = params.getClassId();
		String gradeId = params.getGradeId();
		String termId = params.getTermId();
		switch (action) {
		case 1:
			// Grade id comes first, then class and term: grade g, class c and term t give
			// /rest/grade/g/c/t.json.
			result = AvatarUrls.formatUrl("/rest/grade/%1$s/%2$s/%3$s.json", gradeId,
					classId, termId);
			break;
		case 2:
			result = AvatarUrls.formatUrl("/rest/grade/%1$s.json", gradeId);
			break;
		case 3:
			result = AvatarUrls.formatUrl("/rest/grade/parent/%1$s/%2$s.json", gradeId,
					classId);
			break;
		case 4:
			result = AvatarUrls
					.formatUrl("/rest/grade/otherclass/%1$s.json", classId);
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
			return new ClassResponseContext(ScoreReport.class);
		default:
			// Codes outside 1 to 4 throw here, even though getUrl defers them to the template.
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected final Response parseResponse(int type, ResponseHeader header, ResponseData data,
			ResponseContext context) {
		return ResponseFactory.create(data, context);
	}

}

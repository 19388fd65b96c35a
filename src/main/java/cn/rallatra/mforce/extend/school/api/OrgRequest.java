/*
 * Serves seven organization actions, and each reads a different params interface from the header.
 * Listings 0, 1, 4 and 5 use OrgIdParams, action 6 uses DismissClassParams, and add (POST, 2) and
 * modify (PUT, 3) use OrgParams. For 2 and 3, the body wraps the member in a PimInfoHolder and
 * serializes it with the shared Gson. All seven actions decode as PimInfoResp.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.mforce.extend.school.report.PimInfoHolder;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class OrgRequest extends HttpRequestTemplate {

	@Override
	protected final String getMethod(int action, ResponseHeader header) {
		String result = null;
		switch (action) {
		case 0:
		case 1:
		// Action 6, which dismisses a class, is still a GET, with the class id in the path.
		case 4:
		case 5:
		case 6:
			result = "GET";
			break;
		case 2:
			result = "POST";
			break;
		case 3:
			result = "PUT";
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
		switch (action) {
		// Each case casts header.getParams() itself, so the params type must match the action;
		// this case needs an OrgIdParams.
		case 0:
			result = AvatarUrls.formatUrl("/rest/org/listStudentPositions/%1$s.json",
					((OrgIdParams) header.getParams()).getOrgId());
			break;
		case 1:
			result = AvatarUrls.formatUrl("/rest/org/listParentsRelation/%1$s.json",
					((OrgIdParams) header.getParams()).getOrgId());
			break;
		case 2:
			result = AvatarUrls.buildUrl("/rest/org/add.json");
			break;
		case 3:
			result = AvatarUrls.buildUrl("/rest/org/modify.json");
			break;
		case 4:
			result = AvatarUrls.formatUrl("/rest/org/listCourse/%1$s.json",
					((OrgIdParams) header.getParams()).getOrgId());
			break;
		case 5:
			result = AvatarUrls.formatUrl("/rest/org/listOrgPositions/%1$s.json",
					((OrgIdParams) header.getParams()).getOrgId());
			break;
		case 6:
			result = AvatarUrls.formatUrl("/rest/org/dismissClass/%1$s.json",
					((DismissClassParams) header.getParams()).getClassId());
			break;
		default:
			result = super.getUrl(action, header);
			break;
		}
		return result;
	}

	@Override
	protected final HttpEntity getEntity(int action, ResponseHeader header) {
		HttpEntity result = null;
		switch (action) {
		case 2:
		case 3:
			// There is no null check here, so add and modify need an OrgParams in the header.
			OrgParams params = (OrgParams) header.getParams();
			try {
				// The member is nested in a PimInfoHolder, so the JSON takes the holder's shape
				// with the member inside it, not the bare member.
				PimInfoHolder holder = new PimInfoHolder();
				holder.setPimInfo(params.getMember());
				String json = JsonUtils.getGson().toJson(holder);
				result = new StringEntity(json, "UTF-8");
				((StringEntity) result)
						.setContentType("application/json; charset=utf-8");
			} catch (UnsupportedEncodingException e) {
				// An encoding failure leaves result null; there is no fallback to the template's
				// entity here.
				e.printStackTrace();
			}
			break;
		default:
			result = super.getEntity(action, header);
			break;
		}
		return result;
	}

	@Override
	protected final ResponseContext getResponseContext(int action, ResponseHeader header) {
		Class<?> targetClass = null;
		switch (action) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			targetClass = PimInfoResp.class;
			break;
		// Other codes produce a context with a null class.
		default:
			break;
		}
		return new ClassResponseContext(targetClass);
	}

}

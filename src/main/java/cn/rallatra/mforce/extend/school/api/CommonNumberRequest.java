/*
 * Builds the HTTP verb, URL, JSON body and response type for five common-number actions: codes 0
 * to 2 are GET and 3 to 4 are POST. Each method reads a CommonNumberParams from the header. For
 * the two POST actions, getEntity serializes its AppCatalog body to JSON. Actions 0 to 4 decode
 * into AppCatalog, and parseResponse hands the data to ResponseFactory.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.extend.school.report.AppCatalog;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class CommonNumberRequest extends HttpRequestTemplate {

	@Override
	protected final String getMethod(int action, ResponseHeader header) {
		String result = null;
		switch (action) {
		case 0:
		case 1:
		case 2:
			result = "GET";
			break;
		case 3:
		case 4:
			result = "POST";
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
		// The cast happens before the switch, so params of another type throw ClassCastException
		// here even for codes that fall to the template default.
		CommonNumberParams params = (CommonNumberParams) header.getParams();
		switch (action) {
		case 0:
            // %3$d needs the page number as an int, e.g. type t, owner o and page 2 give
            // /rest/commonnumber/t/o/2.json.
            result = AvatarUrls.formatUrl("/rest/commonnumber/%1$s/%2$s/%3$d.json", params.getType(), params.getOwnerId(), params.getPageNo());
			break;
		case 1:
			result = AvatarUrls.formatUrl("/rest/commonnumber/query/type/%1$s.json", params.getType());
			break;
		case 2:
			//关键字查询
			result = AvatarUrls
					.formatUrl("/rest/commonnumber/search/type/%1$s/%2$s/%3$s/%4$d.json", params.getType(), params.getOwnerId(), params.getKeyword(), params.getPageNo());
			break;
		case 3:
            // This search goes out as POST, so it carries the AppCatalog body from getEntity as
            // well as the path values.
            result = AvatarUrls.formatUrl("/rest/commonnumber/search/%1$s/%2$s/%3$d.json", params.getType(), params.getOwnerId(), params.getPageNo());
			break;
		case 4:
			// Action 4 has a fixed path; the data for the relation travels only in the JSON body.
			result = AvatarUrls.buildUrl("/rest/commonnumber/relation/add.json");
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
		case 3:
		case 4:
			CommonNumberParams params = (CommonNumberParams) header.getParams();
			// Null params fall back to the template's entity instead of building a body.
			if (params == null) {
				return super.getEntity(action, header);
			}
			// getBody must be non-null for actions 3 and 4, or toJsonString cannot be called on
			// it.
			String json = params.getBody().toJsonString();
			try {
				result = new StringEntity(json, "UTF-8");
				((StringEntity) result)
						.setContentType("application/json; charset=utf-8");
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure the request falls back to the template's entity rather
				// than leaving the body null.
				e.printStackTrace();
				result = super.getEntity(action, header);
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
			targetClass = AppCatalog.class;
			break;
		// Unknown actions produce a context with a null target class.
		default:
			break;
		}
		return new ClassResponseContext(targetClass);
	}
	
	@Override
	protected final Response parseResponse(int type, ResponseHeader header, ResponseData data,
			ResponseContext context) {
		// Parsing goes straight to ResponseFactory with the context chosen above; type and header
		// are not used.
		return ResponseFactory.create(data, context);
	}

}

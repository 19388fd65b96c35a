/*
 * Routes three mailbox-manager actions: 0 lists managers via GET, and 1 and 2 add or delete them
 * via POST. The mailbox id from MailboxManagerParams fills each URL. For the POST actions, the
 * params' ManagerListResp body is serialized to UTF-8 JSON. All three actions decode into
 * ManagerListResp.
 */
package cn.rallatra.mforce.extend.school.api;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.extend.school.report.ManagerListResp;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 *  获取信箱管理员列表
 *  增加信箱管理员
 *  删除信箱管理员
 * 
 */
public class MailboxManagerRequest extends HttpRequestTemplate {

	@Override
	protected final String getMethod(int action, ResponseHeader header) {
		String result = null;
		switch (action) {
		case 0:
			result = "GET";
			break;
		case 1:
		case 2:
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
		// The cast happens before the switch, and the getMailboxId calls for actions 0 to 2 assume
		// params is non-null.
		MailboxManagerParams params = (MailboxManagerParams) header.getParams();
		switch (action) {
		case 0:
			result = AvatarUrls.formatUrl("/rest/principal/mailbox/list_managers/%1$s.json", params.getMailboxId());
			break;
		case 1:
			result = AvatarUrls.formatUrl("/rest/principal/mailbox/add_manager/%1$s.json", params.getMailboxId());
			break;
		case 2:
			result = AvatarUrls.formatUrl("/rest/principal/mailbox/del_manager/%1$s.json", params.getMailboxId());
			// Add and delete share the same URL shape and differ only in the path; which managers
			// are affected comes from the POST body.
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
		case 1:
		case 2:
			MailboxManagerParams params = (MailboxManagerParams) header.getParams();
			// Null params make the POST go out with the template's entity.
			if (params == null) {
				return super.getEntity(action, header);
			}
			// The same ManagerListResp type serves as both the request body and the expected
			// response.
			String json = params.getBody().toJsonString();
			try {
				result = new StringEntity(json, "UTF-8");
				((StringEntity) result)
						.setContentType("application/json; charset=utf-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the template's entity is used instead of leaving the body
				// null.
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
			targetClass = ManagerListResp.class;
			break;
		// Any other code yields a ClassResponseContext with a null class.
		default:
			break;
		}
		return new ClassResponseContext(targetClass);	
	}

	@Override
	protected final Response parseResponse(int type, ResponseHeader header, ResponseData data,
			ResponseContext context) {
		return ResponseFactory.create(data, context);
	}

}

/*
 * Sends school-contact save, update and info requests through a lazily created
 * SchoolContactDispatcher. For save and update replies, it writes the returned users, group
 * relations and metadata into the content provider in one batch. Each public request builds a
 * parameter object and wraps the caller's callback together with this manager in a
 * CallbackWrapper. It then submits a ResponseHeader that carries the action, params and callback.
 * onResponse reads those params back from the header, so for actions 1282 and 1283 they must be a
 * SchoolContactRequest.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.GroupRelation;
import cn.rallatra.mforce.logic.transport.data.ItemMetaData;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.rallatra.mforce.utils.Logger;
import cn.ixdevan.sxyf.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.List;

public final class SchoolContactManager extends ContextHolder implements
		ActionClickListener {

	/**
	 * Created on the first sendRequest and reused for every later request of this manager.
	 */
	private SchoolContactDispatcher dispatcher;

	public SchoolContactManager(Context context) {
		super(context);
	}

	private ActionClickListener wrapCallback(ActionClickListener callback) {
		return new CallbackWrapper(this, callback);
	}

	/**
	 * Returns the class contact with the fixed unassigned-class name and type 11 within the user's
	 * organization. It returns null when the user has no organization id.
	 */
	public static Contact getUnassignedClass(Context context, String userId) {
		Contact contact = null;
		final String classId = UserRole.getOrgId(context, userId);
		if (!StringUtils.isEmpty(classId)) {

			contact = Contact.findByName(context, "未分配班级", 11,
					classId, userId);
		}

		return contact;
	}

	private boolean sendRequest(int action, Object param,
			ActionClickListener callback) {
		boolean result = false;
		if (this.dispatcher == null) {
			this.dispatcher = new SchoolContactDispatcher((byte) 0);
		}

		SchoolContactDispatcher dispatcher = this.dispatcher;
		ResponseHeader header = new ResponseHeader();
		header.setType(action);
		header.setParams(param);
		header.setCallback(callback);
		// Only a non-negative submit result is reported as true.
		if (dispatcher.submit(header) >= 0) {
			result = true;
		}

		return result;
	}

	@Override
	public final void onResponse(Response response) {
		ResponseHeader header = response.getHeader();
		switch (header.getType()) {
			case 1282:
			case 1283:
				// Save (1282) and update (1283) replies both carry a PimInfoResp, and only result
				// code 1 is persisted.
				PimInfoResp resp = (PimInfoResp) response.getData();
				if (resp != null && resp.getResultCode() == 1) {
					SyncData pimInfo = resp.getPimInfo();
					if (pimInfo == null) {
						Logger.warn("SchoolContactManager",
								"SchoolContactData pimInfo is Null.");
						return;
					}

					List<OrgUser> users = pimInfo.getUsers();
					List<GroupRelation> relations = pimInfo.getRelations();
					List<ItemMetaData> infos = pimInfo.getMetaDatas();
					// Nothing is written when all three lists are null or empty. A reply that
					// holds only relations, for example, is still stored.
					if ((users == null || users.isEmpty())
							&& (relations == null || relations.isEmpty())
							&& (infos == null || infos.isEmpty())) {
						Logger.warn("SchoolContactManager",
								"SchoolContactData users and relations and metaDatas is Null.");
						return;
					}

					// The request params from the header give the class id that the operations are
					// built for.
					SchoolContactRequest request = (SchoolContactRequest) header
							.getParams();
					ArrayList<ContentProviderOperation> operations = new ArrayList<>();
					ContentValues values = new ContentValues();
					// AnswerCache fills the operations list from the three lists for this class
					// id.
					AnswerCache.buildContactOperations(this.getContext(), operations,
							request.getClassId(), users, relations, infos,
							values);

					ContentProviderResult[] results;
					try {
						results = this
								.getContext()
								.getContentResolver()
								.applyBatch(
										"cn.ixdevan.sxyf",
										operations);
						// The batch counts as saved only if one result comes back per operation
						// and MFProvider accepts them. For example, 10 operations with 9 results
						// is a failure.
						if (results == null || results.length != operations.size()
								|| !MFProvider.isBatchSuccessful(results)) {
							Logger.warn("SchoolContactManager",
									"SchoolContactData saveContact failed.");
							return;
						}

						// Result code 1 is set only after a successful write, so a failed check or
						// an exception leaves the response's code unchanged.
						response.setResultCode(1);
					} catch (Exception e) {
						Logger.error("SchoolContactManager",
								"SchoolContactData saveContact error.", e);
					} finally {
						// The list is cleared whether the batch succeeded, failed or threw.
						operations.clear();
					}
				}
				break;
			default:
				return;
		}

	}

	/**
	 * Action 1282 sends the contact data for the class, and onResponse persists its reply.
	 */
	public final boolean saveContacts(String classId, JsonData data,
			ActionClickListener callback) {
		SchoolContactRequest request = new SchoolContactRequest();
		request.setContactInfo(data);
		request.setClassId(classId);
		return this.sendRequest(1282, request,
				this.wrapCallback(callback));
	}

	/**
	 * onResponse ignores action 1284, so nothing is stored locally for this request.
	 */
	public final boolean requestContactInfo(String orgId, String memberId, ActionClickListener callback) {
		ContactQuery query = new ContactQuery();
		query.setMemberId(memberId);
		query.setOrgId(orgId);
		return sendRequest(1284, query, wrapCallback(callback));
	}

	/**
	 * Same as saveContacts but with action 1283; onResponse stores both replies the same way.
	 */
	public final boolean updateContacts(String classId, JsonData data, ActionClickListener callback) {
		SchoolContactRequest request = new SchoolContactRequest();
		request.setContactInfo(data);
		request.setClassId(classId);
		return this.sendRequest(1283, request, wrapCallback(callback));
	}
}

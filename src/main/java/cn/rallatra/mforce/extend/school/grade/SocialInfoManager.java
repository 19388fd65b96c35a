/*
 * Sends social-info requests through a lazily created SocialInfoDispatcher. The reply to action
 * 5120, which saveValue sends, is cached as a JSON string in the settings table. Each public
 * method fills a SocialInfoRequest, wraps the caller's callback with this manager and submits the
 * request under its own action code. onResponse acts only on 5120: it reads the request back from
 * the header to get the user and key. It then updates the existing setting row for that pair, or
 * inserts a new one, in a single provider batch.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.report.SocialResp;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.ixdevan.sxyf.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.Date;

public final class SocialInfoManager extends ContextHolder implements
		ActionClickListener {

	/**
	 * Created on the first request and reused for all later ones; it is constructed with this
	 * manager.
	 */
	private SocialInfoDispatcher dispatcher;

	public SocialInfoManager(Context context) {
		super(context);
	}

	private ActionClickListener wrapCallback(ActionClickListener callback) {
		return new CallbackWrapper(this, callback);
	}

	private boolean sendRequest(int action, Object param, ActionClickListener callback) {
		boolean result = false;

		if (null == this.dispatcher) {
			this.dispatcher = new SocialInfoDispatcher(this, (byte)0);
		}

		SocialInfoDispatcher dispatcher = this.dispatcher;
		ResponseHeader header = new ResponseHeader();
		header.setType(action);
		header.setParams(param);
		header.setCallback(callback);
		if (dispatcher.submit(header) >= 0) {
			result = true;
		}

		return result;
	}

	@Override
	public final void onResponse(Response response) {
		ResponseHeader header = response.getHeader();
		// A reply without a header is ignored.
		if (header != null) {
			switch (header.getType()) {
			case 5120:
				SocialResp resp = (SocialResp) response.getData();
				if (resp != null && resp.getResultCode() == 1) {
					SocialInfoRequest request = (SocialInfoRequest) header.getParams();
					String userId = request.getUserId();
					String homepageUserId = request.getHomepageUserId();
					// The social id is the cache key, and the homepage user id is used when the
					// social id is empty. saveValue leaves the social id unset, so its replies
					// fall back to the homepage user id.
					String key = request.getSocialId();
					if (StringUtils.isEmpty(key)) {
						key = homepageUserId;
					}

					ArrayList<ContentProviderOperation> operations = new ArrayList<>();
					// An existing row for this user and key decides between update and insert, so
					// repeated replies overwrite that row instead of adding another.
					Setting setting = Setting.findByUserAndKey(this.getContext(), userId, key);
					ContentValues values = new ContentValues();
					this.getContext();
					// createTime records when the reply was stored, formatted by DateUtils.
					String createTime = DateUtils.format(new Date());
					// The whole response is serialized to JSON and stored as the setting value.
					String value = resp.toJsonString();

					if (setting != null) {
						values.put("value", value);
						values.put("createTime", createTime);
						// The update targets the row by the same user id and key used in the
						// lookup above.
						String[] selectionArgs = { userId, key };
						operations.add(ContentProviderOperation
								.newUpdate(
										SettingContract.CONTENT_URI)
								.withValues(values)
								.withSelection(
										"userId=? AND key=?",
										selectionArgs).build());
					} else {
						values.put("key", key);
						values.put("userId", userId);
						values.put("value", value);
						values.put("createTime", createTime);
						operations.add(ContentProviderOperation
								.newInsert(
										SettingContract.CONTENT_URI)
								.withValues(values).build());
					}

					try {
						ContentProviderResult[] results = this
								.getContext()
								.getContentResolver()
								.applyBatch(
										"cn.ixdevan.sxyf",
										operations);
						// Success requires one result per operation (here exactly one) and a
						// passing MFProvider check. A failure is only logged, and the response is
						// left unchanged.
						if (results == null || results.length != operations.size()
								|| !MFProvider.isBatchSuccessful(results)) {
							Logger.warn("SocialManager", "save failed.");
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}

				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Action 5120. The homepage user id goes into the key field, which is what getHomepageUserId
	 * returns and what onResponse uses as the fallback key.
	 */
	public final boolean saveValue(String userId, String homepageUserId, ActionClickListener callback) {
		SocialInfoRequest request = new SocialInfoRequest(this, (byte) 0);
		request.setUserId(userId);
		request.setKey(homepageUserId);
		return this.sendRequest(5120, request, this.wrapCallback(callback));
	}

	/**
	 * Action 5122 sends the social id as value and the homepage user id as the new key, which is
	 * exposed as the scope. onResponse does not store its reply.
	 */
	public final boolean updateValue(String userId, String homepageUserId, String socialId, ActionClickListener callback) {
		SocialInfoRequest request = new SocialInfoRequest(this, (byte) 0);
		request.setUserId(userId);
		request.setValue(socialId);
		request.setNewKey(homepageUserId);
		return this.sendRequest(5122, request, this.wrapCallback(callback));
	}

	/**
	 * Action 5121 sends only the user id and social id. onResponse takes no action for it, so no
	 * cached setting row is changed.
	 */
	public final boolean removeValue(String userId, String socialId, ActionClickListener callback) {
		SocialInfoRequest request = new SocialInfoRequest(this, (byte) 0);
		request.setUserId(userId);
		request.setValue(socialId);
		return this.sendRequest(5121, request, this.wrapCallback(callback));
	}
}

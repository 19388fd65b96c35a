/*
 * Builds and submits the package requests, commands 1024 to 1030. Each public method fills a
 * payload and wraps the caller's callback in a CallbackWrapper together with this object. It then
 * passes a ResponseHeader to a FriendRequestHandler created on first use. The boolean result only
 * reports whether submit returned a non-negative value. onResponse is empty, so this class adds no
 * processing of its own to a response.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.mforce.logic.transport.data.PackageRowData;
import cn.rallatra.mforce.logic.transport.data.RecordBatch;
import cn.rallatra.mforce.logic.transport.data.RecordList;

import java.util.ArrayList;
import java.util.List;

public final class FriendRequester extends ContextHolder implements ActionClickListener {
	/**
	 * Created by the first sendRequest and reused for every later request.
	 */
	private FriendRequestHandler sender;
	
	/**
	 * Fills only the first slot; the second and third stay null.
	 */
	private static TriplePayload buildStringPayload(String appId) {
		TriplePayload payload = new TriplePayload();
		
		payload.setFirst(appId);
		
		return payload;
	}

	public FriendRequester(Context ctx) {
		super(ctx);
	}
	
	private boolean sendRequest(int command, Object params, ActionClickListener callback) {
        if (sender == null) {
            sender = new FriendRequestHandler();
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(command);
        header.setParams(params);
        header.setCallback(callback);
        return sender.submit(header) >= 0;
	}
	
	private ActionClickListener wrapCallback(ActionClickListener callback) {
		return new CallbackWrapper(this, callback);
	}
	
	@Override
	public void onResponse(Response resp) {
	}

	public boolean fetchAll(ActionClickListener callback) {
		// No payload is built, so the header's params are null.
		return sendRequest(1028, null, wrapCallback(callback));
	}
	
	public boolean fetchById(String pkgId, ActionClickListener callback) {
		TriplePayload payload = buildStringPayload(pkgId);
		
		return sendRequest(1024, payload, wrapCallback(callback));
	}
	
	public boolean updatePair(String pkgId, String pkgId2, ActionClickListener callback) {
		// Unlike the single-id methods, the ids go into the second and third slots and the first
		// stays null.
		TriplePayload payload = new TriplePayload();
		
		payload.setSecond(pkgId);
		payload.setThird(pkgId2);
		
		return sendRequest(1030, payload, wrapCallback(callback));
	}
	
	public boolean setMemberIds(String ownerId, List<String> values, ActionClickListener callback) {
		RecordListPayload payload = new RecordListPayload();
		RecordList list = new RecordList();
		RecordBatch batch = new RecordBatch();
		
		// Long.parseLong throws NumberFormatException for a null or non-numeric ownerId, so
		// nothing is sent in that case.
		batch.setOwnerId(Long.parseLong(ownerId));
		
		List<PackageRowData> rows = new ArrayList<PackageRowData>();
		
		// A null or empty list still sends a batch, with an empty rows list.
		if ((values != null) && !values.isEmpty()) {
			for (String id : values) {
				PackageRowData row = new PackageRowData();
				
				// One non-numeric id throws NumberFormatException and ends the whole call before
				// anything is submitted.
				row.setPkgId(Long.parseLong(id));
				
				rows.add(row);
			}
		}
		
		batch.setRows(rows);
		list.setBatch(batch);
		payload.setList(list);
		
		return sendRequest(1029, payload, wrapCallback(callback));
	}
	
	public boolean fetchInfo(String pkgId, ActionClickListener callback) {
		TriplePayload payload = buildStringPayload(pkgId);
		
		return sendRequest(1025, payload, wrapCallback(callback));
	}
	
	public boolean removeItem(String pkgId, ActionClickListener callback) {
		TriplePayload payload = buildStringPayload(pkgId);
		
		return sendRequest(1026, payload, wrapCallback(callback));
	}
	
	public boolean fetchStatus(String pkgId, ActionClickListener callback) {
		TriplePayload payload = buildStringPayload(pkgId);
		
		return sendRequest(1027, payload, wrapCallback(callback));
	}
}

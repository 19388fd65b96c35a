/*
 * Builds and submits contact requests. Each public send method packs its arguments into a payload
 * object and wraps the caller's callback in a CallbackWrapper together with this object. It then
 * hands a ResponseHeader carrying the command, payload and wrapper to a ContactRequestHandler
 * created on first use. The boolean each method returns only tells whether submit gave a
 * non-negative value. It does not tell whether the request later succeeds.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.mforce.logic.transport.data.ArchiveRecord;

public final class ContactRequester extends ContextHolder implements ActionClickListener {
	/**
	 * Created by the first sendRequest and reused for every later request from this object.
	 */
	private ContactRequestHandler mSender;
	
	private ActionClickListener wrapCallback(ActionClickListener callback) {
		// The wrapper, not the caller's callback, is what goes into the request header.
		return new CallbackWrapper(this, callback);
	}
	
    /**
     * Gives true when submit returns zero or more and false for a negative value.
     */
    private boolean sendRequest(int command, Object params, ActionClickListener callback) {
        if (mSender == null) {
            mSender = new ContactRequestHandler();
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(command);
        header.setParams(params);
        header.setCallback(callback);
        return mSender.submit(header) >= 0;
    }
    
    private StringPayload buildStringPayload(String value) {
    	StringPayload holder = new StringPayload();
    	holder.setValue(value);
    	
    	return holder;
    }

    /**
     * Either argument may be null: sendContact leaves the second slot null and sendQuery leaves
     * the first.
     */
    private TwoStringPayload buildParams(String first, String second) {
    	TwoStringPayload holder = new TwoStringPayload();
		holder.setFirst(first);
		holder.setSecond(second);
		
		return holder;
    }
    
    public ContactRequester(Context ctx) {
    	super(ctx);
    }
    
	/** Runs before the caller's callback: the answer's result code becomes the response's. */
	@Override
	public void onResponse(Response resp) {
		// Only successful responses whose data is an ArchiveRecord are changed. Any other response
		// passes through as it is.
		if (resp.getStatus() == Response.STATUS_SUCCESS && resp.getData() instanceof ArchiveRecord) {
			resp.setResultCode(((ArchiveRecord) resp.getData()).getResultCode());
		}
	}
	
	public boolean sendContactPair(String contactId, String contactId2, ActionClickListener callback) {
		TwoStringPayload holder = buildParams(contactId, contactId2);
		
		// Commands 2048 to 2052 are translated into handler codes by
		// ContactRequestHandler.getActionIndex.
		return sendRequest(2048, holder, wrapCallback(callback));
	}
	
	public boolean sendContact(String userId, ActionClickListener callback) {
		// The user id goes in the first slot. sendQuery puts its id in the second slot of the same
		// payload type instead.
		TwoStringPayload holder = buildParams(userId, null);
		
		return sendRequest(2049, holder, wrapCallback(callback));
	}
	
	public boolean sendRecord(ArchiveRecord record, ActionClickListener callback) {
        // The record is passed as is inside a DataPayload and sent as command 2050, which the
        // handler maps to index 4.
        DataPayload holder = new DataPayload();
        holder.setData(record);

        return sendRequest(2050, holder, wrapCallback(callback));
	}
	
	public boolean sendRemove(String contactId, ActionClickListener callback) {
		// The only request here built with a single-string payload.
		StringPayload holder = buildStringPayload(contactId);
		
		return sendRequest(2051, holder, wrapCallback(callback));
	}
	
	public boolean sendQuery(String userId, ActionClickListener callback) {
		// The first slot stays null and the id goes in the second, the reverse of sendContact.
		TwoStringPayload holder = buildParams(null, userId);
		
		return sendRequest(2052, holder, wrapCallback(callback));
	}
}

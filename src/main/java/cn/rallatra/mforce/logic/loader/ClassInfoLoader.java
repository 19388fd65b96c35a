package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.logic.store.AttachmentRecord;

/**
 * The latest photos of a class in an app: the image attachments (type 0) of the app's messages
 * with the class, at most maxCount of them. A content change (onContentChanged) loads them again.
 */
public final class ClassInfoLoader extends BaseLoader<List<AttachmentRecord>> {

    private final String appId;
    private final String userId;
    private final String contactId;
    private final int maxCount;
    private List<AttachmentRecord> photos;

    public ClassInfoLoader(Context context, String appId, String userId, String contactId, int maxCount) {
        super(context);
        this.appId = appId;
        this.userId = userId;
        this.contactId = contactId;
        this.maxCount = maxCount;
    }

    @Override
    public List<AttachmentRecord> loadInBackground() {
        List<AttachmentRecord> result = new ArrayList<AttachmentRecord>();
        ArrayList<AttachmentRecord> all = AttachmentRecord.queryByContact(getContext(), appId, contactId, userId);
        if (all == null) {
            return result;
        }
        for (AttachmentRecord record : all) {
            if (result.size() == maxCount) {
                break;
            }
            if (record.getType() == 0) {
                result.add(record);
            }
        }
        return result;
    }

    @Override
    public void deliverResult(List<AttachmentRecord> data) {
        photos = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (photos != null) {
            deliverResult(photos);
        }
        if (takeContentChanged() || photos == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        photos = null;
    }
}

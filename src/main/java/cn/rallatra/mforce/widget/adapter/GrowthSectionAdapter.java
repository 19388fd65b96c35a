package cn.rallatra.mforce.widget.adapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.AvatarUrls;

/**
 * Rows of the growth list: a record shows the first picture of its attachments as its icon.
 */
final class GrowthSectionAdapter extends ItemDataAdapter {

    final GrowthFeedList owner;

    private Map<String, List<AttachmentRecord>> attachments = new HashMap<String, List<AttachmentRecord>>();

    GrowthSectionAdapter(GrowthFeedList owner) {
        this.owner = owner;
    }

    /** The attachments by message id, as the list's last load read them. */
    void setAttachments(Map<String, List<AttachmentRecord>> attachments) {
        this.attachments = attachments != null ? attachments : new HashMap<String, List<AttachmentRecord>>();
    }

    @Override
    public String getIcon(Object item) {
        List<AttachmentRecord> records = attachments.get(((AppMsgItem) item).getMsgId());
        if (records == null || records.isEmpty()) {
            return null;
        }
        AttachmentRecord first = records.get(0);
        String local = first.getLocalUri();
        if (!StringUtils.isEmpty(local) && new File(local).exists()) {
            return "file://" + local;
        }
        return StringUtils.isEmpty(first.getRemoteUri()) ? null : AvatarUrls.toUrl(first.getRemoteUri());
    }

    void release() {
        attachments.clear();
    }
}

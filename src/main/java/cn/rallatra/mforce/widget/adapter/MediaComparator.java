package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.store.AttachmentRecord;

import java.util.Comparator;

/**
 * Orders a message's attachments: images, voices, videos, then files; each kind by id.
 */
final class MediaComparator implements Comparator<AttachmentRecord> {

    private static final int[] ORDER = {0, 1, 2, 3};

    private static int rank(int type) {
        for (int i = 0; i < ORDER.length; i++) {
            if (ORDER[i] == type) {
                return i;
            }
        }
        return ORDER.length;
    }

    @Override
    public int compare(AttachmentRecord a, AttachmentRecord b) {
        int byType = rank(a.getType()) - rank(b.getType());
        if (byType != 0) {
            return byType;
        }
        return a.getId() < b.getId() ? -1 : (a.getId() == b.getId() ? 0 : 1);
    }
}

package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.mforce.logic.store.BusinessText;

import java.util.ArrayList;

/**
 * Messages that could not be handed to the sender (the comment or reply stays stored under its
 * message id): kept in the Draft table as type "unsent" with the text "appId,msgId", until
 * SendMessageProcess sends them again.
 */
public final class DraftStore {
    private static final String TYPE_UNSENT = "unsent";

    private DraftStore() {
    }

    /**
     * Keeps the stored message msgId of the app for a later send.
     */
    public static void save(Context context, String appId, String msgId, String userId) {
        BusinessText text = new BusinessText();
        text.setRefBusinessId(TYPE_UNSENT + ":" + appId + "," + msgId);
        text.setTextContent(appId + "," + msgId);
        text.setType(TYPE_UNSENT);
        text.setUserId(userId);
        BusinessText.save(context, text);
    }

    /**
     * Takes the user's unsent messages, each as {app id, message id}; they are no longer kept.
     */
    public static ArrayList<String[]> queryPending(Context context, String userId) {
        ArrayList<String[]> pending = new ArrayList<String[]>();
        ArrayList<BusinessText> texts = BusinessText.findListByType(context, TYPE_UNSENT, userId);
        if (texts == null) {
            return pending;
        }
        for (BusinessText text : texts) {
            String ids = text.getTextContent();
            int comma = ids != null ? ids.indexOf(',') : -1;
            if (comma > 0) {
                pending.add(new String[] {ids.substring(0, comma), ids.substring(comma + 1)});
            }
            BusinessText.deleteById(context, text.getId());
        }
        return pending;
    }
}

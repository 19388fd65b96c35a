package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Reads which questionnaires a user is asked to answer and which of their questions are answered:
 * a question is answered when its answer is saved (the ids AnswerCache.loadAnsweredIds gives) or
 * the user's reply to it is stored (AppMessage.queryCheckedIds).
 */
public final class AnswerLoader {

    private AnswerLoader() {
    }

    /**
     * The ids that are among allowedIds and stored in the app for the user.
     */
    public static ArrayList<String> filterMsgIds(ArrayList<String> ids, Context context, String appId, String userId,
                                                 ArrayList<String> allowedIds) {
        ArrayList<String> kept = new ArrayList<String>();
        if (ids == null || allowedIds == null) {
            return kept;
        }
        for (String id : ids) {
            if (allowedIds.contains(id)) {
                kept.add(id);
            }
        }
        ArrayList<String> stored = kept.isEmpty() ? null
                : AppMessage.queryMsgIdsInApp(context, kept.toArray(new String[kept.size()]), appId, userId);
        kept.retainAll(stored != null ? stored : new ArrayList<String>());
        return kept;
    }

    /**
     * The questionnaires among ids that have a stored question not yet answered.
     */
    public static ArrayList<String> findUnansweredIds(ArrayList<String> ids, Context context, String appId,
                                                      String userId, ArrayList<String> answeredIds) {
        ArrayList<String> unanswered = new ArrayList<String>();
        for (String id : ids) {
            ArrayList<MqttMessage> questions = MessageQuery.queryChildren(context, appId, id, userId);
            if (questions == null) {
                continue;
            }
            String[] questionIds = new String[questions.size()];
            for (int i = 0; i < questionIds.length; i++) {
                questionIds[i] = questions.get(i).getId();
            }
            ArrayList<String> replied = AppMessage.queryCheckedIds(context, questionIds, appId, userId);
            for (String questionId : questionIds) {
                if ((answeredIds == null || !answeredIds.contains(questionId))
                        && (replied == null || !replied.contains(questionId))) {
                    unanswered.add(id);
                    break;
                }
            }
        }
        return unanswered;
    }
}

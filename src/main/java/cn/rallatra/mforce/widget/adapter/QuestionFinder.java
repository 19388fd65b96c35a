package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.List;

/**
 * Finds the answers of the page's message.
 */
final class QuestionFinder {

    private QuestionFinder() {
    }

    /**
     * The page message's first time answer of that type; null when there is none.
     */
    static AnswerData getStatusByType(WidgetContext context, String type) {
        MqttMessage message = context.getAppConfig();
        List<AnswerData> answers = message != null ? message.getTimes() : null;
        if (answers != null) {
            for (AnswerData answer : answers) {
                if (type.equals(answer.getType())) {
                    return answer;
                }
            }
        }
        return null;
    }
}

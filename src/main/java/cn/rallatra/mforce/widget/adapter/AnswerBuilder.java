package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ListLoader;

/**
 * The result that a question page ("createConfirm") returns to its opener: the question's id and
 * its answer as QuestionListAdapter reads them, the answer message in JSON and the action the
 * opener asked for with "question_action".
 */
final class AnswerBuilder {

    static final String EXTRA_QUESTION_ACTION = "question_action";

    private AnswerBuilder() {
    }

    static Intent build(MqttMessage answer, int questionAction) {
        Intent intent = QuestionListAdapter.newIntent(answer.getId(), answer.getExtension());
        intent.putExtra(ListLoader.EXTRA_MSG_DATA, answer.toJson());
        intent.putExtra(EXTRA_QUESTION_ACTION, questionAction);
        return intent;
    }
}

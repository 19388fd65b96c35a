package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * The result that a question page ("createConfirm") returns to its opener: the question's id and
 * its answer, as QuestionListAdapter reads them.
 */
final class AnswerBuilder {

    private AnswerBuilder() {
    }

    static Intent build(MqttMessage answer, int questionAction) {
        return QuestionListAdapter.newIntent(answer.getId(), answer.getExtension());
    }
}

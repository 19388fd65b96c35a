package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;

import cn.rallatra.mforce.logic.transport.data.AnswerData;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers a section lists, each shown by its info text.
 */
public class ItemGroupDetail {
    private final Context context;
    private final List<AnswerData> answers = new ArrayList<AnswerData>();

    public ItemGroupDetail(Context context) {
        this.context = context;
    }

    public void setAnswers(List<AnswerData> answers) {
        this.answers.clear();
        if (answers != null) {
            this.answers.addAll(answers);
        }
    }

    public List<AnswerData> getAnswers() {
        return answers;
    }

    public Context getContext() {
        return context;
    }
}

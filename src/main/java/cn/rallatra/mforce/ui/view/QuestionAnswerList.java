/*
 * Shows one question with its answer options and stores the user's choice as comma-joined answer
 * ids in a BusinessText keyed by question id and formId. setQuestion resets the state and loads
 * the saved answers unless displayType is "7". It then sets the type label and numbered text and
 * builds a row per child message through bindAnswer. bindAnswer reuses a row per answer id, sets
 * its check state and fills a read-only media grid from that answer's attachments. onClick updates
 * selectedIds and then saves or deletes the record. onFinishInflate must run first, because it
 * supplies the views and the inflater.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.BusinessText;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.CardActions;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MediaGridAdapter;
import cn.rallatra.mforce.widget.base.grid.MediaGridItem;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionAnswerList extends
        LinearLayout implements View.OnClickListener, MemberGridListener {

    private Context context;

    private LinearLayout rootView;

    private TextView questionModelView;

    private TextView contentView;

    private LayoutInflater inflater;

    /**
     * Maps answer ids to row views. setQuestion clears it along with rootView, so a row is reused
     * only when an id repeats among one question's children.
     */
    private HashMap<String, View> answerViews;

    /**
     * Distinct answer ids, in the order they were first bound.
     */
    private ArrayList<String> answerIds;

    private String questionId;

    private String questionType;

    private String displayType;

    private boolean checkable;

    private String formId;

    /**
     * Ids currently chosen. They are seeded from the saved text, changed by onClick and written
     * back joined by commas.
     */
    private ArrayList<String> selectedIds;

    /**
     * The saved comma-separated ids, used only to set each row's initial check state.
     */
    private String existingAnswers;

    private WidgetContext formWidget;

    private String ownerId;

    private void bindAnswer(MqttMessage len) {

        if (answerViews == null) {
            answerViews = new HashMap<String, View>();
        }

        if (answerIds == null) {
            answerIds = new ArrayList<String>();
        }

        String msgId = len.getId();

        if (!answerIds.contains(msgId)) {
            answerIds.add(msgId);
        }

        View answerItemView;

        if (answerViews.containsKey(msgId)) {
            answerItemView = answerViews.get(msgId);
        }
        else {
            answerItemView = inflater.inflate(R.layout.answer_list_item, rootView, false);
            answerItemView.setTag(msgId);
            // Rows respond to taps only when the list is checkable and displayType is not "7".
            if (checkable && !"7".equals(displayType)) {
                answerItemView.setOnClickListener(this);
            }
            answerViews.put(msgId, answerItemView);
            rootView.addView(answerItemView);
        }

        CheckBox check = (CheckBox) answerItemView.findViewById(R.id.check);
        View child1View = answerItemView.findViewById(R.id.widget_child_container);
        TextView keyView = (TextView) answerItemView.findViewById(R.id.widget_form_item_key);
        TextView valueView = (TextView) answerItemView.findViewById(R.id.widget_form_item_value);
        View gridLayout = answerItemView.findViewById(R.id.widget_child_container_2);
        MFMediaGrid viewGrid = (MFMediaGrid) answerItemView.findViewById(R.id.widget_grid);

        String type = len.getType();
        String fillValue = len.getFillValue();
        String txt = len.getContent();

        keyView.setText(txt == null ? "" : txt);

        if ("7".equals(displayType)) {
            fillValue = fillValue == null ? "" : fillValue;
            valueView.setText(fillValue);
        }

        // INVISIBLE keeps the check box's space. Answers of type "7" are always checked, and
        // others are checked when their id is in the saved list. For example, with "a1,a3" saved,
        // row a3 is checked.
        if (!checkable && !"7".equals(displayType)) {
            check.setVisibility(View.INVISIBLE);
        }
        else {
            check.setVisibility(View.VISIBLE);
            if ("7".equals(type)) {
                check.setChecked(true);
            }
            else {
                if (!StringUtils.isEmpty(existingAnswers) &&
                        Arrays.asList(existingAnswers.split(",")).contains(msgId)) {
                    check.setChecked(true);
                }
                else {
                    check.setChecked(false);
                }
            }
        }

        // The text part is hidden for answers with no text, except under displayType "7", where
        // the fill value is shown.
        if (StringUtils.isEmpty(txt) && !"7".equals(displayType)) {
            child1View.setVisibility(View.GONE);
        }
        else {
            child1View.setVisibility(View.VISIBLE);
        }

        // 显示附件
        String uid = len.getOwnerId();
        // Null ids become empty strings before the attachment query.
        uid = uid == null ? "" : uid;
        msgId = msgId == null ? "" : msgId;
        List<AttachmentRecord> attachments = AttachmentRecord.queryByMsg(context, uid, msgId, formId);
        if (!(attachments == null ||
                attachments.isEmpty())) {

            String localPath;
            int msgType;
            long size;
            String remotePath;
            String remoteThumbnailPath;
            // A fresh adapter per bind means a reused row does not keep earlier attachments.
            MediaGridAdapter adapter = new MediaGridAdapter(context);
            viewGrid.setMode(0);
            viewGrid.setReadOnly(true);
            viewGrid.setAdapter(adapter);
            viewGrid.setMemberGridListener(this);
            // Attachments with no remote URI are skipped. Type 0 is added as an image item, type 3
            // as an attachment item, and other types add nothing.
            for (AttachmentRecord attachment : attachments) {
                if (attachment == null) {
                    continue;
                }
                remotePath = attachment.getRemoteUri();
                size = attachment.getLength();
                if (StringUtils.isEmpty(remotePath)) {
                    continue;
                }
                msgType = attachment.getType();
                if (msgType == 0) {
                    localPath = attachment.getLocalUri();
                    adapter.addImageItem(localPath, null, size, attachment.getUrl(),
                            String.valueOf(attachment.getId()), attachment.getRemoteUri());
                }
                else if (msgType == 3) {
                    remoteThumbnailPath = attachment.getUrl();
                    localPath = attachment.getLocalUri();
                    adapter.addAttachmentItem(remoteThumbnailPath, localPath,
                            String.valueOf(attachment.getId()), attachment.getRemoteUri());
                }
                viewGrid.setEditable(false);
            }
            gridLayout.setVisibility(View.VISIBLE);
            viewGrid.setVisibility(View.VISIBLE);
        }
        else {
            gridLayout.setVisibility(View.GONE);
        }
    }

    public QuestionAnswerList(Context context) {
        super(context);
        this.context = context;
    }

    public QuestionAnswerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final void setQuestion(WidgetContext formWidget,
                                  MqttMessage question,
                                  boolean checkable,
                                  String formId,
                                  String displayType,
                                  int idx) {

        // A null question hides the view and leaves the previous state untouched.
        if (question == null) {
            setVisibility(View.GONE);
            return;
        }
        this.checkable = checkable;
        this.formId = formId;
        questionId = question.getId();
        ownerId = question.getOwnerId();
        this.displayType = displayType;
        this.formWidget = formWidget;
        // Reset so that the previous question's saved answers and picks do not carry over.
        existingAnswers = null;
        selectedIds = null;

        if (!"7".equals(this.displayType)) {
            BusinessText text =
                    BusinessText.findByRefAndUser(context, questionId == null ? "" : questionId, this.formId);

            if (text != null) {
                existingAnswers = text.getTextContent();
                String[] temp = existingAnswers.split(",");
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                Collections.addAll(selectedIds, temp);
            }
        }
        setVisibility(View.VISIBLE);
        questionType = question.getQuestionType();
        String questionTypeText = null;
        if (!StringUtils.isEmpty(questionType)) {
            // "1" and "4" both get the single-choice label, "2" multi-choice and "3" the answer
            // label; any other type shows an empty label.
            if ("1".equals(questionType) || "4".equals(questionType)) {
                questionTypeText = context.getString(R.string.widget_question_single);
            }
            else if ("2".equals(questionType)) {
                questionTypeText = context.getString(R.string.widget_question_multi);
            }
            else if ("3".equals(questionType)) {
                questionTypeText = context.getString(R.string.widget_question_answer);
            }
        }
        questionTypeText = questionTypeText == null ? "" : questionTypeText;
        questionModelView.setText(questionTypeText);
        String questionText1 = question.getContent();
        questionText1 = questionText1 == null ? "" : questionText1;
        contentView.setText(idx + "、" + questionText1);
        // Old rows and the maps are cleared before the new answers are bound.
        rootView.removeAllViews();
        if (answerViews != null) {
            answerViews.clear();
        }
        if (answerIds != null) {
            answerIds.clear();
        }
        List<MqttMessage> answers = question.getChildren();
        if (answers != null && !answers.isEmpty()) {
            for (MqttMessage answer : answers) {
                bindAnswer(answer);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        questionModelView = (TextView) findViewById(R.id.question_model);
        contentView = (TextView) findViewById(R.id.question_content);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final boolean onMemberAction(MemberGridView gridView,
                                          int type,
                                          View view,
                                          Object item) {

        // Type 6 opens the image viewer only when the network is available and the item has a
        // size. The size is parsed and used to query images for this owner and question. Offline
        // it returns true without doing anything.
        if (type == 6) {
            if (!ErrorHandler.isNetworkAvailable(getContext())) {
                return true;
            }
            String sizeStr = ((MediaGridItem) item).getSize();
            if (!StringUtils.isEmpty(sizeStr)) {
                long size = Long.parseLong(sizeStr);
                Intent i = ViewImages.createIntent(ViewImages.toImageList(
                        ViewImages.queryImages(getContext(), ownerId, questionId, size)), 9);
                getContext().startActivity(i);
            }
        }
        else {
            // Other types open the attachment directly, with size 0 when the item has none.
            MediaGridItem gridItem = (MediaGridItem) item;
            String sizeStr = gridItem.getSize();
            CardActions.openAttachment(formWidget, gridItem.getLocalPath(),
                    gridItem.getRemotePath(), gridItem.getThumbnailPath(), gridItem.getMimeType(),
                    StringUtils.isEmpty(sizeStr) ? 0 : Long.parseLong(sizeStr), 3017);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (answerViews == null ||
                answerViews.isEmpty()) {
            return;
        }

        String answerId = (String) v.getTag();
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        // Types "1" and "4" replace the selection with the tapped id and re-sync every check box.
        // Other types toggle only the tapped id.
        if ("1".equals(questionType) || "4".equals(questionType)) {
            selectedIds.clear();
            selectedIds.add(answerId);
            String key;
            View answerView;
            for (Map.Entry<String, View> entry : answerViews.entrySet()) {
                key = entry.getKey();
                answerView = entry.getValue();
                if (answerView != null) {
                    ((CheckBox) answerView.findViewById(R.id.check))
                            .setChecked(selectedIds.contains(key));
                }
            }
        }
        else {
            if (selectedIds.contains(answerId)) {
                selectedIds.remove(answerId);
            }
            else {
                selectedIds.add(answerId);
            }
            View answerView = answerViews.get(answerId);
            if (answerView != null) {
                ((CheckBox) answerView.findViewById(R.id.check))
                        .setChecked(selectedIds.contains(answerId));
            }
        }

        // An empty selection removes the stored answer.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String id : selectedIds) {
                builder.append(id);
                builder.append(",");
            }
            // Drops the trailing comma, so ["a1", "a3"] is saved as "a1,a3".
            builder.deleteCharAt(builder.length() - 1);

            BusinessText text = new BusinessText();
            text.setRefBusinessId(questionId);
            text.setTextContent(builder.toString());
            text.setUserId(formId);
            BusinessText.save(context, text);
        }
        else {
            BusinessText.deleteByRefAndUser(context, questionId, formId);
        }

    }
}

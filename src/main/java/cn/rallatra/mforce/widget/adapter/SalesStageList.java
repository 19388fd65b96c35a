/*
 * Lists the sales stages stored for the user's role and, when the user may edit, lets them open an
 * editor for a stage or add a new one. On a fresh view, loadView inflates the container, reads the
 * role code and edit permission, draws the rows with refreshStages and registers a StageObserver
 * on the stage table. The observer's changes reach refreshStages through RefreshHandler2 after a
 * short delay. The same method runs again when the editor returns OK under request code 3047. Row
 * views are kept in itemViews and reused by position across redraws.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.StageInfo;
import cn.rallatra.mforce.logic.model.StageTable;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.EditSalesStage;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public class SalesStageList extends Widget implements OnClickListener {
    private View addItemView;
    /**
     * Row views by position, reused across redraws. The list only grows, and surplus views are
     * simply not re-added.
     */
    private ArrayList<View> itemViews;
    private LinearLayout stageContainer;
    
    /**
     * Created with the instance, so its messages are handled on the thread that constructs the
     * widget.
     */
    private RefreshHandler2 refreshHandler = new RefreshHandler2(this);
    private StageObserver observer;
    
    private ArrayList<StageInfo> stages;
    private String formId;
    private boolean editable;
    private ListLoader syncTask;
    /**
     * Set once the first remote stage request is sent and never cleared for this instance.
     */
    private boolean fetchRequested;
    
    /**
     * Rebuilds the container from the local stage table. stageContainer must already be set by
     * loadView, since rows are added to it without a null check.
     */
    final void refreshStages() {
        if (stageContainer != null) {
            // Clearing first detaches every row and the add button, so each redraw re-adds them in
            // order.
            stageContainer.removeAllViews();
        }

        ArrayList<StageInfo> stages = null;
        if (!StringUtils.isEmpty(formId)) {
            String userId = UserInfo.getInstance().getUserId();
            Context appContext = getWidgetContext().getContext();
            String formcode = formId != null ? formId : "";
            stages = StageInfo.queryAll(appContext, userId, formcode);

            // With no local stages, a request of type 3007 is sent to fetch them. A null query
            // result always sends it, while an empty list sends it only the first time. A later
            // change to the stage table triggers a redraw through the observer.
            if (stages == null || stages.isEmpty() && !fetchRequested) {
                fetchRequested = true;
                WidgetContext widgetContext = getWidgetContext();
                String behaviorId = widgetContext.getBehaviorId();
                String appId = widgetContext.getAppId();
                String msgId = widgetContext.getMsgId();
                
                String parentMsgId = MessageUris.generateId();
                MqttMessage message = new MqttMessage();
                message.setRefId(parentMsgId);
                message.setType("3007");
                message.setAppId(appId);
                message.setId(msgId);
                message.setBehaviorId(behaviorId);
                ErrorHandler.prepare(message);
                
                // The loader is created once and reused for later requests until release().
                if (syncTask == null) {
                    WidgetContext widgetContext2 = getWidgetContext();
                    Context context = widgetContext2.getContext();
                    syncTask = new ListLoader(widgetContext2, new LoaderContext(context));
                }
                syncTask.send(message, false);
                // Drawing no rows here also leaves this.stages null, so the add button numbers the
                // next stage 1.
                stages = null;
            }
        }
        this.stages = stages;

        if (stages != null && !stages.isEmpty()) {
            final int count = stages.size();

            int i, index;
            WidgetContext widgetContext = getWidgetContext();
            LayoutInflater inflater = widgetContext.getInflater();
            Context context = widgetContext.getContext();
            // i walks every stage, while index counts only the numbered stages, so phase 2 and 3
            // rows take no number.
            for (i = 0, index = 0; i < count; ++i) {
                View v = null;
                if (itemViews != null) {
                    if (itemViews.size() > i) {
                        v = itemViews.get(i);
                    }
                }
                if (v == null) {
                    v = inflater.inflate(R.layout.widget_stage_form_item, stageContainer, false);
                    if (itemViews == null) {
                        itemViews = new ArrayList<View>();
                    }
                    itemViews.add(v);
                }
                stageContainer.addView(v);
                View childContainer = (View)v.findViewById(R.id.widget_child_container);
                
                if (i == count - 1) {
                    ViewUtils.setBackground(childContainer, R.drawable.bg_pref_item_divider);
                } else {
                    ViewUtils.setBackground(childContainer, R.drawable.bg_pref_item_divider_none);
                }

                ImageView ivArrow = (ImageView)v.findViewById(R.id.widget_form_item_arrow);
                TextView labelView = (TextView)v.findViewById(R.id.widget_label);
                TextView keyView = (TextView)v.findViewById(R.id.widget_form_item_key);
                StageInfo info = stages.get(i);
                ivArrow.setVisibility(View.GONE);
                // A reused view may still carry the click handler, tags and arrow of the stage it
                // showed before, so all are reset here.
                childContainer.setOnClickListener(null);
                childContainer.setClickable(false);
                childContainer.setTag(R.id.tag_obj, null);

                String labelText;
                String phase = info.getPhase();
                // Phase 2 shows an empty label, phase 3 hides it, and every other phase gets the
                // next number. For example, phases 1, 2, 1, 3 give titles numbered 1, blank, 2 and
                // hidden.
                if ("2".equals(phase)) {
                    labelText = "";
                    labelView.setText(labelText);
                    labelView.setVisibility(View.VISIBLE);
                    ViewUtils.setBackground(childContainer, R.drawable.bg_pref_item_divider);
                } else if ("3".equals(phase)) {
                    labelView.setVisibility(View.GONE);
                    ViewUtils.setBackground(childContainer, R.drawable.bg_pref_item_divider_none);
                } else {
                    ++index;
                    labelText = context.getString(R.string.widget_sales_stage_title, index);
                    ViewUtils.setBackground(childContainer, R.drawable.bg_pref_item_divider_none);
                    labelView.setText(labelText);
                    labelView.setVisibility(View.VISIBLE);

                    // Only numbered rows become clickable; their title and StageInfo are stored as
                    // tags for onClick to read back.
                    if (editable) {
                        ivArrow.setVisibility(View.VISIBLE);
                        childContainer.setTag(R.id.widget_title, labelText);
                        childContainer.setTag(R.id.tag_obj, info);
                        childContainer.setOnClickListener(this);
                    } else {
                        ivArrow.setVisibility(View.GONE);
                    }
                }

                String formName = info.getName();
                if (formName == null) {
                    formName = "";
                }
                keyView.setText(formName);
            }
        }
        // The add button goes last, after all stage rows.
        if (editable) {
            addAddButton();
        }
    }
    
    /**
     * Builds the add row once and keeps it. After removeAllViews it has no parent, which is how
     * the check below re-adds it at the end of each redraw.
     */
    private synchronized void addAddButton() {
        if (addItemView == null) {
            WidgetContext widgetContext = getWidgetContext();
            LayoutInflater inflater = widgetContext.getInflater();

            addItemView = (View)inflater.inflate(R.layout.widget_stage_form_item, stageContainer, false);

            TextView valueView = (TextView)addItemView.findViewById(R.id.widget_form_item_key);
            valueView.setText(R.string.widget_sales_stage_add);
            addItemView.findViewById(R.id.widget_form_item_arrow).setVisibility(View.VISIBLE);

            addItemView.setOnClickListener(this);
            View childContainer = (View)addItemView.findViewById(R.id.widget_child_container);
            ViewUtils.setBackground(childContainer, R.drawable.bg_pref_item_divider);
        }

        if (addItemView.getParent() == null) {
            stageContainer.addView(addItemView);
        }
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // Everything is set up only for a fresh view; a recycled convertView is returned as it is,
        // without another refresh or observer.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_view_list, parent, false);
            stageContainer = (LinearLayout)convertView.findViewById(R.id.widget_container);
            WidgetContext widgetContext = getWidgetContext();
            Context context = widgetContext.getContext();
            String userId = UserInfo.getInstance().getUserId();
            // The role code serves as the form id used to query stages.
            formId = UserRole.getRoleCode(context, userId);
            
            editable = UserRole.canEdit(context, userId);
            refreshStages();

            observer = new StageObserver(refreshHandler);
            // Registered with notifyForDescendants false, so only changes reported for the stage
            // table URI itself are seen.
            context.getContentResolver().registerContentObserver(StageTable.CONTENT_URI, false, observer);
        }
        return convertView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
            // request code used when starting EditSalesStage
            case 3047:
                // An OK result from the editor redraws the list from the local table; any other
                // code or result goes to the base class.
                refreshStages();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    protected final void release() {
        super.release();
        // Both the loader and the observer are nulled, so a second release does nothing more here.
        if (syncTask != null) {
            syncTask.release();
            syncTask = null;
        }
        
        if (observer != null) {
            ActionRouter.unregisterObserver(getWidgetContext(), observer);
            observer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addItemView) {
            WidgetContext widgetContext = getWidgetContext();

            // The next number counts the stages outside phases 2 and 3, plus one. With 4 stages,
            // one in phase 2 and one in phase 3, it is 4 - 2 + 1 = 3, matching the numbering in
            // refreshStages.
            int nextIndex;
            ArrayList<StageInfo> list = stages;
            if (list != null && !list.isEmpty()) {
                final int count = list.size(); 
                nextIndex = count;
                for (StageInfo info : list) {
                    String phase = info.getPhase();
                    if ("3".equals(phase) || "2".equals(phase)) {
                        --nextIndex;
                    }
                }
                ++nextIndex;
            } else {
                nextIndex = 1;
            }
            
            Context context = widgetContext.getContext();
            final String title = context.getString(R.string.widget_sales_stage_title, nextIndex);
            ActionRouter.startActivityForResult(widgetContext, EditSalesStage.newStageIntent(context, widgetContext.getAppId(), title, widgetContext.getBehaviorId()), 3047);
        } else {
            switch (v.getId()) {
            case R.id.widget_child_container:
                WidgetContext widgetContext = getWidgetContext();
                String title = (String)v.getTag(R.id.widget_title);
                StageInfo info = (StageInfo)v.getTag(R.id.tag_obj);
                // The title and StageInfo come from the tags set in refreshStages, which only
                // numbered rows of an editable list receive.
                ActionRouter.startActivityForResult(widgetContext, EditSalesStage.editStageIntent(widgetContext.getContext(), widgetContext.getAppId(), title, info.getId(), info.getName(), widgetContext.getBehaviorId()), 3047);
                break;
            default:
                break;
            }
        }
    }
}

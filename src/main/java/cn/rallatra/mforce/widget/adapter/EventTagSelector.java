/*
 * Tab bar that keeps one selected extension tag and broadcasts it as event 1035 on every change.
 * loadView picks the tab set by role: users who cannot manage the event see share and contribute,
 * with share selected and an empty tag; others see detail, award, athlete and moment, with detail
 * selected and tag 9. onClick and onMessage move the selection, onMessage following the extension
 * type of an incoming message. onTaskDone writes the current tag back into the outgoing message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class EventTagSelector extends Widget implements View.OnClickListener {

    /**
     * Detail, award, athlete and moment are shown to event managers; share and contribute are
     * shown to everyone else.
     */
    private Button detailTab;
    private Button awardTab;
    private Button athleteTab;
    private Button momentTab;
    private Button shareTab;
    private Button contributeTab;

    /**
     * Tag of the selected tab: 9 to 13 for detail, award, athlete, moment and contribute, and
     * empty for share or no selection; it stays null until loadView runs.
     */
    private String selectedTag;

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // Buttons and listeners are bound only on inflation, so a passed-in view must be one this
        // method returned before.
        if (view == null) {
            view = inflater.inflate(R.layout.event_tag_selector, container, false);
            detailTab = (Button) view.findViewById(R.id.tab_event_detail);
            detailTab.setOnClickListener(this);
            awardTab = (Button) view.findViewById(R.id.tab_event_award);
            awardTab.setOnClickListener(this);
            athleteTab = (Button) view.findViewById(R.id.tab_event_athlete);
            athleteTab.setOnClickListener(this);
            momentTab = (Button) view.findViewById(R.id.tab_event_moment);
            momentTab.setOnClickListener(this);
            shareTab = (Button) view.findViewById(R.id.tab_event_share);
            shareTab.setOnClickListener(this);
            contributeTab = (Button) view.findViewById(R.id.tab_event_contribute);
            contributeTab.setOnClickListener(this);
        }

        // The role check and default selection run on every loadView, so each reload resets the
        // selection and re-sends it even if the user had picked another tab.
        Context context = getWidgetContext().getContext();
        if (!UserRole.canManageEvent(context, UserInfo.getInstance().getUserId())) {
            detailTab.setVisibility(View.GONE);
            awardTab.setVisibility(View.GONE);
            athleteTab.setVisibility(View.GONE);
            momentTab.setVisibility(View.GONE);
            shareTab.setVisibility(View.VISIBLE);
            shareTab.setSelected(true);
            contributeTab.setVisibility(View.VISIBLE);
            selectedTag = "";
            // The empty tag is broadcast at once so listeners start from the share selection.
            getWidgetContext().sendEvent(this, 1035, selectedTag);
            return view;
        }

        detailTab.setSelected(true);
        shareTab.setVisibility(View.GONE);
        contributeTab.setVisibility(View.GONE);
        detailTab.setVisibility(View.VISIBLE);
        awardTab.setVisibility(View.VISIBLE);
        athleteTab.setVisibility(View.VISIBLE);
        momentTab.setVisibility(View.VISIBLE);
        // Managers start on the detail tab, tag 9, which is broadcast before returning.
        selectedTag = "9";
        getWidgetContext().sendEvent(this, 1035, selectedTag);
        return view;
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        super.onMessage(data);
        // Selects the tab that matches the message's extension type and clears the others: empty
        // selects share, 9 to 13 select their own tab, and any other value clears every tab and
        // leaves an empty tag.
        String extensionType = data.getMsgData().getExtensionType();
        if (StringUtils.isEmpty(extensionType)) {
            detailTab.setSelected(false);
            awardTab.setSelected(false);
            athleteTab.setSelected(false);
            momentTab.setSelected(false);
            shareTab.setSelected(true);
            contributeTab.setSelected(false);
            selectedTag = "";
        } else if ("9".equals(extensionType)) {
            detailTab.setSelected(true);
            awardTab.setSelected(false);
            athleteTab.setSelected(false);
            momentTab.setSelected(false);
            shareTab.setSelected(false);
            contributeTab.setSelected(false);
            selectedTag = "9";
        } else if ("10".equals(extensionType)) {
            detailTab.setSelected(false);
            awardTab.setSelected(true);
            athleteTab.setSelected(false);
            momentTab.setSelected(false);
            selectedTag = "10";
            shareTab.setSelected(false);
            contributeTab.setSelected(false);
        } else if ("11".equals(extensionType)) {
            detailTab.setSelected(false);
            awardTab.setSelected(false);
            athleteTab.setSelected(true);
            momentTab.setSelected(false);
            selectedTag = "11";
            shareTab.setSelected(false);
            contributeTab.setSelected(false);
        } else if ("12".equals(extensionType)) {
            detailTab.setSelected(false);
            awardTab.setSelected(false);
            athleteTab.setSelected(false);
            momentTab.setSelected(true);
            selectedTag = "12";
            shareTab.setSelected(false);
            contributeTab.setSelected(false);
        } else if ("13".equals(extensionType)) {
            detailTab.setSelected(false);
            awardTab.setSelected(false);
            athleteTab.setSelected(false);
            momentTab.setSelected(false);
            selectedTag = "13";
            shareTab.setSelected(false);
            contributeTab.setSelected(true);
        } else {
            // With no tab selected the tag is empty, so onTaskDone later writes the empty tag only
            // if the message has a type.
            detailTab.setSelected(false);
            awardTab.setSelected(false);
            athleteTab.setSelected(false);
            momentTab.setSelected(false);
            shareTab.setSelected(false);
            contributeTab.setSelected(false);
            selectedTag = "";
        }
        // The resulting tag is broadcast even when it did not change.
        getWidgetContext().sendEvent(this, 1035, selectedTag);
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder data, boolean completion) {
        if (selectedTag != null && (selectedTag.length() > 0
                || !StringUtils.isEmpty(data.getMsgData().getExtensionType()))) {
            data.getMsgData().setExtensionType(selectedTag);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // The four manager tabs update only their own four buttons and leave share and contribute
        // as they were; share and contribute clear all six buttons and then select themselves.
        switch (view.getId()) {
            case R.id.tab_event_detail:
                detailTab.setSelected(true);
                awardTab.setSelected(false);
                athleteTab.setSelected(false);
                momentTab.setSelected(false);
                selectedTag = "9";
                break;
            case R.id.tab_event_award:
                detailTab.setSelected(false);
                awardTab.setSelected(true);
                athleteTab.setSelected(false);
                momentTab.setSelected(false);
                selectedTag = "10";
                break;
            case R.id.tab_event_athlete:
                detailTab.setSelected(false);
                awardTab.setSelected(false);
                athleteTab.setSelected(true);
                momentTab.setSelected(false);
                selectedTag = "11";
                break;
            case R.id.tab_event_moment:
                detailTab.setSelected(false);
                awardTab.setSelected(false);
                athleteTab.setSelected(false);
                momentTab.setSelected(true);
                selectedTag = "12";
                break;
            case R.id.tab_event_share:
                detailTab.setSelected(false);
                awardTab.setSelected(false);
                athleteTab.setSelected(false);
                momentTab.setSelected(false);
                shareTab.setSelected(true);
                contributeTab.setSelected(false);
                selectedTag = "";
                break;
            case R.id.tab_event_contribute:
                detailTab.setSelected(false);
                awardTab.setSelected(false);
                athleteTab.setSelected(false);
                momentTab.setSelected(false);
                shareTab.setSelected(false);
                contributeTab.setSelected(true);
                selectedTag = "13";
                break;
        }
        // Sent for every click, so an unknown id re-sends the unchanged tag.
        getWidgetContext().sendEvent(this, 1035, selectedTag);
    }
}

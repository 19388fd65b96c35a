package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.widget.core.WidgetFragment;

/**
 * A behavior page shown as a fragment inside another screen (added to its content frame) instead
 * of a WidgetActivity of its own. Its title bar tells the push connection's state, and a behavior
 * it opens takes its place in the same frame.
 */
public class ActionFragment extends WidgetFragment {

    /**
     * The page of the app's behavior for the message (null for none); args go along and are not
     * changed.
     */
    public static ActionFragment newInstance(String appId, String msgId, String behaviorId, Bundle args) {
        Bundle arguments = args != null ? new Bundle(args) : new Bundle();
        arguments.putString("app_id", appId);
        arguments.putString("app_msg_id", msgId);
        arguments.putString("app_behavior_id", behaviorId);
        ActionFragment fragment = new ActionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}

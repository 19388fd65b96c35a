package cn.rallatra.mforce.widget.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.PageInfo;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.property.PropertyBag;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one page of widgets from a behavior definition and runs it: hands the page's message to
 * the widgets and collects their input, forwards the host's lifecycle, back presses and activity
 * results, and routes the events the widgets send each other.
 * <p>
 * The widgets' hooks run at these points: loadView when built, onAttached once the page stands,
 * restoreState / saveState with the host's saved state, onMessage when the message is loaded,
 * onTaskDone when the input is collected (applyFlag), onShow each time the page starts (for the
 * widgets that canShow), onSetVisible with the user-visible hint, isStateful on a back press,
 * onDetached and release when the page is destroyed. A node whose "visible" is false starts hidden.
 */
public final class WidgetManager {

    /**
     * Sent with the unmapped PropertyBag when the factory knows no widget for it, and with no data
     * once the page's message has been loaded into the widgets.
     */
    public static final int EVENT_PAGE_LOADED = 1000;

    private static final String STATE_MSG_DATA = "state:msg_data";

    private final WidgetContext context;
    private final PropertyBag behavior;
    private Widget root;
    private boolean started;
    private boolean foreground;
    private boolean destroyed;
    /** The collected input came back with the saved state; the first loadData keeps it. */
    private boolean restored;
    private ListLoader loader;

    private WidgetManager(PropertyBag behavior, WidgetContext context) {
        this.behavior = behavior;
        this.context = context;
    }

    /**
     * Reads a behavior definition and binds a new manager to the context; a text that is not a
     * behavior throws a RuntimeException.
     */
    public static WidgetManager parseBehavior(String behavior, WidgetContext context) {
        WidgetManager manager = new WidgetManager(PropertyBag.parse(behavior), context);
        context.setManager(manager);
        return manager;
    }

    /**
     * Builds every widget of the behavior and returns the page's view; the caller attaches it to
     * the container.
     */
    public View buildUI(ViewGroup container) {
        root = WidgetFactory.create(behavior);
        if (root == null) {
            root = new PageWidget();
            root.setWidgetType("page");
        }
        root.setProperty(behavior);
        root.setWidgetContext(context);
        View view = root.inflateView(context.getInflater(), container);
        if (root instanceof ContainerWidget) {
            buildWidgets((ContainerWidget) root, behavior);
        }
        Bundle saved = context.getExtraArgs();
        if (saved != null && saved.containsKey(STATE_MSG_DATA)) {
            context.initCallback();
            context.getCallback().setMsgData(MqttMessage.parse(saved.getString(STATE_MSG_DATA)));
            restored = true;
        }
        for (Widget widget : allWidgets()) {
            if (widget instanceof VisibleWidget) {
                VisibleWidget visible = (VisibleWidget) widget;
                visible.setParent(widget.getParent());
                visible.setListener(new DividerUpdater(widget.getParent()));
            }
            View widgetView = widget.getViewInternal();
            if (widgetView != null && !(widget instanceof FloatingWidget) && !widget.getProperty().isVisible()) {
                widgetView.setVisibility(View.GONE);
            }
            widget.onAttached();
        }
        updateDividers(root);
        return view;
    }

    /**
     * Adds a child widget for each child definition of the property, and their children in turn.
     */
    public static void buildWidgets(ContainerWidget parent, PropertyBag property) {
        for (PropertyBag definition : property.getChildren()) {
            Widget child = parent.addChildFromProperty(definition);
            if (child instanceof ContainerWidget) {
                buildWidgets((ContainerWidget) child, definition);
            }
        }
    }

    /**
     * Hands the page's message to every widget (the input restored with the saved state instead,
     * the first time), then tells them the page is loaded.
     */
    public void loadData() {
        context.initCallback();
        WidgetDataHolder holder = context.getCallback();
        MqttMessage message = context.getAppConfig();
        if (message != null && !restored) {
            holder.setMsgData(message);
        }
        restored = false;
        for (Widget widget : allWidgets()) {
            widget.onMessage(holder);
        }
        sendEvent(root, EVENT_PAGE_LOADED, null);
    }

    /**
     * True when the page's message has replies that the stored copy does not hold yet.
     */
    public boolean isLoadingRequired() {
        MqttMessage message = context.getAppConfig();
        if (message == null || message.getChildCount() == null) {
            return false;
        }
        List<MqttMessage> children = message.getChildren();
        return message.getChildCount() > (children == null ? 0 : children.size());
    }

    /**
     * Asks the server for the whole message; the answer replaces the page's message and is loaded
     * into the widgets.
     */
    public void startLoading() {
        MqttMessage request = new MqttMessage();
        request.setAppId(context.getAppId());
        request.setId(context.getMsgId());
        request.setBehaviorId(context.getBehaviorId());
        request.setType("3005");
        ErrorHandler.prepare(request);
        if (loader == null) {
            loader = new ListLoader(context, new LoaderContext(context.getContext()), new ListCallback() {
                @Override
                public void onLoadResult(ListLoader listLoader, String id, String result) {
                    if (result == null) {
                        Logger.warn("WidgetManager", "Loading message " + id + " failed.");
                        return;
                    }
                    MqttMessage loaded = MqttMessage.parse(result);
                    if (!destroyed && loaded != null && StringUtils.isEqual(loaded.getId(), context.getMsgId())) {
                        context.setAppConfig(loaded);
                        loadData();
                    }
                }
            });
        }
        loader.send(request, false);
    }

    /**
     * Starts the collected input from the shown message, so a submit edits it in place.
     */
    public void startEditing() {
        context.initCallback();
        MqttMessage message = context.getAppConfig();
        if (message != null) {
            try {
                context.getCallback().setMsgData(message.copyMessage());
            } catch (CloneNotSupportedException e) {
                context.getCallback().setMsgData(message);
            }
        }
    }

    /**
     * Collects every widget's input into the page's message; false as soon as a widget refuses it.
     */
    public boolean applyFlag(boolean validate) {
        context.initCallback();
        WidgetDataHolder holder = context.getCallback();
        for (Widget widget : allWidgets()) {
            if (!widget.onTaskDone(holder, validate)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the collected input.
     */
    public void reset() {
        context.initCallback();
        MqttMessage message = new MqttMessage();
        message.setId(context.getMsgId());
        message.setAppId(context.getAppId());
        context.getCallback().setMsgData(message);
    }

    /**
     * True when the page shows a stored message rather than a new one.
     */
    public static boolean isReady(WidgetContext context) {
        MqttMessage message = context.getAppConfig();
        return message != null && !StringUtils.isEmpty(message.getId());
    }

    /**
     * True when a widget that tracks its edits holds some.
     */
    public boolean isActive() {
        for (Widget widget : allWidgets()) {
            if (widget.isCustomBackHandled() && widget.isDetachable()) {
                return true;
            }
        }
        return false;
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Broadcasts an event to every widget but its source.
     */
    public void sendEvent(Widget source, int eventType, Object eventData) {
        if (eventType == EVENT_PAGE_LOADED && eventData instanceof PropertyBag) {
            Logger.warn("WidgetManager", String.format("No widget for type[%s]: %s",
                    WidgetFactory.typeOf((PropertyBag) eventData), eventData));
        }
        for (Widget widget : allWidgets()) {
            if (widget != source) {
                widget.onChildEvent(source, eventType, eventData);
            }
        }
    }

    /**
     * Passes an event from the widget up through its ancestors; false when one of them stops it.
     */
    public boolean dispatchEvent(Widget source, Object eventData) {
        WidgetEvent event = new WidgetEvent(source, eventData);
        for (Widget widget = source; widget != null; widget = widget.getParent()) {
            if (!widget.handleEvent(event)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the behavior actionName of this app, for the message actionData; false when there is
     * no behavior to open.
     */
    public boolean startAction(Widget source, String actionName, String actionData) {
        Context host = context.getContext();
        if (StringUtils.isEmpty(actionName) || host == null || destroyed) {
            return false;
        }
        Intent intent = WidgetActivity.newIntent(host, context.getAppId(), actionData, actionName);
        Object owner = context.getContainer() != null ? context.getContainer().getOwner() : null;
        if (owner instanceof Fragment) {
            ((Fragment) owner).startActivity(intent);
        } else {
            if (!(host instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            host.startActivity(intent);
        }
        return true;
    }

    /**
     * Hands the collected or shown message to one widget again; false when there is none yet.
     */
    public boolean dispatchWidget(Widget widget) {
        WidgetDataHolder holder = context.getCallback();
        if (widget == null || holder == null) {
            return false;
        }
        widget.onMessage(holder);
        return true;
    }

    /**
     * Stops the page's own loading.
     */
    public void clearTasks() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * The contact page of a person or class: whether it exists in the user's contacts and its type.
     */
    public PageInfo getPage(String contactId, int pageType) {
        Context host = context.getContext();
        Contact contact = host == null || StringUtils.isEmpty(contactId) ? null
                : Contact.findWithDetails(host, contactId, UserInfo.getInstance().getUserId());
        return contact == null ? new PageInfo(false, 0) : new PageInfo(true, contact.getType());
    }

    public void setBackground(Drawable background) {
        View view = root != null ? root.getViewInternal() : null;
        if (view != null) {
            ViewUtils.setBackground(view, background);
        }
    }

    // ---- the host's lifecycle ----

    public void onAttach(Activity activity) {
        context.setContext(activity);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        for (Widget widget : allWidgets()) {
            if (widget.canRestore()) {
                widget.restoreState(savedInstanceState);
            }
        }
    }

    public void onStart() {
        if (!started) {
            started = true;
            for (Widget widget : allWidgets()) {
                if (widget.canShow()) {
                    widget.onShow();
                }
            }
        }
    }

    public void onResume() {
        foreground = true;
        for (Widget widget : allWidgets()) {
            widget.onResume();
        }
    }

    public void onPause() {
        pause();
        for (Widget widget : allWidgets()) {
            widget.onPause();
        }
    }

    public void pause() {
        foreground = false;
    }

    public void onStop() {
        started = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        WidgetDataHolder holder = context.getCallback();
        if (holder != null && holder.getMsgData() != null) {
            outState.putString(STATE_MSG_DATA, holder.getMsgData().toJson());
        }
        for (Widget widget : allWidgets()) {
            if (widget.canRestore()) {
                widget.saveState(outState);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Widget widget : allWidgets()) {
            widget.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setUserVisibleHint(boolean visible) {
        for (Widget widget : allWidgets()) {
            widget.onSetVisible(visible);
        }
    }

    /**
     * True when a widget took the back press.
     */
    public boolean onBackPressed() {
        for (Widget widget : allWidgets()) {
            if (widget.isStateful()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases every widget and stops the page's loaders; the manager is not used afterwards.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        foreground = false;
        clearTasks();
        for (Widget widget : allWidgets()) {
            widget.onDetached();
            widget.release();
        }
    }

    public void onDetach() {
        destroy();
    }

    // ---- helpers ----

    /**
     * The widgets of the page, each before its children.
     */
    private List<Widget> allWidgets() {
        List<Widget> widgets = new ArrayList<Widget>();
        if (root != null) {
            collect(root, widgets);
        }
        return widgets;
    }

    private static void collect(Widget widget, List<Widget> widgets) {
        widgets.add(widget);
        List<Widget> children = widget.getChildren();
        if (children != null) {
            for (Widget child : new ArrayList<Widget>(children)) {
                collect(child, widgets);
            }
        }
    }

    /**
     * Shows the divider under each shown child of the parent but the last.
     */
    static void updateDividers(Widget parent) {
        List<Widget> children = parent == null ? null : parent.getChildren();
        if (children == null) {
            return;
        }
        Widget last = null;
        for (Widget child : children) {
            if (child.isVisible()) {
                if (last != null) {
                    last.setDividerVisible(true);
                }
                last = child;
            }
            updateDividers(child);
        }
        if (last != null) {
            last.setDividerVisible(false);
        }
    }

    private static final class DividerUpdater implements VisibilityListener {
        private final Widget parent;

        DividerUpdater(Widget parent) {
            this.parent = parent;
        }

        @Override
        public void onShown() {
            updateDividers(parent);
        }

        @Override
        public void onHidden() {
            updateDividers(parent);
        }
    }
}

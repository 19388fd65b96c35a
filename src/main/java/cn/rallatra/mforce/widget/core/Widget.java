/*
 * Base of a tree of widgets built from PropertyBags. addChildFromProperty loads a bag, has
 * WidgetFactory create a widget, gives it the bag and the shared WidgetContext, and addChild links
 * it and inserts its inflated view through addViewFromWidget; floating widgets instead take a view
 * handed in by addChildForView. Views load lazily: setProperty marks the widget dirty and
 * inflateView calls loadView only when it is dirty or has no view yet. Most hooks are empty
 * defaults, while addViewFromWidget and loadView throw unless overridden. Events, actions and task
 * clearing go to the WidgetManager held by the context.
 */
package cn.rallatra.mforce.widget.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Widget {
    private ArrayList<Widget> children;
    private View view;
    private Widget parent;
    private WidgetContext widgetContext;
    private String widgetType;
    private boolean needsLoad;
    /**
     * Stays true until release is called.
     */
    private boolean retained = true;
    private PropertyBag property;

    /**
     * Returns null when the factory makes no widget for the bag; callers handle that case.
     */
    private static Widget createWidget(final PropertyBag property, final WidgetContext context) {
        final Widget result = WidgetFactory.create(property);
        if (result != null) {
            result.setProperty(property);
            result.setWidgetContext(context);
        }
        return result;
    }

    final void setWidgetContext(final WidgetContext widgetContext) {
        this.widgetContext = widgetContext;
    }

    public final WidgetContext getWidgetContext() {
        return widgetContext;
    }

    protected boolean isDetachable() {
        return false;
    }

    /**
     * nested is true only when called from addChildForView, so a floating widget reaching here
     * another way is logged and dropped; adding the same instance twice throws.
     */
    private void addChild(final Widget child, final boolean nested) {
        if (!nested && (child instanceof FloatingWidget)) {
            Logger.warn("Widget", String.format("Widget[%s] shouldn't be nested.", child));
            return;
        }
        if (children == null) {
            children = new ArrayList<Widget>();
        }
        if (children.contains(child)) {
            throw new IllegalArgumentException(String.format("Widget[%s] has been add as child.", child));
        }
        if (children.add(child)) {
            child.parent = this;
            onChildAdded(child);
            if (child.hasOwnView()) {
                // The child's view is inflated into the container from getChildContainer and
                // handed to addViewFromWidget, which any parent with such children must override.
                addViewFromWidget(child.inflateView(widgetContext.getInflater(), getChildContainer(child)), child);
            } else if (child instanceof FloatingWidget) {
                ((FloatingWidget) child).attachView(child.view);
            }
        }
    }

    protected ViewGroup getChildContainer(final Widget child) {
        // The default container is the widget's own root view when that is a ViewGroup, otherwise
        // null.
        return (view instanceof ViewGroup) ? (ViewGroup) view : null;
    }

    protected void onChildAdded(final Widget child) {

    }

    protected void onChildEvent(final Widget child, final int eventType, final Object eventData) {

    }

    protected boolean canAddChild(final Widget child) {
        return true;
    }

    protected void addViewFromWidget(final View child, final Widget childWidget) {
        throw new UnsupportedOperationException("Required method addViewFromWidget was not overridden");
    }

    public final Widget getParent() {
        return parent;
    }

    public final String getWidgetType() {
        return widgetType;
    }

    final void setWidgetType(final String widgetType) {
        this.widgetType = widgetType;
    }

    public final PropertyBag getProperty() {
        return property;
    }

    protected final Widget addChildFromProperty(final PropertyBag property) {
        property.load();
        final Widget child = createWidget(property, widgetContext);
        if (child != null) {
            addChild(child, false);
        } else {
            // When no widget can be made, event 1000 is sent with the bag and null is returned.
            widgetContext.sendEvent(this, 1000, property);
        }
        return child;
    }

    protected final void removeChild(Widget child) {
        // Removing a widget that is not a child changes nothing; otherwise its view is taken out
        // of its parent and its parent link is cleared.
        if (this.children != null && children.remove(child)) {
            if (child.hasOwnView()) {
                detachView(child.view);
            }
            child.parent = null;
        }
    }

    protected void detachView(final View child) {
        // A view that has no parent is left as it is.
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeView(child);
        }
    }

    protected boolean canRemoveChild(final Widget child) {
        return false;
    }

    protected void onChildRemoved(final Widget child) {

    }

    final boolean acceptsChild(final Widget child) {
        return canAddChild(child);
    }

    final View getViewInternal() {
        return view;
    }

    public final View getView() {
        return view;
    }

    final View inflateView(final LayoutInflater inflater, final ViewGroup container) {
        // needsLoad is set by setProperty, so a new bag forces a reload; loadView receives the old
        // view so it can reuse it.
        if (needsLoad || view == null) {
            needsLoad = false;
            SystemClock.uptimeMillis();
            view = loadView(view, inflater, container);
            if (view != null) {
                // Tags the view with the widget type so code that holds only the view can tell
                // which widget made it.
                view.setTag(R.id.tag_widget_type, widgetType);
            }
        }

        return view;
    }

    final void setProperty(final PropertyBag property) {
        this.property = property;
        this.needsLoad = true;
    }

    protected View loadView(final View view, LayoutInflater inflater, final ViewGroup container) {
        throw new UnsupportedOperationException(String.format("[%s]Required method loadView was not overridden",
                this.getClass().getSimpleName()));
    }

    protected boolean isStateful() {
        return false;
    }

    protected boolean hasOwnView() {
        return true;
    }

    protected void onShow() {

    }

    protected void onAttached() {

    }

    protected void onResume() {

    }

    protected void onPause() {

    }

    protected void onDetached() {

    }

    protected boolean isCustomBackHandled() {
        return false;
    }

    protected boolean canShow() {
        // Needs a property to have been set, or it throws.
        return property.isVisible();
    }

    public final List<Widget> getChildren() {
        // Returns the live list, which stays null until the first child is added.
        return children;
    }

    protected boolean handleEvent(final WidgetEvent event) {
        return true;
    }

    public final Widget getNextSibling() {
        // Finds this widget by identity among the parent's children and returns the next one.
        // Example: with children [A, B, C], B gives C, while C or a widget with no parent gives
        // null.
        if (parent != null && parent.children != null && !parent.children.isEmpty()) {
            final List<Widget> siblings = parent.children;
            if (siblings != null && !siblings.isEmpty()) {
                final Iterator<Widget> itr = siblings.iterator();
                while (itr.hasNext()) {
                    Widget sibling = itr.next();
                    if (sibling == this) {
                        if (itr.hasNext()) {
                            return itr.next();
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    public boolean isVisible() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected void release() {
        retained = false;
    }

    final boolean isRetained() {
        return retained;
    }

    protected boolean onTaskDone(final WidgetDataHolder holder, final boolean error) {
        return true;
    }

    protected void onMessage(final WidgetDataHolder data) {

    }

    protected void restoreState(final Bundle savedInstanceState) {

    }

    protected void saveState(final Bundle outState) {

    }

    protected void onSetVisible(final boolean visible) {

    }

    protected View getDividerTarget() {
        return null;
    }

    protected boolean canRestore() {
        return true;
    }

    protected void setDividerVisible(final boolean visible) {
        View divider = getDividerTarget();
        if (divider != null) {
            // Nothing changes when getDividerTarget returns null, as the default does.
            ViewUtils.setBackground(divider, visible ? R.drawable.bg_pref_item_divider_full : R.drawable.bg_pref_item_divider_none);
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {

    }

    protected final Widget addChildForView(final PropertyBag property, final View view) {
        property.load();
        final Widget child = createWidget(property, widgetContext);
        // Only floating widgets may be attached to an existing view; any other widget throws.
        if (child != null && !(child instanceof FloatingWidget)) {
            throw new IllegalArgumentException(String.format("Widget[%s] should be nested.", child));
        }
        if (child != null) {
            // The view is assigned before addChild so attachView receives it.
            child.view = view;
            addChild(child, true);
        }
        return child;
    }

    protected final boolean dispatchEvent(final Widget toType, final Object eventData) {
        return widgetContext.getManager().dispatchEvent(toType, eventData);
    }

    protected final boolean startAction(final Widget toType, final String actionName, final String actionData) {
        return startActionFlagged(toType, actionName, actionData, false);
    }

    protected final boolean startActionFlagged(final Widget toType, final String actionName, final String data,
                                               final boolean flag) {
        // When flag is true this widget's view gets the action feedback, which is shown only if
        // the manager accepts the action.
        return startActionWithFeedback(toType, actionName, data, flag ? view : null);
    }

    protected final boolean startActionWithFeedback(final Widget toType, final String actionName,
                                                    final String data, final View feedback) {
        final boolean result = widgetContext.getManager().startAction(toType, actionName, data);
        if (result && feedback != null) {
            ViewUtils.showActionFeedback(feedback);
        }
        return result;
    }

    protected final boolean dispatchToManager(final Widget widget) {
        return widgetContext.getManager().dispatchWidget(widget);
    }

    protected final void clearTasks() {
        widgetContext.getManager().clearTasks();
    }
}

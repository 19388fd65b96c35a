package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogActionListener;
import cn.rallatra.mforce.ui.view.DialogPresenter;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.rallatra.mforce.widget.core.WidgetContainer;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

/**
 * What widgets do outside their own view: read the common properties of a behavior node, open
 * activities and other behaviors through the page's host (so results come back to the page),
 * finish the page, show toasts and dialogs, and run loaders and observers on the host.
 */
public final class ActionRouter {

    private ActionRouter() {
    }

    // ---- properties ----

    public static String getTitle(PropertyBag property) {
        return property.getString("title");
    }

    public static String getBehaviorId(PropertyBag property) {
        return property.getString("behaviorId");
    }

    public static String getContactBehaviorId(PropertyBag property) {
        return property.getString("contactBehaviorId");
    }

    public static String getActionKey(PropertyBag property) {
        return property.getString("action");
    }

    public static String getHref(PropertyBag property) {
        return property.getString("href");
    }

    public static String getHint(PropertyBag property) {
        return property.getString("hint");
    }

    public static String getDialogTitle(PropertyBag property) {
        return property.getString("dialogTitle");
    }

    public static String getMaxLength(PropertyBag property) {
        return property.getString("maxLength");
    }

    public static boolean isRequired(PropertyBag property) {
        return property.getBoolean("required", false);
    }

    public static String getString(PropertyBag property, String key) {
        return property.getString(key);
    }

    /**
     * true, "true" or "1"; false when absent.
     */
    public static boolean getBoolean(PropertyBag property, String key) {
        return property.getBoolean(key, false);
    }

    // ---- the page ----

    /**
     * True when the page shows a stored message that is not being edited.
     */
    public static boolean isReadOnly(WidgetContext context) {
        Bundle args = context.getArgs();
        boolean editing = args != null && args.getBoolean("edit_app_msg", false);
        return context.isReady() && !editing;
    }

    /**
     * True once the page's host is gone; callbacks that arrive then are dropped.
     */
    public static boolean isInvalid(WidgetContext context) {
        Object owner = owner(context);
        if (owner instanceof Fragment) {
            return !((Fragment) owner).isAdded();
        }
        if (owner instanceof Activity) {
            return ((Activity) owner).isFinishing();
        }
        return context.getContext() == null;
    }

    /**
     * A reply of the page's message goes out with it, under the shown message's id.
     */
    public static boolean shouldSendWithApp(WidgetContext context) {
        return !StringUtils.isEmpty(context.getMsgId()) && context.getAppInfo() != null;
    }

    /**
     * The page's collected message under a new format, e.g. for a screen that completes it.
     */
    public static MqttMessage buildMessage(WidgetContext context, String format) {
        WidgetDataHolder holder = context.getCallback();
        MqttMessage message = holder != null ? holder.copyMsgData() : new MqttMessage();
        if (message.getId() == null) {
            message.setId(context.getMsgId());
        }
        if (message.getAppId() == null) {
            message.setAppId(context.getAppId());
        }
        message.setFormat(format);
        return message;
    }

    // ---- activities and behaviors ----

    public static void startActivity(WidgetContext context, Intent intent) {
        Object owner = owner(context);
        if (owner instanceof Fragment) {
            ((Fragment) owner).startActivity(intent);
        } else if (owner instanceof Activity) {
            ((Activity) owner).startActivity(intent);
        } else if (context.getContext() != null) {
            context.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The result comes back to the page's widgets through onActivityResult.
     */
    public static void startActivityForResult(WidgetContext context, Intent intent, int requestCode) {
        Object owner = owner(context);
        if (owner instanceof Fragment) {
            ((Fragment) owner).startActivityForResult(intent, requestCode);
        } else if (owner instanceof Activity) {
            ((Activity) owner).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens a behavior of the app for a message (null for none); false when no behavior is given.
     */
    public static boolean startBehavior(WidgetContext context, String appId, String msgId, String behaviorId,
                                        Bundle args) {
        if (StringUtils.isEmpty(behaviorId) || context.getContext() == null) {
            return false;
        }
        startActivity(context, WidgetActivity.newIntent(context.getContext(), appId, msgId, behaviorId,
                context.getBehaviorId(), args));
        return true;
    }

    public static boolean startBehavior(WidgetContext context, String appId, String msgId, String behaviorId) {
        return startBehavior(context, appId, msgId, behaviorId, null);
    }

    /**
     * Opens a behavior from a screen outside the widget pages.
     */
    public static boolean startBehavior(AppActionCallback callback, Context context, String appId, String msgId,
                                        String behaviorId, Bundle args) {
        if (StringUtils.isEmpty(behaviorId)) {
            return false;
        }
        callback.startActivity(WidgetActivity.newIntent(context, appId, msgId, behaviorId, args));
        return true;
    }

    public static boolean startBehaviorForResult(WidgetContext context, String appId, String msgId,
                                                 String behaviorId, Bundle args, int requestCode) {
        if (StringUtils.isEmpty(behaviorId) || context.getContext() == null) {
            return false;
        }
        startActivityForResult(context, WidgetActivity.newIntent(context.getContext(), appId, msgId, behaviorId,
                context.getBehaviorId(), args), requestCode);
        return true;
    }

    /**
     * Opens the behavior in place of this page.
     */
    public static boolean replaceBehavior(WidgetContext context, String appId, String msgId, String behaviorId,
                                          Bundle args) {
        if (!startBehavior(context, appId, msgId, behaviorId, args)) {
            return false;
        }
        closeContext(context);
        return true;
    }

    /**
     * Opens the behavior that the property names, for this page's app; false when it names none.
     */
    public static boolean runAction(PropertyBag property, WidgetContext context, Bundle args) {
        return startBehavior(context, context.getAppId(), null, getBehaviorId(property), args);
    }

    public static boolean runActionForResult(PropertyBag property, WidgetContext context, Bundle args,
                                             int requestCode) {
        return startBehaviorForResult(context, context.getAppId(), null, getBehaviorId(property), args,
                requestCode);
    }

    /**
     * Closes the page with RESULT_OK and the data.
     */
    public static void finishWithResult(WidgetContext context, Intent data) {
        Activity activity = activity(context);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    public static void closeContext(WidgetContext context) {
        Activity activity = activity(context);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Takes a page shown as a fragment off its host's back stack; a page of its own is closed.
     */
    public static void prepareDismiss(WidgetContext context) {
        Object owner = owner(context);
        if (owner instanceof Fragment && ((Fragment) owner).getFragmentManager() != null
                && ((Fragment) owner).getFragmentManager().getBackStackEntryCount() > 0) {
            ((Fragment) owner).getFragmentManager().popBackStack();
        } else {
            closeContext(context);
        }
    }

    /**
     * Drops the input collected for a send.
     */
    public static void resetState(WidgetContext context) {
        context.reset();
    }

    // ---- feedback ----

    public static void showToast(WidgetContext context, int textRes) {
        Context host = context.getContext();
        if (host != null) {
            Toast.makeText(host, textRes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(WidgetContext context, CharSequence text) {
        Context host = context.getContext();
        if (host != null && !StringUtils.isEmpty(text)) {
            Toast.makeText(host, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showError(WidgetContext context) {
        showToast(context, R.string.widget_action_failed);
    }

    public static void showRetry(WidgetContext context) {
        showToast(context, R.string.widget_action_retry);
    }

    /**
     * Asks for a value the property requires: its hint, or its title.
     */
    public static void showRequiredHint(PropertyBag property, WidgetContext context) {
        Context host = context.getContext();
        if (host == null) {
            return;
        }
        String hint = getHint(property);
        if (StringUtils.isEmpty(hint)) {
            String title = getTitle(property);
            hint = host.getString(R.string.please_select_fmt, title != null ? title : "");
        }
        showToast(context, hint);
    }

    public static AlertDialog showDialog(WidgetContext context, String title, String message, String positive,
                                         String negative, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = ViewUtils.createAlertDialog(context.getContext());
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        if (positive != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, listener);
        }
        if (negative != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, (DialogInterface.OnClickListener) null);
        }
        dialog.show();
        return dialog;
    }

    /**
     * An options dialog over the page's activity; null when the page has none.
     */
    public static OptionsDialog createOptionsDialog(WidgetContext context, DialogActionListener listener,
                                                    boolean cancelButton) {
        Activity activity = activity(context);
        return activity == null ? null : DialogPresenter.newOptionsDialog(activity, listener, cancelButton);
    }

    /**
     * The property's title on the button; no title hides it.
     */
    public static void bindToButton(PropertyBag property, Button button) {
        String title = getTitle(property);
        if (StringUtils.isEmpty(title)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(title);
            button.setVisibility(View.VISIBLE);
        }
    }

    // ---- lists ----

    /**
     * Shows the root's empty view in place of the list while the list has no rows.
     */
    public static void bindView(ListView list, View root) {
        View empty = root != null ? root.findViewById(R.id.empty_view) : null;
        if (empty != null) {
            list.setEmptyView(empty);
        }
    }

    /**
     * The look of the lists inside widget pages: no cache colour, no divider after the footer.
     */
    public static void setupListView(ListView list) {
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setFooterDividersEnabled(false);
    }

    // ---- loaders and observers ----

    public static <D> void initLoader(WidgetContext context, int id, Bundle args,
                                      LoaderManager.LoaderCallbacks<D> callbacks) {
        LoaderManager manager = loaderManager(context);
        if (manager != null) {
            manager.initLoader(id, args, callbacks);
        }
    }

    /**
     * Loads again with the callbacks of the running loader.
     */
    public static void restartLoader(WidgetContext context, int id) {
        LoaderManager manager = loaderManager(context);
        if (manager != null && manager.getLoader(id) != null) {
            manager.getLoader(id).onContentChanged();
        }
    }

    public static void destroyLoader(WidgetContext context, int id) {
        LoaderManager manager = loaderManager(context);
        if (manager != null) {
            manager.destroyLoader(id);
        }
    }

    public static void registerObserver(WidgetContext context, Uri uri, boolean descendants,
                                        ContentObserver observer) {
        Context host = context.getContext();
        if (host != null) {
            host.getContentResolver().registerContentObserver(uri, descendants, observer);
        }
    }

    public static void unregisterObserver(WidgetContext context, ContentObserver observer) {
        Context host = context.getContext();
        if (host != null) {
            host.getContentResolver().unregisterContentObserver(observer);
        }
    }

    // ---- helpers ----

    private static Object owner(WidgetContext context) {
        WidgetContainer container = context.getContainer();
        return container != null ? container.getOwner() : null;
    }

    private static Activity activity(WidgetContext context) {
        Object owner = owner(context);
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getActivity();
        }
        if (owner instanceof Activity) {
            return (Activity) owner;
        }
        return context.getContext() instanceof Activity ? (Activity) context.getContext() : null;
    }

    private static LoaderManager loaderManager(WidgetContext context) {
        Object owner = owner(context);
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getLoaderManager();
        }
        if (owner instanceof FragmentActivity) {
            return ((FragmentActivity) owner).getSupportLoaderManager();
        }
        return null;
    }
}

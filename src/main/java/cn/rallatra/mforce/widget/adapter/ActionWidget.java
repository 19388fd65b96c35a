package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.FloatingWidget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

/**
 * A button placed on a view that another widget owns (a title bar, a form row's button): it binds
 * the host view to its property in attachView, reacts to clicks and can send a message through its
 * own loader.
 */
public abstract class ActionWidget extends FloatingWidget implements View.OnClickListener, ListCallback {

    private ListLoader loader;

    /**
     * Shows the property on the host: a text view gets the title as its text, the title bar its
     * right button with the icon beside the title, any other view an icon button. The returned view
     * takes the clicks.
     */
    protected final View bindButton(View host, PropertyBag property, int iconRes) {
        View button;
        String title = ActionRouter.getTitle(property);
        if (host instanceof TextView) {
            if (!StringUtils.isEmpty(title)) {
                ((TextView) host).setText(title);
            } else if (iconRes != 0) {
                host.setBackgroundResource(iconRes);
            }
            button = host;
        } else if (host.findViewById(R.id.title_right_img_btn) != null) {
            button = ViewUtils.setRightButton(host, this, iconRes);
            if (!StringUtils.isEmpty(title)) {
                ((TextView) button).setText(title);
            }
        } else {
            ImageView icon = new ImageView(host.getContext());
            icon.setImageResource(iconRes);
            if (!StringUtils.isEmpty(title)) {
                icon.setContentDescription(title);
            }
            ((ViewGroup) host).addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            button = icon;
        }
        button.setVisibility(property.isVisible() ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
        return button;
    }

    protected final View bindButton(View host, PropertyBag property) {
        return bindButton(host, property, 0);
    }

    protected final void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A property marked "disabled" takes no clicks.
     */
    protected final boolean isDisabled(PropertyBag property) {
        return property.getBoolean("disabled", false);
    }

    @Override
    public void onClick(View view) {
        ViewUtils.showActionFeedback(view);
    }

    /**
     * Sends the message through this widget's loader; the result comes to onLoadResult.
     */
    protected final void sendMessage(MqttMessage message) {
        if (loader == null) {
            WidgetContext context = getWidgetContext();
            loader = new ListLoader(context, new LoaderContext(context.getContext()), this);
        }
        loader.send(message, true);
    }

    /**
     * The answer to a message sendMessage sent (null when it failed); the default tells a failure.
     */
    @Override
    public void onLoadResult(ListLoader loader, String id, String result) {
        if (result == null && !ActionRouter.isInvalid(getWidgetContext())) {
            ActionRouter.showToast(getWidgetContext(), R.string.widget_action_failed);
        }
    }

    @Override
    protected void release() {
        super.release();
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }
}

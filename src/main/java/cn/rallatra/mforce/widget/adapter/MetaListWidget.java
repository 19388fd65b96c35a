/*
 * Form row that opens a metadata list screen for the current app. On a fresh inflation it asks
 * DataSubmitter to load the app's areas. When the response arrives, it enables the row and sets
 * this widget as its click listener only if the context is not invalid and the submit state is 1
 * or 2. onClick turns each "metaDatas" property bag into a MetaData, wraps them in a
 * MetaDataContainer and starts ViewNodeList with a mode taken from the same submit state.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;

import cn.rallatra.mforce.logic.DataSubmitter;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.MetaDataContainer;
import cn.rallatra.mforce.ui.ViewNodeList;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;

import java.util.ArrayList;
import java.util.List;

public class MetaListWidget extends BaseFormWidget {

    /** The app's areas come from the server as the row is built; the row opens once they give the user a state. */
    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // Only a fresh inflation triggers the area request; a recycled row keeps the enabled state
        // and listener it was given before.
        boolean first = view == null;
        final View row = super.loadView(view, inflater, container);
        if (first) {
            new DataSubmitter(getWidgetContext().getContext()).loadAreas(getWidgetContext().getAppId(), new ActionClickListener() {
                @Override
                public void onResponse(Response response) {
                    // The response callback is not assumed to run on the main thread, so the view
                    // changes are posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean available = !ActionRouter.isInvalid(getWidgetContext()) && isAvailable();
                            row.setEnabled(available);
                            row.setOnClickListener(available ? MetaListWidget.this : null);
                        }
                    });
                }
            });
        }
        return row;
    }

    @Override
    protected final boolean isAvailable() {
        WidgetContext context = getWidgetContext();
        String appId = context.getAppId();

        String userId = UserInfo.getInstance().getUserId();
        int state = DataSubmitter.getSubmitState(context.getContext(), userId, appId);

        // Any other state, such as 0 or a negative value, makes the row unavailable.
        boolean available = (2 == state) || (1 == state);
        return available;
    }

    @Override
    public void onClick(View v) {
        WidgetContext context = getWidgetContext();
        String appId = context.getAppId();
        UserInfo info = UserInfo.getInstance();
        String userId = info.getUserId();

        PropertyBag bag = getProperty();
        Context c = context.getContext();

        List<MetaData> list = null;
        // A missing, null or empty list leaves list null, and the container is then serialized
        // with a null list.
        if (bag.has("metaDatas")) {
            List<PropertyBag> bags = bag.getList("metaDatas");
            if (bags != null && !bags.isEmpty()) {
                list = new ArrayList<MetaData>();
                // Every key is optional: a MetaData keeps its default for any key its bag lacks,
                // and each bag adds one entry even if it has none of the keys.
                for (PropertyBag b : bags) {
                    MetaData md = new MetaData();
                    if (b.has("obj")) {
                        md.setObj(b.getString("obj"));
                    }

                    if (b.has("metaType")) {
                        md.setMetaType(b.getString("metaType"));
                    }

                    if (b.has("key")) {
                        md.setKey(b.getString("key"));
                    }

                    if (b.has("inputType")) {
                        md.setInputType(b.getString("inputType"));
                    }

                    if (b.has("length")) {
                        md.setLength(Integer.valueOf(b.getInt("length", 0)));
                    }

                    if (b.has("tip")) {
                        md.setTip(b.getString("tip"));
                    }

                    if (b.has("autoHeight")) {
                        md.setAutoHeight(b.getBoolean("autoHeight", false));
                    }

                    list.add(md);
                }
            }
        }

        int state = DataSubmitter.getSubmitState(c, userId, appId);
        // Submit state 2 opens the screen in mode 3; every other state, including 1, opens it in
        // mode 4.
        int mode = (2 == state) ? 3 : 4;

        MetaDataContainer md = new MetaDataContainer();
        md.setMetaDatas(list);
        Intent intent = ViewNodeList.createIntent(c, null, null, appId, mode, md.toJson());

        ActionRouter.startActivity(context, intent);
    }
}

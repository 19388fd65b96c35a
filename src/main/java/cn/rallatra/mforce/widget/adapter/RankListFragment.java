/*
 * Shows a ranking list whose kind comes from the "group" property. The first onShow starts a
 * request through RankQuery with a LoadingHelper, which delivers the response to onResponse
 * through this ResponseListener. onResponse turns the rows into RankItems and feeds them to a
 * RankAdapter, which it creates on the first response. release frees the loading helper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.ui.adapter.RankAdapter;
import cn.rallatra.mforce.logic.RankQuery;
import cn.rallatra.mforce.logic.transport.data.RankItem;
import cn.rallatra.mforce.logic.transport.data.TableRowsResp;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.LoadingAdapter;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;

import com.google.gson.JsonArray;

import java.util.ArrayList;

public class RankListFragment extends ItemViewBinder implements ResponseListener {
    private boolean rankLoaded;
    private String rankType;
    private RankAdapter rankAdapter;
    /**
     * Loading helper for the running request, kept so release can free it.
     */
    private LoadingHelper rankTask;

    @Override
    protected final View loadView(View resource, LayoutInflater inflater,
            ViewGroup container) {
        if (resource == null) {
            resource = super.loadView(resource, inflater, container);
            PropertyBag property = this.getProperty();
            // Without this property rankType stays null, and onShow requests nothing.
            if (property.has("group")) {
                this.rankType = property.getString("group");
            }
        }
        return resource;
    }

    @Override
    public final void onResponse(Response response) {
        JsonArray rankArray;
        ArrayList<RankItem> rankItemList;
        TableRowsResp tableRowsResp = (TableRowsResp) response.getData();
        // Gson parses the rows with the list type captured by RankTypeToken; a missing response
        // body, missing rows or zero rows give a null list rather than an empty one.
        rankItemList = tableRowsResp != null
                && (rankArray = tableRowsResp.getRows()) != null
                && rankArray.size() > 0 ? (ArrayList<RankItem>) JsonUtils
                .getGson().fromJson(rankArray, new RankTypeToken(this).getType())
                : null;
        // The adapter is created and attached on the first response, and its label provider shows
        // activation figures only for the "rankActivate" type; later responses replace the items
        // and refresh the list.
        if (this.rankAdapter == null) {
            this.rankAdapter = new RankAdapter(this
                    .getWidgetContext().getContext(), new RankItemLabelProvider(
                    this.getWidgetContext().getContext(), "rankActivate"
                            .equals(rankType)));
            this.rankAdapter.setItems(rankItemList);
            this.setAdapter(this.rankAdapter);
        } else {
            this.rankAdapter.setItems(rankItemList);
            this.rankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final boolean needsLoad() {
        // Loading is started from onShow instead.
        return false;
    }

    @Override
    protected final void release() {
        super.release();
        if (this.rankTask != null) {
            this.rankTask.release();
            this.rankTask = null;
        }
    }

    @Override
    protected final void onShow() {
        super.onShow();
        // The ranking is requested only once
        if ((!this.rankLoaded)) {
            this.rankLoaded = true;
        } else {
            return;
        }
        if (("rankActivate".equals(this.rankType)) || ("rankDynamic".equals(this.rankType))) {
            WidgetContext context = this.getWidgetContext();
            Bundle param = context.getArgs();
            if (param != null) {
                // The request needs a group id from the widget arguments; bt_is_company_id
                // defaults to false.
                String groupId = param.getString("bt_client_id");
                if (groupId != null) {
                    boolean internal = param.getBoolean("bt_is_company_id",
                            false);
                    // The helper is started and given its loading adapter before the request is
                    // issued.
                    this.rankTask = new LoadingHelper(context, this);
                    this.rankTask.start();
                    LoadingAdapter la = new LoadingAdapter(
                            context.getContext());
                    this.rankTask.setAdapter(la);
                    boolean isPending = false;
                    if ("rankActivate".equals(this.rankType)) {
                        isPending = new RankQuery(context.getContext())
                                .fetchActivated(
                                        groupId,
                                        internal,
                                        new RequestCallback(
                                                this.rankTask));
                    } else {
                        isPending = new RankQuery(context.getContext())
                                .fetchDynamic(groupId, internal,
                                        new RequestCallback(
                                                this.rankTask));
                    }
                    // When the fetch returns true, the loading adapter is disabled.
                    if (isPending) {
                        la.setEnabled(false);
                    }
                }
            }
        }
    }
}

/*
 * Hosts the workbench view and drives two loading paths. onCreateLoader serves a GradeDataLoader
 * for loader id 20016. On first inflation, loadView sets up a LoadingHelper with a LoadingAdapter
 * and has a GradeManager request a reset for the current user through a callback built on that
 * helper. destroy releases the helper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.extend.school.grade.GradeManager;
import cn.rallatra.mforce.extend.school.grade.loader.GradeDataLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.LoadingAdapter;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.core.request.Response;

public class WorkbenchFragment
        extends BaseWidgetFragment
        implements ResponseListener {
    private LoadingHelper loadingHelper;
    private GradeDataLoader todoLoader;
    private GradeManager listLoader;

    public WorkbenchFragment() {
    }

    @Override
    public final void onResponse(Response response) {
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle loaderArgs) {
        Loader loader;
        switch(loaderId) {
            case 20016: {
                // The loader is built once, with the current user id passed as both user
                // arguments. A repeat request reuses it and calls onContentChanged, so the
                // existing loader is marked changed instead of being replaced.
                if(this.todoLoader == null) {
                    WidgetContext widgetContext = this.getWidgetContext();
                    this.todoLoader = new GradeDataLoader(widgetContext.getContext(), UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                }
                else {
                    this.todoLoader.onContentChanged();
                }

                loader = this.todoLoader;
                break;
            }
            default: {
                loader = super.onCreateLoader(loaderId, loaderArgs);
                break;
            }
        }

        return loader;
    }

    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if(view == null) {
            view = super.loadView(view, inflater, container);
            WidgetContext widgetContext = this.getWidgetContext();
            String userId = UserInfo.getInstance().getUserId();
            // The helper is created and started once and reused by later inflations. Its
            // controller is still disabled and a reset requested each time a view is inflated
            // here.
            if(this.loadingHelper == null) {
                this.loadingHelper = new LoadingHelper(this.getWidgetContext(), this);
                this.loadingHelper.start();
                LoadingAdapter loadingAdapter = new LoadingAdapter(this.getWidgetContext().getContext());
                this.loadingHelper.setAdapter(loadingAdapter);
            }

            LoadingHelper loadingHelper = this.loadingHelper;
            loadingHelper.getController().setEnabled(false);
            if(this.listLoader == null) {
                this.listLoader = new GradeManager(this.getWidgetContext().getContext());
            }

            this.listLoader.requestReset(userId, new RequestCallback(loadingHelper));
        }

        return view;
    }

    protected final void destroy() {
        // Base teardown runs first; the helper is then released and cleared, so a later loadView
        // builds a fresh one.
        super.destroy();
        if(this.loadingHelper != null) {
            this.loadingHelper.release();
            this.loadingHelper = null;
        }
    }
}

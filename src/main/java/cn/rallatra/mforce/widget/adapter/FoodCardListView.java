/*
 * Lays out a card of child widgets and gives each child LinearLayout params chosen by its widget
 * type. On first inflation it may send a type "3005" request for the current message through a
 * lazily created ListLoader that calls back into this view. The loader lives until release, which
 * frees it and clears the field. Children pass through addViewFromWidget, which shares one cached
 * params object per group of widget types.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.ContainerWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class FoodCardListView extends ContainerWidget implements ListCallback {

    private LinearLayout.LayoutParams  headParams;
    private LinearLayout.LayoutParams  defaultParams, detailParams;

    @Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup root) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.widget_view_list_in_card, root, false);

            WidgetContext widgetContext = getWidgetContext();
            boolean isRealQuery = ActionRouter.getBoolean(getProperty(), "isRealQuery");
            // The server is asked only when there is no app config or the widget's isRealQuery
            // property is true.
            boolean requestServer = widgetContext.getAppConfig() == null || isRealQuery;
            if (requestServer) {
                MqttMessage request = new MqttMessage();
                request.setAppId(widgetContext.getAppId());
                request.setBehaviorId(widgetContext.getBehaviorId());
                request.setId(widgetContext.getMsgId());
                request.setType("3005");

                ErrorHandler.prepare(request);
                // The loader is reused if the view is rebuilt, and release clears it so a later
                // load creates a fresh one.
                if (mLoader == null) {
                    mLoader = new ListLoader(getWidgetContext(), this);
                }
                mLoader.send(request, false);
            }
            ViewGroup tabContainer = (ViewGroup) contentView;
            // The inflated root itself becomes the container that child widget views are added to.
            setContainer(tabContainer);
        }
        return contentView;
    }

    @Override
    protected final void addViewFromWidget(View v, Widget widget) {
        // Header-type widgets get only a top margin, the listed card body widgets get side and top
        // margins, and all other widgets get side margins plus the bottom item background.
        Resources resources = getWidgetContext().getContext().getResources();

        //容器中的子widget创建后需要设置它的布局属性。
        if (widget instanceof RegisterIntroFragment || widget instanceof PostFooterAdapter) {
            // Each params object is built once, and that same instance is then set on every child
            // of its group, so a later change to it affects them all.
            if (headParams == null) {
                headParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                headParams.topMargin = resources.getDimensionPixelOffset(R.dimen.widget_foot_card_head_top);
            }
            v.setLayoutParams(headParams);
        } else if (widget instanceof CardBodyWidget
                || widget instanceof TextCard || widget instanceof MediaShowCard
                || widget instanceof CardRemarkWidget || widget instanceof RegisterFragment
                || widget instanceof CourseTitleItem  || widget instanceof CardInfoWidget) {
            if (detailParams == null) {
                detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Left margins use getDimensionPixelSize, which rounds, while right and top use
                // getDimensionPixelOffset, which truncates, so a fractional dimension can differ
                // by one pixel.
                detailParams.leftMargin = resources.getDimensionPixelSize(R.dimen.usual_padding_left);
                detailParams.rightMargin = resources.getDimensionPixelOffset(R.dimen.usual_padding_right);
                detailParams.topMargin = resources.getDimensionPixelOffset(R.dimen.widget_foot_card_detail_top);
            }
            v.setLayoutParams(detailParams);
        } else {
            if (defaultParams == null) {
                defaultParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                defaultParams.leftMargin = resources.getDimensionPixelSize(R.dimen.usual_padding_left);
                defaultParams.rightMargin = resources.getDimensionPixelOffset(R.dimen.usual_padding_right);
            }
            v.setLayoutParams(defaultParams);
            
            // Only children in the default group get the bottom-item background drawable.
            ViewUtils.setBackground(v, R.drawable.bg_pref_item_bottom);
        }
        // Params are set before the view is handed to the parent container.
        super.addViewFromWidget(v, widget);
    }

    private ListLoader mLoader;

    @Override
    public final void onLoadResult(ListLoader listLoader, String key, String action) {}

    @Override
    protected final void release() {
        super.release();
        if (mLoader == null) {
            return;
        }
        mLoader.release();
        mLoader = null;
    }
}

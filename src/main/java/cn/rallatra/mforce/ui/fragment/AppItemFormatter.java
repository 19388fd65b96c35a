package cn.rallatra.mforce.ui.fragment;

import android.content.Context;

import cn.rallatra.mforce.extend.school.report.AppInfo;
import cn.ixdevan.sxyf.R;

/**
 * An app row of the app selection: the app's name, icon and price.
 */
final class AppItemFormatter implements ItemFormatter<AppInfo> {
    private final Context context;

    AppItemFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getContent(AppInfo app) {
        Integer price = app.getPrice();
        return price == null || price.intValue() == 0 ? context.getString(R.string.app_price_free)
                : context.getString(R.string.app_price, price);
    }

    @Override
    public String getIcon(AppInfo app) {
        return app.getIcon();
    }

    @Override
    public String getTitle(AppInfo app) {
        return app.getName();
    }
}

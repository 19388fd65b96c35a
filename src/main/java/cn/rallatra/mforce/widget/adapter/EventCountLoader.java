/*
 * Loader callbacks that fill five of EventBar's tag badges from a TagCountLoader result, which is
 * a map from tag key to count. The loader is stored in owner.countLoader so it survives between
 * requests. onLoadFinished writes straight into the owner's package-private badge fields, so
 * EventBar.loadView must already have bound them.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.extend.school.logic.loader.TagCountLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.HashMap;

final class EventCountLoader implements LoaderManager.LoaderCallbacks {

    final EventBar owner;

    EventCountLoader(EventBar owner) {
        this.owner = owner;
    }

    @Override
    public final Loader<HashMap<String, Integer>> onCreateLoader(int id, Bundle args) {
        Context context = null;
        TagCountLoader loader = null;
        final WidgetContext widgetContext = owner.getWidgetContext();
        switch (id) {
            case 20039:
                // Reuses the stored loader and signals changed content so that it reloads; ids
                // other than 20039 get null.
                if (owner.countLoader == null) {
                    context = widgetContext.getContext();
                    owner.countLoader = new TagCountLoader(context, widgetContext.getAppId(), UserInfo.getInstance().getUserId());
                } else {
                    owner.countLoader.onContentChanged();
                }
                loader = owner.countLoader;
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final HashMap<String, Integer> result = (HashMap<String, Integer>) data;
        switch (loader.getId()) {
            case 20039:
                // For each tag key, a positive count sets the badge to -1 and any other stored
                // value is shown as is, while an absent key shows 0. Example: {9=5, 10=0} gives
                // detail -1 and award 0, and athlete, moment and contribute get 0.
                if (result != null && !result.isEmpty()) {
                    int value;
                    if (result.containsKey("9")) {
                        value = result.get("9");
                        owner.detailNotify.setNumber(value > 0 ? -1 : value);
                    } else {
                        owner.detailNotify.setNumber(0);
                    }
                    if (result.containsKey("10")) {
                        value = result.get("10");
                        owner.awardNotify.setNumber(value > 0 ? -1 : value);
                    } else {
                        owner.awardNotify.setNumber(0);
                    }
                    if (result.containsKey("11")) {
                        value = result.get("11");
                        owner.athleteNotify.setNumber(value > 0 ? -1 : value);
                    } else {
                        owner.athleteNotify.setNumber(0);
                    }
                    if (result.containsKey("12")) {
                        value = result.get("12");
                        owner.momentNotify.setNumber(value > 0 ? -1 : value);
                    } else {
                        owner.momentNotify.setNumber(0);
                    }
                    // When key 13 is present, the break leaves the switch here and skips the
                    // shared zeroing below, so contribute keeps its value; for example {13=2}
                    // gives contribute -1.
                    if (result.containsKey("13")) {
                        value = result.get("13");
                        owner.contributeNotify.setNumber(value > 0 ? -1 : value);
                        break;
                    }
                } else {
                    // A null or empty map zeroes these four badges; the line after the if/else
                    // zeroes contribute in this case too.
                    owner.detailNotify.setNumber(0);
                    owner.awardNotify.setNumber(0);
                    owner.athleteNotify.setNumber(0);
                    owner.momentNotify.setNumber(0);
                }
                owner.contributeNotify.setNumber(0);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }
}

/*
 * Handles clicks on a PositionCard's map image: it reads the location carried in the message's app
 * config and opens a location screen at those coordinates, with the address.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.BaseLocation;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.widget.core.WidgetContext;

final class CardMapClickListener implements View.OnClickListener {
    final PositionCard card;

    CardMapClickListener(PositionCard positionCard) {
        this.card = positionCard;
    }

    @Override
    public final void onClick(View view) {
        WidgetContext widgetContext = card.getWidgetContext();
        MqttMessage config = widgetContext.getAppConfig();

        // Without an app config the tap does nothing; a config without location data only logs a
        // warning.
        if (config == null) {
            return;
        }

        LocationData positionExt = config.getMessageExtra();
        if (positionExt == null) {
            Logger.warn("CardMapShow", "onClick but position is null.");
        } else {
            Context context = widgetContext.getContext();
            // Latitude and longitude arrive as strings and are parsed with Double.valueOf, so both
            // must be numeric here.
            Intent intent = BaseLocation.createIntent(context, Double.valueOf(positionExt
                            .getLatitude()), Double.valueOf(positionExt.getLongitude()),
                    positionExt.getAddress());
            ActionRouter.startActivity(widgetContext, intent);
        }
    }
}

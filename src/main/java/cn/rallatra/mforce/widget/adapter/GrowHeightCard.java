/*
 * Shows a growth height as a one-line text card with an icon, taken from a message whose extension
 * type is "0" and whose extension parses as height data. onMessage hides the card for any other
 * type, an empty extension or unparsable data. Otherwise it sets the icon and passes the parsed
 * data to showGrowthHeight, which subclasses can override along with getGrowIconRes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.GrowthHeightData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class GrowHeightCard extends BaseTextCard{

    @Override
    protected final boolean isExpandable() {
        return true;
    }

    protected void showGrowthHeight(GrowthHeightData heightData, Context context) {
        float height = heightData.getHeight();
        // A height of 0 is treated as no measurement and hides the card.
        if (height == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // a height without fraction is shown as a whole number
            int heightInt = 0;
            // The fraction is read in hundredths. 120.0 gives 0, so heightInt becomes 120 and the
            // text shows "120"; 120.5 gives 50, heightInt stays 0 and the text shows "120.5".
            float decimal = height*100 % 100;
            if (decimal == 0) {
                heightInt = (int)Math.ceil(height);
            }

            String heightText = "";
            if (heightInt > 0) {
                heightText = String.format(context.getString(R.string.growth_height_format), String.valueOf(heightInt));
            }else{
                heightText = String.format(context.getString(R.string.growth_height_format), String.valueOf(height));
            }
            setText(heightText);
        }
    }



    @Override
    protected final boolean isAutoHeight() {
        return false;
    }

    protected int getGrowIconRes() {
        return R.drawable.ic_card_grow_height;
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        WidgetContext widgetContext = getWidgetContext();
        MqttMessage message = widgetContext.getAppConfig();
        String extensionType = message.getExtensionType();
        // The title is hidden on every message, before the type check, so it stays hidden even
        // when the card is shown.
        setTitleVisible(false);
        if (!"0".equals(extensionType)) {
            setVisibility(View.GONE);
        } else {

            String extension = message.getExtension();
            if(StringUtils.isEmpty(extension)){
                setVisibility(View.GONE);
                return;
            }
            GrowthHeightData heightData = GrowthHeightData.parse(extension);
            if(heightData == null){
                setVisibility(View.GONE);
                return;
            }

            setVisibility(View.VISIBLE);
            Context context = widgetContext.getContext();
            BaseTextCard.setIcon(context, getIconView(), getGrowIconRes());
            showGrowthHeight(heightData,context);
        }
    }
}

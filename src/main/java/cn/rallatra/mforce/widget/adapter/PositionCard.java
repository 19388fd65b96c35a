/*
 * Shows the location carried in the message's app config as an address line and, when enabled, a
 * map image; tapping the map goes through CardMapClickListener. loadView reads the showMap flag
 * and the title label from the widget properties once per inflation, and onMessage reuses them on
 * every message. getDividerTarget then picks whichever of the map and the address row is visible.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.MapImageView;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class PositionCard extends Widget {
	private MapImageView mapView;
	private View mapWrapper;
	private View itemView;
	private TextView addressView;
    private String label;
	
	/**
	 * Defaults to true; only a showMap property present in the bag changes it.
	 */
	private boolean showMap = true;

	@Override
	protected final View loadView(View convertView, LayoutInflater infalter, ViewGroup parent) {
        // Views are looked up and the listener is set only for a fresh view; a passed convertView
        // is returned as it is.
        if (convertView == null) {
            View view = infalter.inflate(R.layout.widget_card_position, parent, false);
            convertView = view;

            addressView = (TextView) view.findViewById(R.id.widget_address);
            ViewUtils.setTextStyle(addressView);
            mapView = (MapImageView) view.findViewById(R.id.widget_map);
            itemView = view.findViewById(R.id.widget_item);
            mapWrapper = view.findViewById(R.id.widget_map_wrapper);
            PropertyBag propertyBag = getProperty();
            if (propertyBag.has("showMap")) {
                showMap = ActionRouter.getBoolean(propertyBag, "showMap");
            }
            label = ActionRouter.getTitle(propertyBag);

            mapView.setOnClickListener(new CardMapClickListener(this));
        }
        return convertView;
    }

	@Override
	protected final void onMessage(WidgetDataHolder data) {
        WidgetContext widgetContext = getWidgetContext();
		MqttMessage config = widgetContext.getAppConfig();
		Context context = widgetContext.getContext();
		View v = getView();
		
		// A missing config or missing location hides the whole card and leaves the child views
		// unchanged.
		if (config == null || config.getMessageExtra() == null) {
			v.setVisibility(View.GONE);
			return;
		} else {
			v.setVisibility(View.VISIBLE);
		}
		
		LocationData positionVo = config.getMessageExtra();
		
		String address = positionVo.getAddress();
		// The locate icon is set only for a non-empty address; an empty one keeps whatever icon
		// the view already had.
		if(!StringUtils.isEmpty(address)) {
		    BaseTextCard.setIcon(context, addressView, R.drawable.ic_card_locate);
		}

		if (StringUtils.isEmpty(label)) {
			addressView.setText(address);
		} else {
			String fullAddress = widgetContext.getContext().getString(
					R.string.widget_text_with_colon, label, address);
			// The color span runs from label.length() to the end of the text. For example, with
			// label "Place" (5 characters) and formatted text "Place: Park", the characters ":
			// Park" get the value color.
			SpannableString spString = new SpannableString(fullAddress);
			spString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.widget_card_form_item_value_color)),
					label.length(), fullAddress.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			addressView.setText(spString);
		}

        ViewUtils.setVisibleIfNotEmpty(addressView, address);

		if (showMap) {
            String latitude = positionVo.getLatitude();
            String longitude = positionVo.getLongitude();
            // The map shows only when both coordinate strings are non-empty; they are parsed with
            // Double.valueOf, so they must be numeric.
            if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
                mapWrapper.setVisibility(View.VISIBLE);

                mapView.setLocation(Double.valueOf(positionVo.getLatitude()),
                        Double.valueOf(positionVo.getLongitude()));
            } else {
                mapWrapper.setVisibility(View.GONE);
            }
        } else {
			mapWrapper.setVisibility(View.GONE);
		}
	}

    @Override
    protected final View getDividerTarget() {
        View result = null;
        View cardView = getView();
        // Only a visible card gets a divider target: the map wrapper if it is shown, else the item
        // row if it is shown, else null.
        if (cardView != null && cardView.getVisibility() == View.VISIBLE) {
            if (mapWrapper != null && mapWrapper.getVisibility() == View.VISIBLE) {
                result = mapWrapper;
            } else if (itemView != null && itemView.getVisibility() == View.VISIBLE) {
                result = itemView;
            }
        }
        return result;
    }

}

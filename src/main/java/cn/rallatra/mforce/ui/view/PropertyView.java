/*
 * Shows a form's fields as rows, each with the value stored for it, and opens an editor or map
 * screen when a row is tapped. setData parses the form string, collects the distinct meta types,
 * and queries CompanyProperties once for the group and owner. It then returns the current rows to
 * a pool kept per layout id and binds each MetaData through bindItem. bindItem takes the matching
 * entries out of the query result and records them in propertyMap. Entries that are still left and
 * carry a label become custom rows when a custom item was set aside. onClick maps a row's view id
 * back to items or customItem and reads propertyMap and location from the last setData, so it
 * depends on that call's state.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.MetaDataContainer;
import cn.rallatra.mforce.ui.MultiTextEditor;
import cn.rallatra.mforce.ui.NodeLocation;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Shows each form field (MetaData) with its stored CompanyProperties value as a row in propsLayout.
 * Row views are recycled per layout id between setData calls.
 */
public class PropertyView extends LinearLayout
        implements View.OnClickListener {

    /**
     * Kept from the constructor and used for inflation, the property query and every intent built
     * in onClick.
     */
    private Context context;

    private LayoutInflater inflater;

    private LinearLayout propsLayout;

    /**
     * Set by setData; it decides the row layout, whether rows are clickable, whether the hint
     * stands in for a missing value, and whether empty fields get a row.
     */
    private boolean editable;

    private MetaDataContainer form;

    private List<MetaData> items;

    /**
     * The item whose meta type and input type are both o_custom, set aside only when editable. Its
     * add row is appended last, and onClick resolves any view id at or above items.size() to it.
     */
    private MetaData customItem;

    private String groupId;

    private String contextId;

    private Fragment fragment;

    /**
     * Parsed from the o_position entry in bindItem and reset at the start of each rebuilding
     * setData. Items bound after the position item use it to fill longitude and latitude, and
     * onClick uses it for the map view.
     */
    private LocationData location;

    /**
     * Keyed by meta type, or by label for o_custom entries; the first entry stored under a key is
     * kept. It stays null until setData rebuilds the rows, and clear() sets it back to null.
     */
    private HashMap<String, CompanyProperties> propertyMap;

    /**
     * Set when an o_longitude item is bound while a location is known; passed to the location
     * editor together with hasLatitude.
     */
    private boolean hasLongitude;

    private boolean hasLatitude;

    public PropertyView(Context context) {
        super(context);
        this.context = context;
    }

    public PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Pool of detached row views, with one stack per layout resource id. recycleViews fills it,
     * obtainView drains it and clear() empties it.
     */
    protected SparseArray<Stack<View>> viewCache;

    /**
     * Pops a pooled view for the layout, or inflates a new one against propsLayout for layout
     * params without attaching it.
     */
    private View obtainView(LayoutInflater inflater, int layoutId) {

        if (viewCache == null) {
            viewCache = new SparseArray<Stack<View>>();
        }

        Stack<View> views = viewCache.get(layoutId);
        if (views == null) {
            views = new Stack<View>();
            viewCache.put(layoutId, views);
        }

        View view;
        if (views.empty()) {
            view = inflater.inflate(layoutId, propsLayout, false);
            // recycleViews reads this tag back and unboxes it to find the right stack, so every
            // row added to propsLayout must come from here.
            view.setTag(R.id.tag_layout, layoutId);
        }
        else {
            view = views.pop();
        }

        return view;

    }

    /**
     * key becomes the label and value the summary. idx becomes the view id only for clickable
     * rows, and onClick reads it back.
     */
    private View addItemView(LayoutInflater inflater, String key, String value, int idx, String valueKey, boolean autoGrow) {

        int layoutId = R.layout.pref_item_a;
        int arrowVisibility = View.VISIBLE;

        // Only read-only rows that grow with their content use the multi-line layout; editable
        // rows always use pref_item_a.
        if (!editable && autoGrow) {
            layoutId = R.layout.pref_item_multi_lines;
        }

        View view = obtainView(inflater, layoutId);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);

        ViewUtils.setLabel(view, key);

        if (value == null) {
            value = "";
        }
        ViewUtils.resetItem(view);
        ViewUtils.setSummary(view, value);

        // Rows are inert when read-only, and longitude and latitude rows are inert even when
        // editable. The o_position row stays clickable in both modes, so with editable false and
        // valueKey o_position the else branch runs.
        if ((!editable || "o_longitude".equals(valueKey) ||
                "o_latitude".equals(valueKey)) && !"o_position".equals(valueKey)) {
            view.setOnClickListener(null);
            arrowVisibility = View.GONE;
        }
        else {
            view.setId(idx);
            view.setTag(key);
            view.setOnClickListener(this);
        }
        if (arrow != null) {
            arrow.setVisibility(arrowVisibility);
        }
        propsLayout.addView(view);
        return view;
    }

    /**
     * Matches the item to the first entry whose key equals its meta type; for o_custom the entry's
     * label must also equal the item key. The matched entry is removed from datas, so the
     * custom-row pass in setData sees only entries no item claimed.
     */
    private void bindItem(ArrayList<CompanyProperties> datas,
                          MetaData item,
                          int index) {

        if (item != null) {

            String hint = item.getTip();
            String name = item.getKey();
            String valueEx = "";
            String valueKey = item.getMetaType();

            if (datas != null && !datas.isEmpty()) {
                for (Iterator<CompanyProperties> iterator = datas.iterator(); iterator.hasNext(); ) {
                    CompanyProperties entry = iterator.next();
                    if (entry != null) {
                        String valueKeyAt = entry.getKey();
                        if (!StringUtils.isEmpty(name) && valueKeyAt.equals(valueKey)) {
                            // The position value is parsed, and its address is shown in place of
                            // the raw value.
                            if ("o_position".equals(valueKeyAt)) {
                                location =
                                        LocationData.parse(entry.getValue());
                                if (location != null) {
                                    valueEx = location.getAddress();
                                }
                            }
                            else {
                                // o_custom entries are keyed by their label. When the label
                                // differs from the item key, the loop skips that entry and keeps
                                // looking.
                                if ("o_custom".equals(valueKeyAt)) {
                                    valueKeyAt = entry.getLabel();
                                    if (!name.equals(entry.getLabel())) {
                                        continue;
                                    }
                                }
                                valueEx = entry.getValue();
                            }
                            if (!propertyMap.containsKey(valueKeyAt)) {
                                propertyMap.put(valueKeyAt, entry);
                            }
                            // Removing through the iterator lets the list shrink during the loop;
                            // the break means each item consumes at most one entry.
                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            // Longitude and latitude fall back to the parsed position only when they have no
            // stored value of their own. This depends on the o_position item coming earlier in
            // items.
            if (location != null) {
                if ("o_longitude".equals(valueKey)) {
                    hasLongitude = true;
                    if (StringUtils.isEmpty(valueEx)) {
                        valueEx = location.getLongitude();
                    }
                }
                if ("o_latitude".equals(valueKey)) {
                    if (StringUtils.isEmpty(valueEx)) {
                        valueEx = location.getLatitude();
                    }
                    hasLatitude = true;
                }
            }
            if (editable && StringUtils.isEmpty(valueEx)) {
                valueEx = hint;
            }

            // Read-only fields with no value get no row. When editable, the hint ensures a row for
            // every item bound here.
            if (!StringUtils.isEmpty(valueEx) || editable) {
                addItemView(getInflater(), name, valueEx, index, valueKey, item.isAutoHeight());
            }
        }
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    /**
     * Pushes each child onto its layout's stack, then detaches all of them, so the next binding
     * can reuse them.
     */
    private void recycleViews() {

        ViewGroup container = propsLayout;
        int count = container.getChildCount();
        View view;
        int layouId;
        Stack<View> stack;

        for (int i = 0; i < count; i++) {
            view = container.getChildAt(i);
            layouId = (Integer) view.getTag(R.id.tag_layout);
            if (viewCache == null) {
                viewCache = new SparseArray<Stack<View>>();
            }
            stack = viewCache.get(layouId);
            if (stack == null) {
                stack = new Stack<View>();
                viewCache.put(layouId, stack);
            }
            stack.push(view);
        }
        container.removeAllViews();
    }

    /**
     * Drops the pooled views, the parsed form, the items and the property map. Until setData runs
     * again, onClick returns early because items is null.
     */
    public final void clear() {
        if (viewCache != null) {
            Stack<View> views;
            for (int i = 0, N = viewCache.size(); i < N; i++) {
                views = viewCache.valueAt(i);
                if (views != null) {
                    views.clear();
                }
            }
            viewCache.clear();
            viewCache = null;
        }
        if (form != null) {
            form = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (propertyMap != null) {
            propertyMap.clear();
            propertyMap = null;
        }
    }

    /**
     * Returns without touching the current rows if the form string is empty, fails to parse, or
     * yields no meta types.
     */
    public final void setData(String form,
                              boolean editable,
                              String groupId,
                              String ownerId,
                              Fragment fragment) {

        if (StringUtils.isEmpty(form)) {
            return;
        }

        this.form = MetaDataContainer.parse(form);

        if (this.form == null) {
            return;
        }

        this.groupId = groupId;
        this.contextId = ownerId;

        items = this.form.getMetaDatas();
        this.editable = editable;
        this.fragment = fragment;

        // 筛选出所有valueKey
        List<String> valueKeys = new ArrayList<String>();
        String valueKey;

        if (items != null && !items.isEmpty()) {
            for (MetaData item : items) {
                valueKey = item.getMetaType();
                if (!StringUtils.isEmpty(valueKey) && !valueKeys.contains(valueKey)) {
                    valueKeys.add(valueKey);
                }
            }
        }

        if (valueKeys.isEmpty()) {
            return;
        }
        // One query covers all distinct keys, scoped to this group and owner.
        ArrayList<CompanyProperties> datas =
                CompanyProperties.queryByKeys(context, groupId, ownerId, valueKeys.toArray(
                        new String[valueKeys.size()]));
        // Rows are rebuilt only when stored data exists or the view is editable; otherwise the
        // previous rows stay shown.
        if ((datas != null &&
                !datas.isEmpty()) || this.editable) {

            if (propertyMap == null) {
                propertyMap = new HashMap<String, CompanyProperties>();
            }
            // Clears the previous call's map, location and custom item before rebinding, because
            // bindItem and onClick read them.
            propertyMap.clear();
            location = null;
            customItem = null;

            recycleViews();

            // Counts every item in items, whether or not it adds a row. onClick reads
            // the value back as a position in items.
            int index = 0;

            String type;

            for (MetaData item : items) {
                valueKey = item.getMetaType();
                type = item.getInputType();
                // The custom item gets no normal row, but its index is still used up so that view
                // ids keep matching positions in items.
                if ("o_custom".equals(valueKey) && editable && "o_custom".equals(type)) {
                    customItem = item;
                    index++;
                    continue;
                }
                bindItem(datas, item, index);
                index++;
            }

            // 先显示自定义字段
            if (datas != null && !datas.isEmpty() && customItem != null) {

                String name;
                String value;
                for (CompanyProperties entry : datas) {
                    name = entry.getLabel();
                    if (!StringUtils.isEmpty(name)) {
                        value = entry.getValue();
                        if (!propertyMap.containsKey(name)) {
                            propertyMap.put(name, entry);
                        }
                        addItemView(getInflater(), name, value, index, "o_custom", customItem.isAutoHeight());
                        index++;
                    }
                }
                // Emptied so the leftover entries are not reused.
                datas.clear();
            }

            // 增加自定义字段或者显示编辑字段的输入提示
            if (this.editable && customItem != null) {
                // The custom item's tip is shown as the value and its key as the label; the row is
                // tagged with that key.
                addItemView(getInflater(), customItem.getKey(), customItem.getTip(), index, "o_custom", customItem.isAutoHeight());
            }

            // Runs once after every row is in place, since the backgrounds depend on the final
            // list of rows.
            ViewUtils.updateBackgrounds(propsLayout);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // propsLayout is only available from this point on, so setData must come after inflation.
        propsLayout = (LinearLayout) findViewById(R.id.props);
    }

    /**
     * Ids below items.size() select items, and the rest select customItem. For example, with 5
     * items, ids 0 to 4 map to items and 5 or above to the custom row.
     */
    @Override
    public void onClick(View view) {

        // Items are null after clear(), so stale rows ignore taps.
        if (items == null ||
                items.isEmpty()) {
            return;
        }
        int idx = view.getId();
        String customName = (String) view.getTag();
        MetaData item;
        if (idx < items.size()) {
            item = items.get(idx);
        }
        else {
            item = customItem;
        }
        if (item == null) {
            return;
        }

        // 当前属性的valueKey
        String valueKey = item.getMetaType();

        CompanyProperties entry;
        if (idx < items.size()) {
            // 如果是自定义字段的 使用其name
            if ("o_custom".equals(valueKey)) {
                valueKey = item.getKey();
            }
            if (propertyMap.containsKey(valueKey)) {
                entry = propertyMap.get(valueKey);
            }
            else {
                entry = null;
            }
        }
        else {
            // Custom rows carry their label as the view tag, and that label is the propertyMap key
            // for their entry.
            if (!StringUtils.isEmpty(customName) && propertyMap.containsKey(customName)) {
                entry = propertyMap.get(customName);
            }
            else {
                entry = null;
            }
        }

        String key = null;
        String value = null;

        // The entry id is handed to the editors as the record key. It stays null when nothing is
        // stored, as with the add row.
        if (entry != null) {
            key = entry.getId();
            value = entry.getValue();
        }
        if ("o_position".equals(valueKey)) {
            // The record ids of longitude and latitude are passed only when those fields exist in
            // the form and have stored entries. The result comes back to the fragment with request
            // code 4003.
            if (editable) {
                String longitudValue = null;
                String latitudValue = null;
                if (hasLongitude) {
                    if (propertyMap.containsKey("o_longitude")) {
                        longitudValue = propertyMap.get("o_longitude").getId();
                    }
                }
                if (hasLatitude) {
                    if (propertyMap.containsKey("o_latitude")) {
                        latitudValue = propertyMap.get("o_latitude").getId();
                    }

                }
                fragment.startActivityForResult(NodeLocation.createIntent(context, contextId, key,
                        hasLongitude, hasLatitude, longitudValue, latitudValue), 4003);
            }
            else if (location != null) {
                String lon = location.getLongitude();
                String lat = location.getLatitude();
                if (!StringUtils.isEmpty(lon) && !StringUtils.isEmpty(lat)) {
                    fragment.startActivity(NodeLocation.createLocationIntent(context, Double.parseDouble(location.getLongitude()),
                            Double.parseDouble(location.getLatitude()), location.getAddress()));
                }
            }

        }
        else {
            String name = item.getKey();
            String type = item.getInputType();
            // A null length counts as 0, and lengths above 128 select input type 3. For example,
            // 200 gives 3, while 128 gives 1.
            int maxValue = item.getLength() == null ? 0 : item.getLength();
            int inputType = maxValue > 128 ? 3 : 1;

            if (!"o_custom".equals(valueKey)) {
                fragment.startActivity(SingleTextEditor.createOrganizationIntent(
                        context, contextId, name, value,
                        context.getString(R.string.hint_input_what, name),
                        maxValue, inputType, type, key, item.getMetaType()));
            }
            else {
                // The editor title prefers the stored entry's label and falls back to the item key
                // when there is none.
                String name1 = null;
                if (entry != null) {
                    name1 = entry.getLabel();
                }
                if (StringUtils.isEmpty(name1)) {
                    name1 = item.getKey();
                }
                fragment.startActivity(MultiTextEditor.createIntentWithIds(
                        context, name1, customName, value, contextId, key));
            }
        }

    }
}

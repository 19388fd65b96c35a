package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.ProductInfoTable;
import cn.rallatra.mforce.logic.transport.data.SelectedItem;
import cn.rallatra.mforce.logic.transport.data.SelectedItemList;

/**
 * Picks products of the category "product_id" (its active products, oldest first). The
 * selection comes in and goes out as SelectedItemList JSON under "selected_text"; with
 * "show_description" the rows show each product's description after its name. With
 * "single_submit" a tap returns at once, with "single_submit_data" for the caller to submit.
 */
public class ProductListFragment extends SelectListFragment<ProductInfoTable> {

    public static ProductListFragment newInstance(String productId, String selectedId, String title,
            String selectType, String selection, boolean singleSubmit, String submitData, boolean showDescription) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString("product_id", productId);
        args.putString("selected_id", selectedId);
        args.putString("title", title);
        args.putString("select_type", selectType);
        args.putString("json_string", selection);
        args.putBoolean("single_submit", singleSubmit);
        args.putString("single_submit_data", submitData);
        args.putBoolean("show_description", showDescription);
        args.putBoolean("show_add", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getItemTitle(Object item) {
        return ((ProductInfoTable) item).getInfoId();
    }

    @Override
    public String getItemSubtitle(Object item) {
        ProductInfoTable product = (ProductInfoTable) item;
        String name = product.getName() != null ? product.getName() : "";
        if (getArguments().getBoolean("show_description", false) && !StringUtils.isEmpty(product.getDescription())) {
            return name + " " + product.getDescription();
        }
        return name;
    }

    @Override
    protected ArrayList<ProductInfoTable> loadItems() {
        return ProductInfoTable.listByCategoryId(getActivity(), UserInfo.getInstance().getUserId(),
                getArguments().getString("product_id"), "1");
    }

    /** Checks the products of the incoming selection once they are listed. */
    @Override
    protected void loadData() {
        super.loadData();
        SelectedItemList selection = SelectedItemList.fromJson(getArguments().getString("json_string"));
        ListView listView = getListView();
        if (selection == null || selection.getItems() == null || listView.getAdapter() == null) {
            return;
        }
        for (SelectedItem selected : selection.getItems()) {
            for (int i = listView.getHeaderViewsCount(); i < listView.getCount(); i++) {
                Object item = listView.getItemAtPosition(i);
                if (item instanceof ProductInfoTable && StringUtils.isEqual(selected.getId(), getItemTitle(item))) {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    protected String getExistingTabTitle() {
        return "";
    }

    @Override
    protected String getAddTabTitle() {
        return "";
    }

    @Override
    protected String getAddActionTitle() {
        return "";
    }

    @Override
    protected String buildResult() {
        ListView listView = getListView();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        ArrayList<SelectedItem> items = new ArrayList<SelectedItem>();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                Object product = listView.getItemAtPosition(checked.keyAt(i));
                SelectedItem item = new SelectedItem();
                item.setId(getItemTitle(product));
                item.setName(((ProductInfoTable) product).getName());
                items.add(item);
            }
        }
        SelectedItemList list = new SelectedItemList();
        list.setItems(items);
        return list.toJson();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!getArguments().getBoolean("single_submit", false) || isMultiSelect()) {
            return;
        }
        Object product = parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("selected_id", getItemTitle(product));
        data.putExtra("selected_text", ((ProductInfoTable) product).getName());
        data.putExtra("single_submit_data", getArguments().getString("single_submit_data"));
        finishWithResult(data);
    }
}

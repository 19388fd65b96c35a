/*
 * Wraps an ArrayList of Product rows and converts it to and from JSON with the shared Gson. parse
 * returns null on malformed JSON and drops the error without logging it; Gson also gives null for
 * empty input.
 */
package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonSyntaxException;

import cn.rallatra.mforce.utils.JsonUtils;

import java.util.ArrayList;

public class ProductList {
    /**
     * Declared as ArrayList rather than List, so setRows accepts only that class.
     */
    private ArrayList<Product> rows;

    public final void setRows(ArrayList<Product> products) {
        this.rows = products;
    }

    public final ArrayList<Product> getRows() {
        return this.rows;
    }

    public static ProductList parse(String jstr) {
        ProductList list;
        try {
            list = JsonUtils.getGson().fromJson(jstr, ProductList.class);
        } catch (JsonSyntaxException e) {
            list = null;
        }
        return list;
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, ProductList.class);
    }
}

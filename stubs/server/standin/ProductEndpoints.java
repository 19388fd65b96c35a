package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.map;
import static standin.ServerStandIn.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.SchoolState.Product;

/**
 * An app's products (ProductManager 3072 / 3073, the product table): an add stores the products
 * of the posted album (`itemInfo.items`) in the app and answers with all the app's products and
 * their app relations; a delete removes one and answers it with status "d".
 */
final class ProductEndpoints implements ServerStandIn.Endpoints {

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "POST", "/rest/product/add/{appId}.json", "add");
        s.route(this, "POST", "/rest/product/delete/{itemId}.json", "delete");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        if (c.session() == null) {
            return fail("Not logged in");
        }
        SchoolState st = c.state;
        List<Object> items = new ArrayList<Object>();
        List<Object> relations = new ArrayList<Object>();
        if ("delete".equals(name)) {
            Product product = null;
            for (Product p : st.products) {
                if (p.id.equals(c.param("itemId"))) {
                    product = p;
                }
            }
            if (product == null) {
                return fail("no such product");
            }
            st.products.remove(product);
            items.add(map("id", product.id, "status", "d"));
            relations.add(map("relationId", product.id, "appId", product.appId, "productId", product.id, "status", "d"));
            return ok("itemInfo", map("items", items, "appItemRelations", relations));
        }
        String appId = c.param("appId");
        JsonObject info = c.json().has("itemInfo") ? c.json().getAsJsonObject("itemInfo") : new JsonObject();
        if (info.has("items")) {
            for (JsonElement element : info.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (!item.has("name")) {
                    return fail("a product needs a name");
                }
                Product product = new Product();
                product.id = st.newId();
                product.appId = appId;
                product.name = item.get("name").getAsString();
                product.description = item.has("description") ? item.get("description").getAsString() : null;
                product.status = "1";
                product.createTime = SchoolState.now();
                st.products.add(product);
            }
        }
        for (Product product : st.products) {
            if (product.appId.equals(appId)) {
                items.add(product);
                relations.add(map("relationId", product.id, "appId", appId, "productId", product.id,
                        "status", product.status, "createTime", product.createTime));
            }
        }
        return ok("itemInfo", map("items", items, "appItemRelations", relations));
    }
}

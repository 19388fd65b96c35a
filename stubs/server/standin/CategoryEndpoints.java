package standin;

import static standin.ServerStandIn.fail;
import static standin.ServerStandIn.ok;

import java.util.ArrayList;
import java.util.List;

import standin.SchoolState.Category;

/**
 * The message categories of an app (CategoryLoader, the news list): those the role sees
 * (categories without roles are everyone's), changed after `updateTime` when it is given.
 */
final class CategoryEndpoints implements ServerStandIn.Endpoints {

    @Override
    public void register(ServerStandIn s) {
        s.route(this, "GET", "/rest/category/{appId}.json", "list");
    }

    @Override
    public Object answer(String name, ServerStandIn.Call c) {
        if (c.session() == null) {
            return fail("Not logged in");
        }
        String role = c.query("role");
        String since = c.query("updateTime");
        List<Category> categories = new ArrayList<Category>();
        for (Category category : c.state.categories) {
            if (category.appId.equals(c.param("appId"))
                    && (category.roles == null || category.roles.contains(role))
                    && (since == null || since.isEmpty() || category.updateTime.compareTo(since) > 0)) {
                categories.add(category);
            }
        }
        return ok("categories", categories);
    }
}

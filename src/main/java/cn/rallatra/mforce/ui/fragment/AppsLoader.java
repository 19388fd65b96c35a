/*
 * Background loader that builds the flat list shown by AppsAdapter. The constructor turns the
 * config's "14" and "12" id lists into fixed sections and makes sure an entry with id "505050"
 * exists. Each load runs buildItems, which joins those sections and appends type "13" rows from
 * organization data and type "11" rows read from CompanyUri, with null entries between groups.
 * Results are cached and delivered again when the loader restarts. A content observer on
 * CompanyUri and ContactsUri forces a reload when either changes.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.AppMsgDataLoaders;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.loader.SimpleAppInfo;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactsUri;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

final class AppsLoader extends BaseLoader {

    /**
     * Built once in the constructor. A new config needs a new loader, which AppsFragment gets
     * through restartLoader.
     */
    private HashMap<String, ArrayList<AppItem>> sections;
    private ForceLoadContentObserver observer;
    /**
     * Last delivered list, cached so onStartLoading can hand it back without a new query.
     */
    private ArrayList cachedResult;
    private final String userId;
    private final AppMsgDataLoaders.AppIndexShowCfg cfg;

    public AppsLoader(Context context, AppMsgDataLoaders.AppIndexShowCfg cfg, String userId) {
        super(context);
        this.cfg = cfg;

        HashMap<String, ArrayList<AppItem>> sections = null;

        // A null config or an empty map skips both sections, and only the "505050" entry is added
        // below.
        HashMap<String, ArrayList<String>> displayModeToAppIds = cfg != null ? cfg.getDisplayModeToAppIds() : null;
        if (displayModeToAppIds != null && !displayModeToAppIds.isEmpty()) {
            ArrayList<AppItem> normalSection = buildSection(cfg, displayModeToAppIds.get("14"), "14");
            if (normalSection != null && !normalSection.isEmpty()) {
                if (sections == null)
                    sections = new HashMap<>();
                sections.put("14", normalSection);
            }

            ArrayList<AppItem> topSection = buildSection(cfg, displayModeToAppIds.get("12"), "12");
            if (topSection != null && !topSection.isEmpty()) {
                if (sections == null)
                    sections = new HashMap<>();
                sections.put("12", topSection);
            }
        }

        // Make sure the contacts entry is present, first in the "14" section if missing
        AppItem contact = null;
        // The search stops at the first entry with id "505050" in either section.
        if (!(sections == null || sections.isEmpty())) {
            Collection<ArrayList<AppItem>> vs = sections.values();
            for (ArrayList<AppItem> section : vs) {
                for (AppItem item : section) {
                    if ("505050".equals(item.getId())) {
                        contact = item;
                        break;
                    }
                }

                if (contact != null)
                    break;
            }
        }

        // Example: with no config, sections ends up as {"14": [entry named contact_list_title]}.
        if (contact == null) {
            contact = new AppItem();
            contact.setId("505050");
            contact.setName(getContext().getString(R.string.contact_list_title));
            if (sections == null)
                sections = new HashMap<>();
            ArrayList<AppItem> section = sections.get("14");
            if (section == null) {
                section = new ArrayList<>();
                sections.put("14", section);
            }
            // Inserted at index 0, so the entry is the first row of the "14" section.
            section.add(0, contact);
        }
        this.sections = sections;
        this.userId = userId;
    }

    /**
     * Produces, in order: "14" items, a null divider, "12" items, then a null divider and the
     * "13"/"11" items. The constructor always leaves the "505050" entry in one of the two
     * sections, so result is never empty before the last group and no divider can lead the list.
     */
    private ArrayList buildItems() {
        final ArrayList<AppItem> result = new ArrayList<>();

        HashMap<String, ArrayList<AppItem>> sections = this.sections;
        if (!(sections == null || sections.isEmpty())) {
            ArrayList<AppItem> section = sections.get("14");
            if (section != null && !section.isEmpty()) {
                result.addAll(section);
            }

            section = sections.get("12");
            if (section != null && !section.isEmpty()) {
                if (!result.isEmpty())
                    result.add(null);
                result.addAll(section);
            }
        }

        /**
         * 班级app和学校app查询
         */
        AppMsgDataLoaders.AppIndexShowCfg cfg = this.cfg;
        if (cfg != null) {
            HashMap<String, ArrayList<String>> displayModeToAppIds = cfg.getDisplayModeToAppIds();

            if (displayModeToAppIds != null && !displayModeToAppIds.isEmpty()) {
                ArrayList<AppItem> apps = null;
                Context context = getContext();

                List<String> appIds13 = displayModeToAppIds.get("13");
                List<String> appIds11 = displayModeToAppIds.get("11");
                // 学校app
                if (appIds13 != null && !appIds13.isEmpty()) {
                    String avatarId = null;
                    String name = null;
                    // Name and avatar come from the user's organization only when an org id
                    // exists. Otherwise each row's name falls back to its SimpleAppInfo.
                    String userRole = UserRole.getOrgId(context, userId);
                    if (!StringUtils.isEmpty(userRole)) {
                        name = CompanyProperties.getValue(context, userRole, "o_shortName", userId);
                        avatarId = Contact.getAvatarById(context, userRole, userId);
                    }

                    // Every "13" app id gets the same organization avatar. If neither the
                    // organization name nor SimpleAppInfo is available, the name stays null and
                    // the adapter shows "".
                    for (String appId : appIds13) {
                        SimpleAppInfo simpleInfo = cfg.getSimpleAppInfo(appId);
                        AppItem item = new AppItem();
                        item.setId(appId);
                        item.setAvatar(avatarId);
                        item.setType("13");

                        if (!StringUtils.isEmpty(name)) {
                            item.setName(name);
                        } else if (simpleInfo != null) {
                            item.setName(simpleInfo.getName());
                        }
                        if (simpleInfo != null)
                            item.setDesc(simpleInfo.getDesc());
                        if (apps == null)
                            apps = new ArrayList<>();
                        apps.add(item);
                    }
                }
                // 班级app
                if (appIds11 != null && !appIds11.isEmpty()) {
                    // Only the first "11" app id is used. Every cursor row becomes an item
                    // carrying that id.
                    String appId = appIds11.get(0);
                    SimpleAppInfo simpleInfo = cfg.getSimpleAppInfo(appId);

                    Cursor cursor = null;
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        // Reads type 11 rows for this user, excluding status '0' and 'd', sorted
                        // by quanPin ignoring case.
                        cursor = resolver.query(CompanyUri.CONTENT_URI, new String[]{"contactId", "name", "position", "avatar"}, "type=? AND status NOT IN ('0','d') AND userId=?", new String[]{String.valueOf(11), userId}, "quanPin COLLATE NOCASE  ASC");
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                AppItem item = new AppItem();
                                item.setId(appId);
                                item.setType("11");
                                item.setName(cursor.getString(1));

                                String pos = cursor.getString(2);
                                // An empty position falls back to the config's description for the
                                // app.
                                if (StringUtils.isEmpty(pos) && simpleInfo != null)
                                    pos = simpleInfo.getDesc();

                                item.setDesc(pos);
                                item.setContactId(cursor.getString(0));
                                item.setAvatar(cursor.getString(3));
                                // Example: appId "A" and contactId "7" give key "A:7", so badge
                                // counts are looked up per contact rather than per app.
                                item.setKey(StringUtils.concat(appId, ":", item.getContactId()));

                                if (apps == null)
                                    apps = new ArrayList<>();
                                apps.add(item);
                            }
                        }
                    } finally {
                        // The finally block closes the cursor even if reading a row throws.
                        if (cursor != null)
                            cursor.close();
                    }
                }

                if (apps != null && !apps.isEmpty()) {
                    // The divider goes in unconditionally, because result already holds at least
                    // one row here.
                    result.add(null);
                    result.addAll(apps);
                    // The local list is emptied after its items have been copied into result.
                    apps.clear();
                }
            }
        }
        return result;
    }

    /**
     * Ids with no SimpleAppInfo are skipped. The method returns null, not an empty list, when
     * nothing matches, so callers check for both.
     */
    private static ArrayList<AppItem> buildSection(AppMsgDataLoaders.AppIndexShowCfg cfg, ArrayList<String> ids, String type) {
        ArrayList<AppItem> result = null;
        if (ids != null && !ids.isEmpty()) {
            SimpleAppInfo simpleInfo;

            for (String appId : ids) {
                simpleInfo = cfg.getSimpleAppInfo(appId);
                if (simpleInfo != null) {
                    AppItem item = new AppItem();
                    item.setId(appId);
                    item.setType(type);
                    item.setName(simpleInfo.getName());
                    item.setDesc(simpleInfo.getDesc());
                    item.setAvatar(simpleInfo.getAvatar());

                    if (result == null)
                        result = new ArrayList<>();
                    result.add(item);
                }
            }
        }

        return result;
    }

    private void deliverResultInternal(ArrayList data) {
        // Once reset, a late result is emptied and dropped and is not cached.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (null != data)
                data.clear();
            return;
        }

        // Cached even while stopped, so onStartLoading can deliver it later.
        cachedResult = data;

        if (isStarted())
            super.deliverResult(data);
    }

    @Override
    public void deliverResult(Object data) {
        // Results from the framework go through the same reset and caching path as cached
        // redelivery.
        deliverResultInternal((ArrayList) data);
    }

    @Override
    public Object loadInBackground() {
        return buildItems();
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (null != observer) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        // Stops loading before the cache is emptied, so the cleared list is not delivered.
        stopLoading();

        if (null != cachedResult) {
            cachedResult.clear();
            cachedResult = null;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // The cached list is delivered at once; a reload may follow below.
        if (cachedResult != null)
            deliverResultInternal(cachedResult);

        //初始化 Observer
        if (null == observer) {
            observer = new ForceLoadContentObserver();
            final ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(CompanyUri.CONTENT_URI, true, observer);
            resolver.registerContentObserver(ContactsUri.CONTENT_URI, true, observer);
        }

        // Reloads when a change arrived while stopped, or when nothing has loaded yet.
        if (takeContentChanged() || cachedResult == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        // Cancels an in-flight load when the loader stops.
        cancelLoad();
    }
}

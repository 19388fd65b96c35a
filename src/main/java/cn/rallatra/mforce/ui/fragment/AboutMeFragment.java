/*
 * Shows the signed-in user's profile tab: a header filled from the user's ContactInfo2 row, the
 * app list the superclass provides, and three footer rows for Q&A, switching identity and
 * settings. refreshHeader fills the header once in onActivityCreated, and again on each change
 * under CompanyUri.CONTENT_URI while the observer is registered; onDestroyView unregisters it.
 * Loader 0 watches the same URI and turns the switch-identity row's number view into a dot when it
 * reports unread items. Clicks on the header and footers are routed by view id and an R.id.fake_id
 * tag in onClick, and app taps go through handleAppClick.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.ContactLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.AppIndexShowCfgQuery;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.Navigator;
import cn.rallatra.mforce.ui.SelectIdentityList;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

public final class AboutMeFragment extends AppExpandableFragment {
    private ContentObserver contactObserver;
    private ContentObserver identityObserver;
    /**
     * Name from the last successful refreshHeader, passed to widgets in handleAppClick; it stays
     * null until the header has been filled once.
     */
    private String contactName;
    private String companyName;
    private int positionType;
    /**
     * Assigned in setupListView before loader 0 is started, because onLoadFinished writes to it.
     */
    private NotifyNumberView notifyNumberView;
    private ContactIcon icon;
    private TextView nameView;
    private TextView companyNameView;
    private ImageView positionImage;
    private TextView positionNameView;
    public static AboutMeFragment newInstance() {
        return new AboutMeFragment();
    }

    /**
     * Fills the header from the current user's ContactInfo2 row. Returns false, touching no views,
     * when that row is missing or the tab is gone. onActivityCreated uses that result to decide whether to register
     * the change observer.
     */
    final boolean refreshHeader() {
        String userId = UserInfo.getInstance().getUserId();
        FragmentActivity activity = getActivity();
        // a change that was on its way when the tab went
        if (activity == null) {
            return false;
        }
        ContactInfo2 info = ContactInfo2.find(activity, userId);
        if (info == null) {
            return false;
        }

        companyName = info.getCompanyName();
        // A null name becomes empty text, so text left by an earlier refresh is cleared rather
        // than kept.
        companyNameView.setText(companyName != null ? companyName : "");

        this.icon.setContact(-1, userId, info.getOrgId());

        contactName = info.getContactName();

        nameView.setText(contactName != null ? contactName : "");

        positionType = info.getPositionType();
        // position type 13: show the class of the linked contact
        if (13 == positionType) {
            String companyId = info.getCompanyId();
            // If the company id is empty, neither the image nor the name is set, so both keep what
            // the layout or an earlier refresh gave them. With an id, the class image is shown
            // even when the org id or contact lookup fails, and the name then keeps its earlier
            // text.
            if (!StringUtils.isEmpty(companyId)) {
                String orgId = Contact.findOrgIdByCompany(activity, companyId, userId);
                if (!StringUtils.isEmpty(orgId)) {
                    Contact contact = Contact.findByOrgId(activity, orgId, userId);
                    if (contact != null) {
                        String name = contact.getName();
                        positionNameView.setText(name != null ? name : "");
                    }
                }
                positionImage.setImageResource(R.drawable.ic_my_class);
            }

        } else {
            positionImage.setImageResource(R.drawable.ic_my_position);
            String positionName = info.getPositionName();
            positionNameView.setText(positionName != null ? positionName : "");
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setBackgroundDrawable(null);
        icon = (ContactIcon) view.findViewById(R.id.icon);
        nameView = (TextView) view.findViewById(R.id.name);
        companyNameView = (TextView) view.findViewById(R.id.company_name);
        positionImage = (ImageView) view.findViewById(R.id.position_img);
        positionNameView = (TextView) view.findViewById(R.id.position_name);

        // The edit button and the avatar both lead to the user info screen through onClick.
        view.findViewById(R.id.edit_icon).setOnClickListener(this);
        icon.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_me_v2, container, false);
    }

    @Override
    protected void setupListView(ExpandableListView listView, LayoutInflater inflater) {
        super.setupListView(listView, inflater);

        // Footer rows are added in the order Q&A, switch identity, settings; each clickable view
        // carries an R.id.fake_id tag (3, 2, 1) that onClick maps to its screen.
        View view = inflater.inflate(R.layout.app_list_item_v3_padding_bottom, listView, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_my_qa);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.about_me_qa);

        // The listener and tag sit on the inner item view, whose id R.id.item is what onClick
        // switches on.
        View item = view.findViewById(R.id.item);
        item.setOnClickListener(this);
        item.setTag(R.id.fake_id, 3);
        ViewUtils.setBackground(item, R.drawable.bg_pref_item_divider_none);
        listView.addFooterView(view);

        view = inflater.inflate(R.layout.app_list_item_v3, listView, false);
        listView.addFooterView(view);

        imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_my_account);

        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.settings_action_switch_identity);

        // Here the tag and listener go on the row's root view instead of an inner item, so onClick
        // reaches the fake_id branch only if that root carries the id R.id.item.
        view.setTag(R.id.fake_id, 2);
        view.setOnClickListener(this);
        ViewUtils.setBackground(view, R.drawable.bg_app_list_item_divider);

        notifyNumberView = (NotifyNumberView) view.findViewById(R.id.number);
        // Started only after notifyNumberView is assigned; onCreateLoader builds a ContactLoader
        // for id 0 and onLoadFinished sets the dot from its result.
        getLoaderManager().initLoader(0, null, this);

        view = inflater.inflate(R.layout.app_list_item_v3_padding_bottom, listView, false);

        imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_my_setting);

        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.settings_title);

        item = view.findViewById(R.id.item);
        item.setOnClickListener(this);
        item.setTag(R.id.fake_id, 1);
        ViewUtils.setBackground(item, R.drawable.bg_pref_item_divider_none);
        listView.addFooterView(view);
    }

    /**
     * Ignores selfChange and the changed URI: any notification re-reads the whole header.
     */
    class ContactChangeObserver extends ContentObserver {

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public ContactChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshHeader();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (refreshHeader()) {
            // The Handler is created on the thread running onActivityCreated, the main thread, so
            // onChange and the view updates in refreshHeader run there. notifyForDescendants is
            // true, so a change to any URI below CompanyUri.CONTENT_URI triggers it. When the
            // first refresh returns false, no observer is registered and later changes do not
            // refresh the header.
            contactObserver = new ContactChangeObserver(new Handler());
            getActivity().getContentResolver().registerContentObserver(
                    CompanyUri.CONTENT_URI, true, contactObserver);
        }
    }

    @Override
    protected AppExpandableAdapter createAdapter() {
        return new AboutMeAdapter(this, getActivity());
    }

    @Override
    public void onClick(View v) {
        // The avatar, the user_info view and the edit button all open the same user info screen.
        switch (v.getId()) {
            case R.id.icon:
            case R.id.user_info:
                startActivity(cn.rallatra.mforce.ui.UserInfo.createIntent(getActivity()));
                break;
            case R.id.edit_icon:
                startActivity(cn.rallatra.mforce.ui.UserInfo.createIntent(getActivity()));
                break;
            case R.id.item: {
                // Tag 1 opens the navigator screen, 2 the identity list and 3 the Q&A chat; any
                // other value does nothing. The cast expects every R.id.item view sent here to
                // carry an Integer fake_id tag.
                int id = (Integer) v.getTag(R.id.fake_id);
                switch (id) {
                    case 1:
                        startActivity(Navigator.createIntentTo2(getActivity()));
                        break;
                    case 2:
                        startActivity(SelectIdentityList.prepareIntent(SelectIdentityList.createIntent(getActivity())));
                        break;
                    case 3:
                        // Q&A opens a chat with the type-0 entry of the user's contacts (the help
                        // desk, in no company, that the sync gives). Nothing happens without it.
                        Contact contact = Contact.findSelf(getActivity(), UserInfo.getInstance().getUserId());
                        if (contact != null) {
                            startActivity(Chat.createIntent(getActivity(), contact.getContactId()));
                        }
                        break;
                }
                break;
            }
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Loader 0 ends with the view, since its results write into notifyNumberView.
        getLoaderManager().destroyLoader(0);
        ContentResolver contentResolver = getActivity().getContentResolver();

        // Each observer is unregistered and nulled, so a recreated view registers a fresh one in
        // onActivityCreated and the old one is not left attached.
        if (contactObserver != null) {
            contentResolver.unregisterContentObserver(contactObserver);
            contactObserver = null;
        }
        if (identityObserver != null) {
            contentResolver.unregisterContentObserver(identityObserver);
            identityObserver = null;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // Loader 0 watches CompanyUri for the current user; its result is the LoadResult
                // read in onLoadFinished.
                return new ContactLoader(getActivity(), CompanyUri.CONTENT_URI, UserInfo.getInstance().getUserId());

            case 1001: {
                // Id 1001 gets an AppIndexShowCfgQuery with a fixed filter list for the current
                // user; other ids fall to the superclass.
                return new AppIndexShowCfgQuery(getActivity(), false, new String[]{"8", "9"}, UserInfo.getInstance().getUserId());
            }
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0:
                LoadResult result = (LoadResult) data;
                // hasUnread switches the row between dot mode -1 and 0; what each mode draws is up
                // to NotifyNumberView.
                if (result.hasUnread()) {
                    notifyNumberView.setDotMode(-1);
                } else {
                    notifyNumberView.setDotMode(0);
                }
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean handleAppClick(AppEntry app) {
        // Returns true after starting a widget, false when app 1131 lacks its entry or behavior,
        // and the superclass result for any other id.
        String appId = app.getAppId();
        if ("818181".equals(appId)) {
            Bundle extras = new Bundle();
            extras.putString("contact_id", UserInfo.getInstance().getUserId());
            // contactName is the value cached by refreshHeader, so it is null if the header was
            // never filled.
            extras.putString("contact_name", contactName);

            startActivity(WidgetActivity.newIntent(getActivity(), "818181", null,
                    "81818113", extras));
        } else if ("919191".equals(appId)) {
            Bundle extras = new Bundle();
            extras.putString("contact_id", UserInfo.getInstance().getUserId());
            extras.putString("contact_name", contactName);

            startActivity(WidgetActivity.newIntent(getActivity(), "919191", null,
                    "9191912", extras));
        } else if ("1131".equals(appId)) {
            FragmentActivity context = getActivity();
            String contactId = UserInfo.getInstance().getUserId();
            // App 1131 starts only if its AppEntry and that entry's behavior both exist for this
            // user; the widget opens on the entry's behavior id, with the user's client id from
            // UserRole.
            AppEntry entry = AppEntry.findApp(context, "1131", contactId);
            if (entry == null) {
                return false;
            }

            String behaviorId = entry.getBehaviorId();
            if (!StringUtils.isEmpty(behaviorId) && AppBehavior.exists(context, behaviorId, contactId)) {
                Bundle pms = new Bundle();
                pms.putBoolean("bt_is_company_id", true);
                pms.putString("bt_client_id", UserRole.getClientId(context, contactId));
                startActivity(WidgetActivity.newIntent(context,
                        entry.getAppId(), null, behaviorId, pms));
            } else {
                return false;
            }
        } else {
            return super.handleAppClick(app);
        }
        return true;
    }

    @Override
    protected boolean shouldIncludeHidden() {
        return true;
    }
}

package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.CheckableItemView;
import cn.rallatra.mforce.core.AppGlobals;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.PriorityItem;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ViewContactList;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists contacts from a loader. Subclasses change the query, layout, adapter and empty handling
 * through the protected hooks.
 */
public class ContactListFragment extends BaseFragment2 implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {
    private String parentContactId;

    private String[] filterIds;

    private ContactListAdapterBase adapter;

    /**
     * The default must match the fallback in onCreate, which also uses 4355.
     */
    private int flags = 4355;

    private ListFragmentHost listHolder;

    private View emptyView;

    /**
     * The layout's root must be a CheckableItemView, otherwise the cast throws ClassCastException.
     * The holder is set as the tag so recycled rows can find their views.
     */
    static View inflatePersonItem(final LayoutInflater inflater, final int layoutRes,
            final PersonItemHolder holder, final ViewGroup parent) {
        View view = inflater.inflate(layoutRes, parent, false);
        view.setTag(holder);
        holder.nameView = ((TextView)view.findViewById(R.id.name));
        holder.iconView = ((ContactIcon)view.findViewById(R.id.icon));
        holder.mobileView = ((TextView)view.findViewById(R.id.mobile_num));
        holder.positionView = ((TextView)view.findViewById(R.id.position_name));
        holder.orgView = ((TextView)view.findViewById(R.id.org_name));
        holder.checkBox = ((CheckBox)view.findViewById(R.id.check));
        ((CheckableItemView)view).setCheckBox(holder.checkBox);
        holder.rootView = view;
        return view;
    }

    static View inflateSingleTextItem(final LayoutInflater inflater, final int layoutRes,
            final BaseViewHolder holder, final ViewGroup parent) {
        View view = inflater.inflate(layoutRes, parent, false);
        view.setTag(holder);
        holder.nameView = ((TextView)view.findViewById(R.id.name));
        holder.iconView = ((ImageView)view.findViewById(R.id.icon));
        return view;
    }

    /**
     * The count view may be absent from the layout, which leaves countView null. bindOrgItem
     * allows for that.
     */
    static View inflateOrgItem(final LayoutInflater inflater, final int layoutRes,
            final BaseCheckHolder holder, final ViewGroup parent) {
        View view = inflater.inflate(layoutRes, parent, false);
        view.setTag(holder);
        holder.nameView = ((TextView)view.findViewById(R.id.name));
        holder.iconView = ((ContactIcon)view.findViewById(R.id.icon));
        holder.checkBox = ((CheckBox)view.findViewById(R.id.check));
        holder.countView = ((TextView)view.findViewById(R.id.count));
        ((CheckableItemView)view).setCheckBox(holder.checkBox);
        holder.rootView = view;
        return view;
    }

    /**
     * b decides whether the children count is shown. For example, with a count of 3 the text is
     * the contact_list_org_item_count_fmt string formatted with 3.
     */
    protected static void bindOrgItem(final Context c, final BaseCheckHolder baseViewHolder,
            final Contact mfContactBase, final boolean b) {
        final TextView nameView = baseViewHolder.nameView;
        final String name = mfContactBase.getName();
        nameView.setText(name);

        if (baseViewHolder.countView != null) {
            if (b) {
                baseViewHolder.countView.setVisibility(0);
                baseViewHolder.countView.setText(c.getString(R.string.contact_list_org_item_count_fmt,
                        new Object[] {
                                mfContactBase
                                        .getChildrenCount()
                        }));
            } else {
                baseViewHolder.countView.setVisibility(8);
            }
        }

        final ContactIcon contactIconView = baseViewHolder.iconView;
        final int type = mfContactBase.getType();

        // Type 2 with org id "0" shows no icon. All other entries show their contact icon.
        if (2 == type && "0".equals(mfContactBase.getOrgId())) {
            contactIconView.setVisibility(8);
        } else {
            contactIconView.setVisibility(0);
            contactIconView.setContact(type, mfContactBase.getContactId(), mfContactBase.getAvatar());
        }

        // Type 6 names may wrap onto two lines.
        if (6 == type) {
            baseViewHolder.nameView.setSingleLine(false);
            baseViewHolder.nameView.setMaxLines(2);
        }
    }

    /**
     * Null fields are shown as empty text.
     */
    protected static void bindPersonItem(final PersonItemHolder holder, final Contact cn) {
        String position;
        String name;

        // Type 13 shows the position as the main text and the name below it.
        if (cn.getType() == 13) {
            TextView nameView = holder.nameView;
            position = cn.getPosition();

            if (position == null) {
                position = "";
            }

            nameView.setText(position);

            nameView = holder.positionView;
            String studentName = cn.getName();

            if (studentName == null) {
                studentName = "";
            }

            nameView.setText(studentName);
        } else {
            TextView nameView = holder.nameView;
            String personName = cn.getName();

            if (personName == null) {
                personName = "";
            }

            nameView.setText(personName);

            nameView = holder.positionView;
            position = cn.getPosition();

            if (position == null) {
                position = "";
            }

            nameView.setText(position);
        }

        TextView mobileView = holder.mobileView;
        String mobile = cn.getMobile();

        if (mobile == null) {
            mobile = "";
        }

        mobileView.setText(mobile);

        holder.iconView.setContact(cn.getType(), cn.getContactId(), cn.getAvatar());

        TextView orgView = holder.orgView;
        String org = cn.getRelation();

        if (org == null) {
            org = "";
        }

        orgView.setText(org);
    }

    protected static void bindSingleTextItem(final BaseViewHolder v, final Contact user) {
        TextView textView = v.nameView;
        String name = user.getName();
        if (name == null) {
            name = "";
        }

        textView.setText(name);
        ImageView iconView = v.iconView;
        // The contact must also be a PriorityItem, otherwise the cast throws. Its priority value
        // is used as a drawable resource id.
        PriorityItem priorityItem = (PriorityItem)user;
        iconView.setImageResource(priorityItem.getPriority());
    }

    protected boolean allowSelection() {
        return true;
    }

    protected void onEntryClick(final Contact user) {
        final int type = user.getType();

        // PriorityItem entries open one of the four entry lists. Any other type on a PriorityItem
        // does nothing.
        if (user instanceof PriorityItem) {
            switch (type) {
                case -10004: {
                    this.startActivity(ViewContactList.newFourthEntryIntent(this.getActivity()));

                    break;
                }

                case -10003: {
                    this.startActivity(ViewContactList.newThirdEntryIntent(this.getActivity()));

                    break;
                }

                case -10002: {
                    this.startActivity(ViewContactList.newSecondEntryIntent(this.getActivity()));

                    break;
                }

                case -10001: {
                    this.startActivity(ViewContactList.newFirstEntryIntent(this.getActivity()));

                    break;
                }
            }
        } else {
            // Type 0 opens a chat. Every other type, including 5 and 6, opens contact info as
            // editable.
            switch (type) {
                case 0:
                {
                    this.startActivity(Chat.newIntent(this.getActivity(), user.getContactId()));
                    break;
                }

                case 5:
                {
                    this.startActivity(ContactInfo.newIntent(this
                            .getActivity(), user.getType(), user
                                    .getContactId(), user.getName(), user
                                    .getAvatar(),
                            false));

                    break;
                }

                case 6:
                {
                    this.startActivity(ContactInfo.newIntent(this
                            .getActivity(), user.getType(), user
                            .getContactId(), user.getName(), user
                            .getAvatar(),
                            false));

                    break;
                }

                default: {
                    this.startActivity(ContactInfo.newIntent(this
                            .getActivity(), user.getType(), user
                                    .getContactId(), user.getName(), user
                                    .getAvatar(),
                            false));

                    break;
                }
            }
        }
    }

    protected ListFragmentHost createListHolder(final View view) {
        return new ListViewHolder((ListView)view
                .findViewById(R.id.list));
    }

    protected int getFlags() {
        return this.flags;
    }

    protected String[] getFilterIds() {
        return this.filterIds;
    }

    protected boolean shouldShowEmpty() {
        return true;
    }

    protected int getLayoutRes() {
        return R.layout.contact_list;
    }

    protected void onEmptyViewCreated(View emptyView) {
    }

    protected ContactListAdapterBase createAdapter() {
        return new BaseContactAdapter(this.getActivity());
    }

    protected CharSequence getEmptyText() {
        return this.getString(R.string.empty_list);
    }

    protected int getListMode() {
        return 1;
    }

    protected boolean isSingleSelect() {
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // Loader id 0 must match the case handled in onLoadFinished.
        this.getLoaderManager().initLoader(0, bundle, this);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();

        if (arguments != null) {
            // Missing flags fall back to the same default as the field.
            this.flags = arguments.getInt("get_flags", 4355);
            this.filterIds = arguments.getStringArray("filter_ids");
            this.parentContactId = arguments.getString("parent_contact_id");
        }
    }

    @Override
    public Loader onCreateLoader(final int n, final Bundle bundle) {
        // Built from the overridable hooks, so subclasses can change the query without overriding
        // this method.
        return AppGlobals.createContactLoader(this.getActivity(), this
                .getListMode(), this.getFlags(), this.getFilterIds(),
                this.isSingleSelect(),
                this.parentContactId, UserInfo.getInstance().getUserId());
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
            final Bundle bundle) {
        return layoutInflater.inflate(this.getLayoutRes(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the loaded list when the view goes away. The adapter object itself is kept for the
        // next load.
        if (this.adapter != null) {
            this.adapter.notifyDataSetInvalidated();
            this.adapter.setData((List)null);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int n,
            final long n2) {
        if (this.adapter != null) {
            // getItemAtPosition is used instead of the adapter so that header rows are mapped
            // correctly. Rows that are not a Contact are ignored.
            final Object itemAtPosition = adapterView.getItemAtPosition(n);

            if (itemAtPosition instanceof Contact) {
                this.onEntryClick((Contact)itemAtPosition);
            }
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object o) {
        switch (loader.getId()) {
            case 0: {
                final List<?> data = (List<?>)o;

                // The first load creates and attaches the adapter. Later loads only swap its data.
                if (this.adapter == null) {
                    this.adapter = this.createAdapter();
                    this.adapter.setData(data);
                    this.adapter.setShowDivider(this.allowSelection());
                    // Bit 0x2 of the list mode selects the large right-padding person layout.
                    this.adapter.setLargePadding((this
                            .getListMode() & 0x2) != 0x0);
                    this.listHolder.setAdapter(this.adapter);
                } else {
                    this.adapter.setData(data);
                    this.adapter.notifyDataSetChanged();
                }

                if (this.shouldShowEmpty()) {
                    // The empty view is looked up under R.id.content only once. On later loads it
                    // is reattached if the host no longer has it.
                    if (this.emptyView == null) {
                        this.emptyView = this.getView().findViewById(R.id.content).findViewById(R.id.empty_item);
                        this.listHolder.setEmptyView(this.emptyView);

                        final TextView textView = (TextView)this.emptyView
                                .findViewById(R.id.empty_text);
                        textView.setVisibility(0);
                        textView.setText(this.getEmptyText());
                        this.onEmptyViewCreated(this.emptyView);
                    } else {
                        if (this.listHolder.getEmptyView() != this.emptyView) {
                            this.listHolder.setEmptyView(this.emptyView);
                        }
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        ViewUtils.setTitle(view, R.string.contact_list_title);
        this.listHolder = this.createListHolder(view);
        this.listHolder.setup();
        this.listHolder.setOnItemClickListener(this);
    }

    protected final ListView getListView() {
        // Returns null before onViewCreated has created the list holder.
        return (this.listHolder != null) ? this.listHolder.getListView()
                : null;
    }

    public final ListFragmentHost getListHolder() {
        return this.listHolder;
    }

    protected final ContactListAdapterBase getAdapter() {
        return this.adapter;
    }

    protected final ArrayList<String> getFilterIdList() {
        final String[] filterIds = this.getFilterIds();
        ArrayList<String> list;

        // Returns null for both a null array and an empty one, never an empty list.
        if (filterIds != null && filterIds.length > 0) {
            list = new ArrayList<String>();
            Collections.addAll(list, filterIds);
        } else {
            list = null;
        }

        return list;
    }

    protected final String getParentContactId() {
        return this.parentContactId;
    }
}

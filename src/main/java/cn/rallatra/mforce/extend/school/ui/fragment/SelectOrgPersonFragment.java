/*
 * Picks persons of one type within the organization given by contact_id, and returns their ids
 * together with that contact id. The person type from the arguments drives both loaders: loader 0
 * filters classes by the contact id with the type as grade ids, and loader 1 searches by keyword
 * within it with the type as type codes. In select_person mode, each finished load records the ids
 * of type 1 or 12 rows in allIds, which select-all copies and the OK label counts. For person type
 * 12, the right button shows selected over total and refuses an empty selection when a tip title
 * is set.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.loader.ClassFilterLoader;
import cn.rallatra.mforce.extend.school.loader.KeywordItemLoader;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class SelectOrgPersonFragment extends SchoolSelectOrgPersonListFragment
{
    /**
     * The organization id passed to both loaders and returned with the result.
     */
    private String contactId;
    /**
     * Message shown when type 12 is submitted with nothing selected; when it is empty, the check
     * is skipped.
     */
    protected String tipTitle;
    /**
     * Person type, 1 by default; 12 turns on the counted OK label and the empty-selection tip.
     */
    protected int personType;
    /**
     * Keyword loader created on the first search and reused for later keywords.
     */
    private KeywordItemLoader searchLoader;

    /**
     * Wraps personType in a one-element array (type 12 gives {12}), the form both loaders take.
     */
    private int[] refreshTeacherIds()
    {
        return new int[] { this.personType };
    }

    public static SelectOrgPersonFragment newPersonInstance(Intent intent)
    {
        // Fixes select_type to select_person, the value onLoadFinished checks before collecting
        // ids; a missing person_type extra defaults to 1.
        SelectOrgPersonFragment fragment = new SelectOrgPersonFragment();
        Bundle args = new Bundle();
        args.putInt("get_flags", intent.getIntExtra("get_flags", 0));
        args.putStringArray("selected_ids_in", intent.getStringArrayExtra("selected_ids_in"));
        args.putStringArray("filter_ids", intent.getStringArrayExtra("filter_ids"));
        args.putString("contact_id", intent.getStringExtra("contact_id"));
        args.putString("title", intent.getStringExtra("title"));
        args.putString("select_type", "select_person");
        args.putInt("person_type", intent.getIntExtra("person_type", 1));
        args.putString("tipTitle", intent.getStringExtra("tipTitle"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void applySelectAll()
    {
        // Select-all replaces the whole selection with allIds instead of merging, and clearing
        // drops every id, including ids not in allIds.
        if (this.selectedIds == null)
            this.selectedIds = new ArrayList();
        if (this.selectAll)
        {
            this.selectedIds.clear();
            if (this.allIds != null)
                this.selectedIds.addAll(this.allIds);
        }
        else
        {
            this.selectedIds.clear();
        }
    }

    @Override
    protected final void submitSelection()
    {
        // An empty selection is returned as null ids, not as an empty array.
        String[] ids = null;
        if ((this.selectedIds != null) && (!this.selectedIds.isEmpty()))
            ids = (String[])this.selectedIds.toArray(new String[this.selectedIds.size()]);
        if (isForResult())
        {
            finishWithResult(SelectOrgPerson.resultIntent(ids, this.contactId));
        }
        else
        {
            FragmentActivity activity = getActivity();
            if ((activity instanceof SelectOrgPerson))
                ((SelectOrgPerson)activity).returnResult(ids, this.contactId);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            default:
                super.onClick(view);
                break;
            case R.id.title_right_btn:
                // The tip blocks submission only when the type is 12, nothing is selected and
                // tipTitle is non-empty; every other case goes to the base click handling.
                if ((12 != this.personType) ||
                        ((this.selectedIds != null) && (!this.selectedIds.isEmpty())) || (StringUtils.isEmpty(this.tipTitle)))
                    super.onClick(view);
                else
                    showToast(this.tipTitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Arguments are read before super.onCreate so these fields are set while the base's
        // onCreate runs; getArguments must be non-null, as newPersonInstance ensures.
        Bundle args = getArguments();
        this.contactId = args.getString("contact_id");
        this.personType = args.getInt("person_type", 1);
        this.tipTitle = args.getString("tipTitle");
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        Loader loader;
        switch (id)
        {
            case 0:
            {
                // Loader 0 restricts the class list to contactId and to the one person type.
                ClassFilterLoader classFilterLoader = new ClassFilterLoader(getActivity(), getIndexType(), getFlags(), getFilterIds(), getFilterMode(), UserInfo.getInstance().getUserId());
                loader = classFilterLoader;
                classFilterLoader.setClassKeyword(this.contactId);
                classFilterLoader.setGradeIds(refreshTeacherIds());
                break;
            }
            case 1:
            {
                // The keyword comes from the loader arguments, so args must be non-null for id 1.
                String keyword = args.getString("search_keyword");
                KeywordItemLoader keywordLoader = this.searchLoader;
                loader = keywordLoader;
                // The first search builds the loader and caches it, with every setter run before
                // it is returned.
                if (loader == null)
                {
                    keywordLoader = new KeywordItemLoader(getActivity(), getFlags(), getFilterIds(), getFilterMode(), UserInfo.getInstance().getUserId());
                    loader = keywordLoader;
                    this.searchLoader = keywordLoader;
                    keywordLoader.setKeyword(keyword);
                    keywordLoader.setSchoolId(this.contactId);
                    keywordLoader.setTypeCodes(refreshTeacherIds());
                    keywordLoader.setKeyword(keyword);
                    break;
                }
                // reuse the existing search loader with the new keyword
                keywordLoader.setKeyword(keyword);
                keywordLoader.setKeyword(keyword);
                // onContentChanged makes the reused loader load again with the new keyword, so no
                // new loader is made.
                keywordLoader.onContentChanged();
                break;
            }
            default:
                loader = super.onCreateLoader(id, args);
                break;
        }
        return loader;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // allIds is emptied so the next load recounts it; searchLoader stays cached.
        if (this.allIds != null)
            this.allIds.clear();
    }

    @Override
    public void onLoadFinished(Loader loader, Object object)
    {
        // Runs only in select_person mode; ids of type 1 and 12 rows are added once each, so a
        // repeat load adds nothing new but never removes ids.
        if ((object != null) && ("select_person".equals(getSelectType())))
        {
            List<Object> objectList = (List)object;
            if (!objectList.isEmpty())
            {
                for (Object item : objectList)
                {
                    if ((item instanceof Contact))
                    {
                        Contact entry = (Contact)item;
                        if ((entry != null) && (((1 == entry.getType()) || (12 == entry.getType()))))
                        {
                            if (this.allIds == null)
                                this.allIds = new ArrayList();
                            if (!this.allIds.contains(entry.getContactId()))
                                this.allIds.add(entry.getContactId());
                        }
                    }
                }
            }
        }
        // allIds already holds this load's ids when the base handles the data.
        super.onLoadFinished(loader, object);
    }

    @Override
    protected void updateOkButton()
    {
        // For type 12 the label uses the next-step format with selected over total (3 selected of
        // 10 loaded ids gives "3/10"); with no loaded ids it is the plain next-step label, even if
        // ids are selected.
        if (12 == this.personType)
        {
            int selectAllCount;
            if (this.allIds == null)
                selectAllCount = 0;
            else
                selectAllCount = this.allIds.size();
            int selectedCount;
            if (this.selectedIds != null)
                selectedCount = this.selectedIds.size();
            else
                selectedCount = 0;
            if (this.okButton != null)
            {
                if (selectAllCount > 0)
                    this.okButton.setText(getString(R.string.next_step_fmt,
                            new Object[] { selectedCount + "/" + selectAllCount }));
                else
                    this.okButton.setText(R.string.next_step);
            }
        }
        else
        {
            // Other types keep the base OK label.
            super.updateOkButton();
        }
    }
}

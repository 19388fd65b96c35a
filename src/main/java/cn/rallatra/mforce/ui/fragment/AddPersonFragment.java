package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.extend.school.ui.AddParent;
import cn.rallatra.mforce.extend.school.ui.AddStudent;
import cn.rallatra.mforce.extend.school.ui.AddTeacher;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways of AddPersonInto to add people: a new teacher or student (request 4001), local contacts
 * (4002, through LocalContactListFragment and BatchAddPerson) and, when the arguments allow it,
 * people already in the contacts (4001); for parents (person type 13) a new parent of each of the
 * class's pupils (4001). Once someone was added the screen closes with RESULT_OK.
 */
public final class AddPersonFragment extends PropertyListFragment {

    private static final int ROW_NEW = 1;
    private static final int ROW_LOCAL = 2;
    private static final int ROW_EXISTING = 3;
    /** The rows from here on add a new parent of the class's pupil of that index. */
    private static final int ROW_PUPIL = 100;

    /** The class's pupils, for parents (person type 13). */
    private ArrayList<Contact> pupils;

    /** Takes AddPersonInto's extras as its arguments. */
    public static AddPersonFragment newInstance(Intent intent) {
        AddPersonFragment fragment = new AddPersonFragment();
        fragment.setArguments(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        return fragment;
    }

    private boolean isStudent() {
        return getArguments().getInt("person_type", 1) == 12;
    }

    @Override
    protected List<PropertyItem> getProperties() {
        ArrayList<PropertyItem> items = new ArrayList<PropertyItem>();
        if (getArguments().getInt("person_type", 1) == 13) {
            pupils = Contact.listByParentAndType(getActivity(), getArguments().getString("organization_id"),
                    UserInfo.getInstance().getUserId(), 12);
            for (int i = 0; pupils != null && i < pupils.size(); i++) {
                items.add(new PropertyItem(ROW_PUPIL + i, getString(R.string.add_parent_title_fmt,
                        pupils.get(i).getName()), null, null));
            }
            return items;
        }
        items.add(new PropertyItem(ROW_NEW, getString(isStudent() ? R.string.add_person_new_student
                : R.string.add_person_new_teacher), null, null));
        items.add(new PropertyItem(ROW_LOCAL, getString(R.string.import_from_local_contacts), null, null));
        if (getArguments().getBoolean("select_existing")) {
            items.add(new PropertyItem(ROW_EXISTING, getString(R.string.add_person_from_contacts),
                    null, null));
        }
        return items;
    }

    @Override
    public void onClick(View view) {
        Bundle args = getArguments();
        String orgId = args.getString("organization_id");
        String orgName = args.getString("organization_name");
        switch (view.getId()) {
            case ROW_NEW: {
                Intent intent = new Intent(getActivity(), isStudent() ? AddStudent.class : AddTeacher.class)
                        .putExtras(args).putExtra("class_id", orgId).putExtra("class_name", orgName);
                startActivityForResult(intent, 4001);
                break;
            }
            case ROW_LOCAL: {
                LocalContactListFragment fragment = new LocalContactListFragment();
                fragment.setArguments(new Bundle(args));
                fragment.setTargetFragment(this, 4002);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                        .addToBackStack(null).commit();
                break;
            }
            case ROW_EXISTING: {
                ArrayList<String> members = args.getStringArrayList("member_ids");
                String[] filterIds = members != null ? members.toArray(new String[members.size()]) : null;
                startActivityForResult(SelectOrgPerson.newSelectIntent(getActivity(), filterIds,
                        orgId, orgName, null, orgId), 4001);
                break;
            }
            default:
                if (pupils != null && view.getId() >= ROW_PUPIL && view.getId() < ROW_PUPIL + pupils.size()) {
                    Contact pupil = pupils.get(view.getId() - ROW_PUPIL);
                    startActivityForResult(AddParent.newIntent(getActivity(), pupil.getName(),
                            pupil.getContactId()), 4001);
                    break;
                }
                super.onClick(view);
                break;
        }
    }

    /** Someone was added: the screen closes and its opener reloads. */
    @Override
    protected void refreshData(Intent data) {
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}

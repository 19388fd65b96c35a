/*
 * Loads the contacts of one class, with options that setFilter must store before loading: give the
 * class manager a section of its own, drop the manager from the list, or append extra sub-group
 * entries. queryItems looks up the manager only when needed, lists the members, applies the
 * type-13 masking, then removes and appends entries as configured. The three providers created
 * here read the package-private includeSelf and teacherId fields, so the manager gets sort key
 * "00" and the delegate section title.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionTitleProvider;
import cn.rallatra.android.framework.ui.section.SortKeyProvider;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.ContactBaseLoader;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;

public final class ClassContactLoader extends ContactBaseLoader {

    public String sortField;

    /**
     * Id of the manager found by the last load that asked for one; ClassKeyProvider compares
     * contact ids against it. It is left unchanged when no manager is found.
     */
    String teacherId;

    public String classId;

    /**
     * Package-private so ClassKeyProvider, DelegateSortKeyProvider and DelegateTitleProvider can
     * read it; while false, none of them treats the manager specially.
     */
    boolean includeSelf;
    
    private boolean excludeTeacher;

    private boolean includeExtra;

    public ClassContactLoader(Context context, int direction, int orderType, String[] arguments, boolean appended,
            String sectionKey, String shortcut) {
        super(context, direction, orderType, arguments, appended, sectionKey, shortcut);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.rallatra.mforce.logic.loader.ContactBaseLoader#createKeyProvider()
     */
    @Override
    protected SortKeyProvider createKeyProvider() {
        return new ClassKeyProvider(this);
    }

    /**
     * queryItems reads every field set here, so this must run before a load; excludeView becomes
     * excludeTeacher and viewOverridePermission becomes includeExtra.
     */
    public void setFilter(String classId, String sort, boolean self, boolean excludeView, boolean viewOverridePermission) {
        this.classId = classId;
        this.sortField = sort;
        this.includeSelf = self;
        this.excludeTeacher = excludeView;
        this.includeExtra = viewOverridePermission;
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.rallatra.mforce.logic.loader.ContactBaseLoader#createSectionKeyProvider
     * ()
     */
    @Override
    protected SectionKeyProvider createSectionKeyProvider() {
        return new DelegateSortKeyProvider(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.rallatra.mforce.logic.loader.ContactBaseLoader#createSectionTitleProvider
     * ()
     */
    @Override
    protected SectionTitleProvider createSectionTitleProvider() {
        return new DelegateTitleProvider(this, getContext());
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.rallatra.mforce.logic.loader.ContactBaseLoader#queryItems()
     */
    @Override
    protected List<Contact> queryItems() {
        // The manager's id is needed only to pin it into its own section or to remove it, so the
        // lookup is skipped otherwise.
        if (includeSelf || excludeTeacher) {
            Contact teacher = Contact.findManager(getContext(), classId, getUserId());
            if (teacher != null) {
                teacherId = teacher.getContactId();
            }
        }

        ArrayList<Contact> contacts = Contact.listByOrgAndSearch(getContext(), classId, getUserId(), sortField, null);
        if (UserRole.getRoleType() == 13 && contacts != null && !contacts.isEmpty()) {
            // Members of type 13 are shown without name and mobile to a user of the same type
            for (Contact contact : contacts) {
                if (contact.getType() == 13) {
                    contact.setName(null);
                    contact.setMobile(null);
                }
            }
        }
        // Drop the manager found above from the list
        if (excludeTeacher && !StringUtils.isEmpty(teacherId) && contacts != null) {
            // Only the first contact with the manager's id is removed, and the break straight
            // after remove keeps the enhanced for loop from stepping on over a list it has just
            // changed.
            for (Contact contact : contacts) {
                if (StringUtils.isEqual(contact.getContactId(), teacherId)) {
                    contacts.remove(contact);
                    break;
                }
            }
        }

        if (includeExtra) {
            ArrayList<Contact> relatedParents = Contact.listSubGroupsWithMobile(getContext(), classId, getUserId());
            if (relatedParents != null && !relatedParents.isEmpty()) {
                // A null or empty member list is swapped for a new list so the extra entries still
                // have somewhere to go.
                if (null == contacts || contacts.isEmpty()) {
                    contacts = new ArrayList<Contact>();
                }
                contacts.addAll(relatedParents);
            }
        }

        return contacts;
    }
}

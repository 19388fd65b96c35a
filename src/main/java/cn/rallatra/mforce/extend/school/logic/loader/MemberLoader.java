package cn.rallatra.mforce.extend.school.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactsUri;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The members of a class: a section entry (a contact with a name and no id) "Teachers" followed by
 * the class's teachers, then "Students" and its students, each by name; a section only where it
 * has members. Loads again whenever the contacts change.
 */
public final class MemberLoader extends BaseLoader<ArrayList<Contact>> {

    private final String classId;
    private final String userId;
    private ForceLoadContentObserver observer;
    private ArrayList<Contact> members;

    public MemberLoader(Context context, String classId, String userId) {
        super(context);
        this.classId = classId;
        this.userId = userId;
    }

    private void addSection(ArrayList<Contact> result, int titleRes, int type) {
        ArrayList<Contact> found = Contact.listByParentAndType(getContext(), classId, userId, type);
        if (found != null && !found.isEmpty()) {
            Contact section = new Contact();
            section.setName(getContext().getString(titleRes));
            result.add(section);
            result.addAll(found);
        }
    }

    @Override
    public ArrayList<Contact> loadInBackground() {
        ArrayList<Contact> result = new ArrayList<Contact>();
        addSection(result, R.string.class_member_section_teachers, 1);
        addSection(result, R.string.class_member_section_students, 12);
        return result;
    }

    @Override
    public void deliverResult(ArrayList<Contact> result) {
        if (isReset()) {
            return;
        }
        members = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ContactsUri.CONTENT_URI, true, observer);
            getContext().getContentResolver().registerContentObserver(CompanyUri.CONTENT_URI, true, observer);
        }
        if (members != null) {
            deliverResult(members);
        }
        if (takeContentChanged() || members == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        members = null;
    }
}

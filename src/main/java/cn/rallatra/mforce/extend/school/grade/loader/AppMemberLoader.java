package cn.rallatra.mforce.extend.school.grade.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of an app for a user: the contacts that the app's messages name as members
 * (receivers, copies ...), by name. A content change reads them again.
 */
public class AppMemberLoader extends AsyncTaskLoader<List<Contact>> {

    private final String appId;
    private final String userId;

    public AppMemberLoader(Context context, String appId, String userId) {
        super(context);
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public List<Contact> loadInBackground() {
        ArrayList<Contact> members = Contact.listAppMembers(getContext(), appId, userId);
        return members != null ? members : new ArrayList<Contact>();
    }
}

package cn.rallatra.mforce.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.extend.school.grade.SchoolIntentProvider;
import cn.rallatra.mforce.logic.ContactPickerFactory;
import cn.rallatra.mforce.logic.FeatureConfig;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.base.popup.PopupMenuWidget;

/**
 * What differs between the editions, in one place: the edition's {@link ContactPickerFactory}
 * (this build is the school edition) and the contact-list calls that go through it, and the
 * logged-in client's id.
 */
public final class AppGlobals {

    /** The contact pickers, intents and loaders of this build's edition. */
    public static final ContactPickerFactory contactPickerFactory = new SchoolIntentProvider();

    /** The features of this build. */
    public static final FeatureConfig featureConfig = new FeatureConfig();

    private AppGlobals() {
    }

    /**
     * @return the logged-in user's client id, as the session keeps it
     */
    public static String getClientId() {
        return UserInfo.getInstance().getClientId();
    }

    /**
     * @return the contact list's role for the logged-in user (0 = no management actions)
     */
    public static int getUserRole(Fragment fragment) {
        return contactPickerFactory.getPermissionRequestCode(fragment);
    }

    /**
     * @return the management actions that the contact list offers to a role
     */
    public static String[] getActions(Fragment fragment, int role) {
        return contactPickerFactory.getPermissionsFor(fragment, role);
    }

    /**
     * Starts what the picked entry of the contact list's action menu stands for.
     */
    @SuppressWarnings("unchecked")
    public static void handleAction(Fragment fragment, PopupMenuWidget<?> menu, int index) {
        contactPickerFactory.startPicking(fragment, (PopupMenuWidget<String>) menu, index);
    }

    /**
     * @return the title of the screen that imports local contacts
     */
    public static String getTitle(Context context) {
        return contactPickerFactory.getLabel(context);
    }

    /**
     * @return the edition's loader of a contact list
     */
    public static Loader createContactLoader(Context context, int listMode, int flags,
            String[] filterIds, boolean singleSelect, String parentContactId, String userId) {
        return contactPickerFactory.createContactLoader(context, listMode, flags, filterIds,
                singleSelect, parentContactId, userId);
    }

    /**
     * @return the edition's main screen (Navigator's home): its contact list
     */
    public static Fragment createMainFragment(Context context) {
        return contactPickerFactory.createAdapter(context);
    }

    /**
     * @return the edition's settings screen (Navigator's secondary screen)
     */
    public static Fragment createSecondaryFragment() {
        return contactPickerFactory.createFragment();
    }
}

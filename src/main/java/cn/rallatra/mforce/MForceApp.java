package cn.rallatra.mforce;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.services.UserInitManager;
import cn.rallatra.mforce.utils.Logger;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: at start it reads the settings and the stored user, sets up the image loader and
 * the storage folders, and starts the LoginService, which logs in again and keeps the push
 * connection. The static members give the rest of the app what belongs to the process: the
 * instance, the image loader, the folders, the app's own broadcasts and the listeners of transfer
 * progress.
 */
public class MForceApp extends Application {
    private static final String TAG = "MForceApp";

    /** The service that keeps the session (logic.services.LoginService). */
    private static final String LOGIN_SERVICE = "cn.rallatra.mforce.logic.services.LoginService";

    private static MForceApp instance;
    private static volatile UserInitManager userInitManager;
    private static final CopyOnWriteArrayList<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();

    private File storageDir;
    private File voiceDir;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.init(this);
        UserInfo.init(this);
        storageDir = getExternalFilesDir(null);
        if (storageDir == null) {
            storageDir = getFilesDir();
        }
        voiceDir = new File(storageDir, "voice");
        if (!voiceDir.isDirectory() && !voiceDir.mkdirs()) {
            Logger.warn(TAG, "cannot make " + voiceDir);
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        startService(new Intent().setClassName(this, LOGIN_SERVICE));
    }

    public static MForceApp getInstance() {
        return instance;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * The app's folder for its files: on external storage when there is one.
     */
    public static File getStorageDir() {
        return instance.storageDir;
    }

    /**
     * Where recorded voice messages go.
     */
    public static File getVoiceDir() {
        return instance.voiceDir;
    }

    /**
     * Registers a receiver for the app's own broadcasts (LocalBroadcastManager) of one action.
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(instance).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(instance).unregisterReceiver(receiver);
    }

    /**
     * A user has logged in: images kept in memory for the one before are dropped.
     */
    public static void onUserLoggedIn() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * The user type of the logged-in identity (see UserRole.getUserType).
     */
    public static int getUserType() {
        return UserRole.getUserType();
    }

    /**
     * Who pulls the user's initial data; null while the LoginService does not run.
     */
    public static UserInitManager getUserInitManager() {
        return userInitManager;
    }

    /**
     * Set by the LoginService when it starts, and to null when it stops.
     */
    public static void setUserInitManager(UserInitManager manager) {
        userInitManager = manager;
    }

    /**
     * IMManager writes a message batch in one SQLite transaction on the app's database when true,
     * through the content provider otherwise. The provider runs in the app's process, so the
     * database is at hand.
     */
    public static boolean usesDatabase() {
        return true;
    }

    /**
     * Whether large sets of data are written straight to SQLite on the calling thread instead of as
     * one provider batch.
     */
    public static boolean isSyncSaveEnabled() {
        return false;
    }

    public static void addProgressListener(ProgressListener listener) {
        progressListeners.addIfAbsent(listener);
    }

    public static void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Tells every registered listener how far the transfer taskId has got.
     */
    public static void notifyProgress(String taskId, long current, long total) {
        for (ProgressListener listener : progressListeners) {
            listener.onProgress(taskId, current, total);
        }
    }
}

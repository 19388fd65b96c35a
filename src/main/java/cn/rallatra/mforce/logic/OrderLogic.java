package cn.rallatra.mforce.logic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.ixdevan.sxyf.R;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import java.util.HashMap;

/**
 * The status-bar notices of messages the user has not read: one notice for each app (its count of
 * new messages), with the sound and vibration the user chose (NotificationSettings). Opening the
 * app's screen or reading the messages elsewhere takes the notice away; the notice of a balance
 * too low for the school's apps stays until the user sees it.
 */
public final class OrderLogic extends ContextHolder {
    /** Notice ids: the app's id hash plus this; the balance notice uses BALANCE_ID. */
    private static final int BASE_ID = 0x4d460000;
    private static final int BALANCE_ID = 0x4d45ffff;
    private static OrderLogic instance;

    private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    private OrderLogic(Context context) {
        super(context);
    }

    public static synchronized OrderLogic getInstance(Context context) {
        if (instance == null) {
            instance = new OrderLogic(context.getApplicationContext());
        }
        return instance;
    }

    private static String key(String appId) {
        return StringUtils.isEmpty(appId) ? "515151" : appId;
    }

    private static int noticeId(String appId) {
        return BASE_ID + (key(appId).hashCode() & 0xffff);
    }

    /**
     * A message of type msgType from contactId came in for userId and is not read: the app's notice
     * shows one more, unless the app's screen is open (for a chat message, the chat with contactId).
     * A tap on it opens the chat with contactId for a chat message, the app's page for an app's message.
     */
    public final void updateOrder(String appId, String contactId, String userId, String msgType) {
        String app = key(appId);
        PreferenceStore store = new PreferenceStore(getContext());
        if (app.equals(store.getCurrentAppId())
                && (!"515151".equals(app) || StringUtils.isEqual(contactId, store.getCurrentContactId()))) {
            return;
        }
        int count;
        synchronized (counts) {
            Integer old = counts.get(app);
            count = (old != null ? old.intValue() : 0) + 1;
            counts.put(app, Integer.valueOf(count));
        }
        Context context = getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getResources().getQuantityString(R.plurals.new_messages, count, Integer.valueOf(count)))
                .setNumber(count)
                .setContentIntent(PendingIntent.getActivity(context, noticeId(app), open(context, app, contactId, userId),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        int defaults = 0;
        if ("1".equals(NotificationSettings.getSound(context, userId))) {
            defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        if ("1".equals(NotificationSettings.getShock(context, userId))) {
            defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        manager(context).notify(noticeId(app), builder.build());
    }

    private static Intent open(Context context, String app, String contactId, String userId) {
        Intent intent = "515151".equals(app) ? Chat.newIntent(context, contactId)
                : WidgetActivity.newIntent(context, app, null, AppEntry.getBehaviorId(context, app, userId));
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * The user read the app's messages on another client (fromUserId): the app's notice goes.
     */
    public final void updateOrder(String appId, String userId, String fromUserId) {
        cancel(getContext(), key(appId));
    }

    private void cancel(Context context, String app) {
        synchronized (counts) {
            counts.remove(app);
        }
        manager(context).cancel(noticeId(app));
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Takes the notices of chat messages away (the chat screen is open).
     */
    public static void cancelNotifications(Context context) {
        getInstance(context).cancel(context.getApplicationContext(), "515151");
    }

    /**
     * Takes away the notice of the app whose screen is open.
     */
    public static void refresh(Context context) {
        String appId = new PreferenceStore(context.getApplicationContext()).getCurrentAppId();
        if (!StringUtils.isEmpty(appId)) {
            getInstance(context).cancel(context.getApplicationContext(), appId);
        }
    }

    /**
     * The school's balance is too low and the user can't recharge: a lasting notice says so.
     */
    public static void handleLackBalance(Context context) {
        Context app = context.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(app.getString(R.string.app_name))
                .setContentText(app.getString(R.string.notification_account_balance_lack))
                .setOngoing(false);
        manager(app).notify(BALANCE_ID, builder.build());
    }
}

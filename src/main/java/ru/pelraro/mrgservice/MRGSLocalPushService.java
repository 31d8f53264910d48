/*
 * Schedules local notifications with AlarmManager, keeps each one's JSON in a list saved to a
 * file, and turns the alarm's intent into a system notification. The singleton is built lazily by
 * instance(), which reloads the saved list through the normal add path, so alarms for future dates
 * are set again. _addLocalPush packs every notification field into intent extras. showNotification
 * reads them back, tells the delegate, and, when the app is not active, posts a single or grouped
 * notification built by getNotificationBuilder. It then drops the entry from the list. The
 * remaining static helpers wrap the Android 8.0+ channel and channel-group APIs and return empty
 * results on older versions.
 */
package ru.pelraro.mrgservice;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * MRGSLocalPushService class lets you retrieve items from the notification center.
 */
public class MRGSLocalPushService {

    /**
     * Offset added to a notification id to form the request code of the activity PendingIntent in
     * showNotification, e.g. id 7 gives 1007.
     */
    private static final int REQUEST_CODE_BASE = 1000;
    /**
     * Fallbacks used by getNotificationBuilder on Android 8.0+ when the alarm intent carries no
     * channel or channel-group extras.
     */
    static final String DEFAULT_CHANNEL_ID = "MRGS_DEFAULT_CHANNEL";
    static final String DEFAULT_CHANNEL_NAME = "Default";
    static final String DEFAULT_GROUP_ID = "MRGS_DEFAULT_CHANNEL_GROUP";
    static final String DEFAULT_GROUP_NAME = "Default";

    /**
     * Single shared instance, set by instance() before the saved list is loaded.
     */
    private static MRGSLocalPushService mInstance;
    /**
     * Holds one JSON string per added notification, in insertion order; each change is written to
     * mSavePath straight away.
     */
    private final MRGSList notificationsList = new MRGSList();
    /**
     * File path of the saved list, filled in lazily by initPath from the app's writable directory.
     */
    private String mSavePath = null;
    /**
     * Wrappers that forward callbacks to whatever delegate the static setters install; both are
     * built with the "Local" argument and are never null.
     */
    private MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter mSingleDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Local");
    private MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper mGroupDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper("Local");

    /**
     * Computes the save path only once, so later calls with a different context keep the first
     * path.
     */
    private void initPath(Context context) {
        if (mSavePath == null) {
            mSavePath = MRGSFileManager.getWritableAppPath(context) + "localPush.buf";
        }
    }

    /**
     * Synchronized so that only one instance is created. Loading the saved list calls back into
     * instance() through addLocalPush; mInstance is already assigned by then and Java locks are
     * reentrant, so the nested call gets the same object instead of building another one.
     */
    static synchronized MRGSLocalPushService instance() {
        if (mInstance == null) {
            MRGSLog.v("MRGSLocalPushService create new instance");
            mInstance = new MRGSLocalPushService();

            mInstance.loadLocalPush(MRGService.getAppContext());
        }
        return mInstance;
    }

    /**
     * Returns without scheduling or saving anything until push notifications report they are
     * initialized; during loadLocalPush this leaves the cleared list empty.
     */
    private void _addLocalPush(MRGSPushNotification notification) {
        if (!MRGSPushNotifications.getInstance().isInitialized()) {
            MRGSLog.v("MRGSLocalPushService is disabled. So addLocalPush does nothing.");
            return;
        }
        MRGSLog.v("MRGSLocalPushService addLocalPush");
        Context context = MRGService.getAppContext();
        int id = notification.getId();
        String message = notification.getMessage();
        initPath(context);
        String packageName = context.getPackageName();
        // Starts as the package name and is replaced by the app's label when the package lookup
        // succeeds; it is only used as the title when the notification has none.
        String appName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(info).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
        }
        // Resolves the icon name as a drawable and then as a mipmap; if neither exists the id
        // stays 0 and is stored like that in the extras.
        int iconResId = context.getResources().getIdentifier(notification.getIcon(), "drawable", packageName);
        // check for @mipmap
        if (iconResId == 0) iconResId = context.getResources().getIdentifier(notification.getIcon(), "mipmap", packageName);
        String title = notification.getTitle();
        if (title == null) title = appName;
        long date = notification.getDate().getTime();
        String sound = notification.getSound();
        int badgeNumber = notification.getBadgeNumber();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The extras below use the same string keys that showNotification, getGroupNotification
        // and getNotificationBuilder read back when the alarm fires.
        Intent notificationIntent = new Intent(context, MRGSLocalPushBroadcastReceiver.class);
        notificationIntent.putExtra("MRGSNotificationTitle", title);
        notificationIntent.putExtra("MRGSNotificationMessage", message);
        notificationIntent.putExtra("MRGSNotificationId", id);
        notificationIntent.putExtra("MRGSNotificationIcon", iconResId);
        notificationIntent.putExtra("MRGSNotificationSound", sound);
        notificationIntent.putExtra("MRGSNotificationBadgeNumber", badgeNumber);
        notificationIntent.putExtra("MRGSNotificationGroupId", notification.getGroupId());
        notificationIntent.putExtra("MRGSNotificationGroupMessage", notification.getGroupMessage());
        notificationIntent.putExtra("MRGSNotificationGroupTitle", notification.getGroupTitle());
        notificationIntent.putExtra("MRGSNotificationCustomViewId", notification.getCustomViewId());
        notificationIntent.putExtra("MRGSNotificationCustomGroupCounterId", notification.getCustomGroupCounterId());
        MRGSMap customImage = notification.getCustomImage();
        MRGSMap customText = notification.getCustomText();
        MRGSMap cutomTextStrings = notification.getCutomTextStrings();
        MRGSMap developerPayload = notification.getDeveloperPayload();
        // The developer payload is null-checked, while the three custom maps are expected to be
        // non-null; any map is only added when it has entries, so the reader sees a missing extra
        // for an empty map.
        if(developerPayload != null && developerPayload.size() > 0)
        {
            notificationIntent.putExtra("MRGSNotificationDeveloperPayload", developerPayload.asJsonString());
        }
        if(customImage.size() > 0)
        {
            notificationIntent.putExtra("MRGSNotificationCustomImage", customImage.asJsonString());
        }
        if(customText.size() > 0)
        {
            notificationIntent.putExtra("MRGSNotificationCustomText", customText.asJsonString());
        }
        if(cutomTextStrings.size() > 0)
        {
            notificationIntent.putExtra("MRGSNotificationCustomTextStrings", cutomTextStrings.asJsonString());
        }
        // The large icon follows the same drawable-then-mipmap lookup as the small icon, but only
        // when a name is set.
        if(notification.getLargeIcon() != null) {
            int largeIconId = context.getResources().getIdentifier(notification.getLargeIcon(), "drawable", packageName);
            if (largeIconId == 0) largeIconId = context.getResources().getIdentifier(notification.getLargeIcon(), "mipmap", packageName);
            notificationIntent.putExtra("MRGSLargeNotificationIcon", largeIconId);
        }
        // Channel and channel-group extras are only added when set, so getNotificationBuilder can
        // fall back to the default channel when they are missing.
        if(notification.getChannelId() != null) {
            notificationIntent.putExtra("MRGSLargeNotificationChannelId", notification.getChannelId());
        }
        if(notification.getChannelName() != null) {
            notificationIntent.putExtra("MRGSLargeNotificationChannelName", notification.getChannelName());
        }
        if(notification.getChannelGroupId() != null) {
            notificationIntent.putExtra("MRGSLargeNotificationChannelGroupId", notification.getChannelGroupId());
        }
        if(notification.getChannelGroupName() != null) {
            notificationIntent.putExtra("MRGSLargeNotificationChannelGroupName", notification.getChannelGroupName());
        }

        // Only future dates set an alarm. The request code is the notification id, so with
        // FLAG_UPDATE_CURRENT adding the same id again replaces the extras of the pending alarm
        // instead of creating a second one. A past date is still stored in the list below.
        if (date > System.currentTimeMillis()) {
            PendingIntent pi = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, date, pi);
        }
        // The entry is appended and saved whether or not an alarm was set, so a repeated id gives
        // two list entries.
        notificationsList.add(notification.getJson());
        notificationsList.save(mSavePath);
    }

    /**
     * Builds a new list of notification objects parsed from the stored JSON and skips null slots;
     * changing the result does not touch the stored list.
     */
    private MRGSList _getAllLocalPushes() {
        MRGSList result = new MRGSList();
        for (int i = 0; i < notificationsList.size(); i++) {
            Object obj = notificationsList.get(i);
            if (obj != null) {
                result.add(MRGSPushNotification.create(obj.toString()));
            }
        }
        return result;
    }

    /**
     * Scans the whole list without stopping early, so if an id appears more than once the last
     * matching entry is returned; it returns null when none match.
     */
    private MRGSPushNotification _getLocalPush(final int id) {
        MRGSPushNotification result = null;
        for (int i = 0; i < notificationsList.size(); i++) {
            MRGSPushNotification notification = MRGSPushNotification.create(notificationsList.get(i).toString());
            if (notification.getId() == id) {
                result = notification;
            }
        }
        return result;
    }

    /**
     * Removes every entry with the given id and cancels its alarm. The cancel works with a bare
     * intent because PendingIntent matching compares the target component and request code and
     * ignores extras.
     */
    private void _removeLocalPush(int id) {
        Context context = MRGService.getAppContext();
        initPath(context);

        int i = 0;
        while (i < notificationsList.size()) {
            // A failure while parsing or cancelling one entry is logged and the loop moves on to
            // the next index, so one bad entry does not stop the rest of the scan.
            try {
                MRGSPushNotification notification = MRGSPushNotification.create(notificationsList.get(i).toString());
                if (notification != null && notification.getId() == id) {
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent notificationIntent = new Intent(context, MRGSLocalPushBroadcastReceiver.class);
                    PendingIntent pi = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    am.cancel(pi);

                    // The file is rewritten after each removal, so it matches the list even if a
                    // later entry throws.
                    notificationsList.remove(i);
                    notificationsList.save(mSavePath);
                    MRGSLog.v("Local Notification Manager removed notification by id " + id);
                    // the next element has shifted into index i
                    continue;
                }
            } catch (Throwable tr) {
                Log.e(MRGSLog.LOG_TAG, tr.getMessage(), tr);
            }
            i++;
        }
    }

    /**
     * Sets a single delegate to handle simple push notifications.
     *
     * @param delegate any object implementing MRGSPushNotificationDelegate
     */
    public static void setDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        // Both the simple and the extended setters install into the same single wrapper, so the
        // last call replaces whatever either of them set.
        MRGSLocalPushService.instance().mSingleDelegate.setDelegate(delegate);
    }

    /**
     * Sets a single delegate to handle extended push notifications.
     *
     * @param delegate any object implementing MRGSPushNotificationExDelegate
     */
    public static void setDelegateEx(MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate) {
        MRGSLocalPushService.instance().mSingleDelegate.setDelegate(delegate);
    }

    /**
     * Sets a delegate to handle grouped push notifications.
     *
     * @param delegate any object implementing MRGSPushNotificationGroupDelegate
     */
    public static void setGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
        // The grouped setters likewise share one group wrapper, and the last call wins.
        MRGSLocalPushService.instance().mGroupDelegate.setDelegate(delegate);
    }

    /**
     * Sets a delegate to handle extended grouped push notifications.
     *
     * @param delegate any object implementing MRGSPushNotificationExGroupDelegate
     */
    public static void setGroupDelegateEx(MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate delegate) {
        MRGSLocalPushService.instance().mGroupDelegate.setDelegate(delegate);
    }

    /**
     * Returns the wrapper itself, never null, even when no delegate has been set.
     */
    MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getDelegate() {
        return mSingleDelegate;
    }

    MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate getGroupDelegate() {
        return mGroupDelegate;
    }

    /**
     * Adds a notification to the Notification Center.
     *
     * @param notification MRGSPushNotification data.
     */
    public static void addLocalPush(MRGSPushNotification notification) {
        MRGSLocalPushService.instance()._addLocalPush(notification);
    }

    /**
     * Gets all notifications from the Notification Center.
     *
     * @return all notifications
     */
    public static MRGSList getAllLocalPushes() {
        return MRGSLocalPushService.instance()._getAllLocalPushes();
    }

    /**
     * Gets a notification by id from the Notification Center.
     *
     * @param id MRGSPushNotification identifier
     * @return MRGSPushNotification object from the Notification Center
     */
    public static MRGSPushNotification getLocalPush(int id) {
        return MRGSLocalPushService.instance()._getLocalPush(id);
    }

    /**
     * Removes notifications by id from the Notification Center.
     *
     * @param id MRGSPushNotification identifier
     */
    public static void removeLocalPush(int id) {
        MRGSLocalPushService.instance()._removeLocalPush(id);
    }

    /**
     * Removes notifications by id from the Notification Center.
     *
     * @param context the context
     * @param id MRGSPushNotification identifier
     * @deprecated use {@link #removeLocalPush(int)}
     */
    @Deprecated public static void removeLocalPush(Context context, int id) {
        // The context argument is ignored; this does the same as removeLocalPush(int).
        MRGSLocalPushService.instance()._removeLocalPush(id);
    }

    /**
     * Adds notifications to the Notification Center.
     *
     * @param context the context
     * @param notification MRGSPushNotification object
     * @deprecated use {@link #addLocalPush(MRGSPushNotification)}
     */
    @Deprecated public static void addLocalPush(Context context, MRGSPushNotification notification) {
        // The context argument is ignored; the app context from MRGService is used inside
        // _addLocalPush.
        MRGSLocalPushService.instance()._addLocalPush(notification);
    }


    /**
     * Clears the list and re-adds each saved entry through addLocalPush. This rebuilds the list,
     * saves it again and sets alarms for dates that are still in the future, while entries with
     * past dates are kept but not rescheduled.
     */
    private void loadLocalPush(Context context) {
        MRGSLog.v("MRGSLocalPushService loadLocalPush");
        initPath(context);

        // A null result from opening the file means nothing was saved, and the list is simply left
        // empty.
        ArrayList data = MRGSList.open(mSavePath);

        notificationsList.clear();
        if (data != null) {
            for (Object obj : data) {
                if (obj != null) {
                    MRGSLocalPushService.addLocalPush(MRGSPushNotification.create(obj.toString()));
                }
            }
        }
        MRGSLog.v("MRGSLocalPushService loadLocalPush = " + notificationsList);
    }

    /**
     * Handles an alarm intent built by _addLocalPush. The delegate is always told first, and a
     * notification is posted only when the app is not active. The local entry is removed at the
     * end even if posting throws.
     */
    void showNotification(Context context, Intent intent) {
        // Declared outside the try so the removal at the end can use it. If reading the intent
        // throws first, it stays 0 and entries with id 0 are removed.
        int notificationId = 0;
        try {
            MRGSLog.v("MRGSLocalPush showNotification");

            notificationId = intent.getIntExtra("MRGSNotificationId", 0);
            int groupId = intent.getIntExtra("MRGSNotificationGroupId", 0);
            String message = intent.getStringExtra("MRGSNotificationMessage");
            String title = intent.getStringExtra("MRGSNotificationTitle");
            int customViewId = intent.getIntExtra("MRGSNotificationCustomViewId", 0);
            String developerPayloadJSON = intent.getStringExtra("MRGSNotificationDeveloperPayload");
            // A missing payload becomes an empty map, so the delegate never receives null.
            MRGSMap devPayload = (developerPayloadJSON != null) ? MRGSJson.mapWithString(developerPayloadJSON) : new MRGSMap();

            if (mSingleDelegate != null) {
                mSingleDelegate.receivedNotification(notificationId, title, message, devPayload, true);
            }

            boolean isAppActive = MRGService.instance()._isAppActive;
            if (!isAppActive) {
                // Tapping the notification opens MRGSGCMActivity with these extras. CLEAR_TOP and
                // SINGLE_TOP reuse an existing instance of that activity instead of stacking a new
                // one.
                Intent notificationIntent = new Intent(context, MRGSGCMActivity.class);
                notificationIntent.putExtra("MRGSNotificationTitle", title);
                notificationIntent.putExtra("MRGSNotificationMessage", message);
                notificationIntent.putExtra("MRGSNotificationId", notificationId);
                notificationIntent.putExtra("MRGSNotificationIsLocal", true);
                if (developerPayloadJSON != null) {
                    notificationIntent.putExtra("MRGSNotificationDeveloperPayload", developerPayloadJSON);
                }
                notificationIntent.putExtra("MRGSNotificationGroupId", groupId);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The offset keeps this activity request code apart from the notification id, e.g.
                // notification 3 gets request code 1003.
                int requestCode = REQUEST_CODE_BASE + notificationId;
                PendingIntent intentToActivity = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification;
                // The message is recorded in its group before the visibility check, so a grouped
                // notification already includes the current message.
                MRGSPushNotificationGrouping.instance(context).add(groupId, notificationId, devPayload, message);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A visible group posts one summary under the group's own notification id,
                // replacing the earlier one. Otherwise a single notification is posted under its
                // own id.
                if (MRGSPushNotificationGrouping.instance(context).isGroupVisible(groupId)) {
                    notification = getGroupNotification(context, intent, intentToActivity);
                    // Both paths attach a delete intent keyed by the group id, so dismissing the
                    // notification reports the group to MRGSNotificationDeleteReceiver.
                    notification.deleteIntent = getDeleteIntent(context, groupId);
                    notificationManager.notify(MRGSPushNotificationGrouping.instance(context).getNotificationId(groupId), notification);
                } else {
                    NotificationCompat.Builder builder = getNotificationBuilder(context, intent, intentToActivity);
                    notification = builder.build();
                    notification.deleteIntent = getDeleteIntent(context, groupId);
                    notificationManager.notify(notificationId, notification);
                }
                MRGSMetrics.addMetric(-6, 1, 0, notificationId);
            } else {
                MRGSLog.v("App is active. Local push will not be shown.");
            }
        } catch (Throwable e) {
            MRGSLog.error(e);
        }
        // Runs after the try/catch, so a shown, suppressed or failed notification is always
        // removed from the saved list and its alarm is cancelled.
        MRGSLocalPushService.removeLocalPush(notificationId);
    }

    /**
     * Builds the group summary. If a custom counter view id is set, the original intent is reused
     * with a group count added, so the custom layout renders the counter. Otherwise a new intent
     * with the group title and message drives an inbox-style list of the group's messages.
     */
    private static Notification getGroupNotification(Context context, Intent intent, PendingIntent intentToActivity) {
        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("MRGSNotificationMessage", intent.getStringExtra("MRGSNotificationGroupMessage"));
        notificationIntent.putExtra("MRGSNotificationIcon", intent.getIntExtra("MRGSNotificationIcon", 0));
        notificationIntent.putExtra("MRGSLargeNotificationIcon", intent.getIntExtra("MRGSLargeNotificationIcon", 0));
        notificationIntent.putExtra("MRGSNotificationTitle", intent.getStringExtra("MRGSNotificationGroupTitle"));
        notificationIntent.putExtra("MRGSNotificationSound", intent.getStringExtra("MRGSNotificationSound"));

        // Channel values are copied only when non-empty, so missing ones fall back to the defaults
        // in getNotificationBuilder.
        String channelId = intent.getStringExtra("MRGSLargeNotificationChannelId");
        if(!MRGSStringUtils.isEmpty(channelId))
            notificationIntent.putExtra("MRGSLargeNotificationChannelId", channelId);

        String channelName = intent.getStringExtra("MRGSLargeNotificationChannelName");
        if(!MRGSStringUtils.isEmpty(channelName))
            notificationIntent.putExtra("MRGSLargeNotificationChannelName", channelName);

        String groupId = intent.getStringExtra("MRGSLargeNotificationChannelGroupId");
        if(!MRGSStringUtils.isEmpty(groupId))
            notificationIntent.putExtra("MRGSLargeNotificationChannelGroupId", groupId);

        String groupName = intent.getStringExtra("MRGSLargeNotificationChannelGroupName");
        if(!MRGSStringUtils.isEmpty(groupName))
            notificationIntent.putExtra("MRGSLargeNotificationChannelGroupName", groupName);

        int customViewId = intent.getIntExtra("MRGSNotificationCustomGroupCounterId", 0);
        int notificationGroupId = intent.getIntExtra("MRGSNotificationGroupId", 0);
        if(customViewId != 0)
        {
            int groupCount = MRGSPushNotificationGrouping.instance(context).getGroupMessages(notificationGroupId).size();
            // This writes into the caller's intent, so the count extra stays on that object after
            // the method returns.
            intent.putExtra("MRGSNotificationGroupCount", groupCount);
            return getNotificationBuilder(context, intent, intentToActivity).build();
        }
        else
        {
            NotificationCompat.Builder builder = getNotificationBuilder(context, notificationIntent, intentToActivity);
            NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle(builder);
            List<String> messages = MRGSPushNotificationGrouping.instance(context).getGroupMessages(notificationGroupId);
            int i = 0;
            int other = 0;
            for (String msg: messages) {
                // The check i <= 5 lets the first six messages through as lines, and the rest are
                // counted. For example, nine messages give six lines and the summary "+3 more".
                if (i <= 5) {
                    notificationStyle.addLine(msg);
                } else {
                    other++;
                }
                i++;
            }
            if (other > 0) {
                notificationStyle.setSummaryText("+" + other + " more");
            }
            Notification notification = notificationStyle.build();
            // Auto-cancel makes tapping the summary dismiss it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return notification;
        }
    }

    /**
     * The request code is the group id, and FLAG_CANCEL_CURRENT replaces any earlier delete intent
     * for that group, so the receiver always gets the current extra.
     */
    private static PendingIntent getDeleteIntent(Context context, int notificationGroupId) {
        Intent deleteIntent = new Intent(context, MRGSNotificationDeleteReceiver.class);
        deleteIntent.putExtra("group_id", notificationGroupId);
        return PendingIntent.getBroadcast(context, notificationGroupId, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds a notification from the extras written by _addLocalPush or getGroupNotification. A
     * missing int extra reads as 0, which turns off the large icon, the badge number and the
     * custom view.
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context, Intent intent, PendingIntent intentToActivity) {
        String message = intent.getStringExtra("MRGSNotificationMessage");
        int icon = intent.getIntExtra("MRGSNotificationIcon", 0);
        int largeIconId = intent.getIntExtra("MRGSLargeNotificationIcon", 0);
        Bitmap largeIcon = (largeIconId != 0) ? BitmapFactory.decodeResource(context.getResources(), largeIconId) : null;
        String title = intent.getStringExtra("MRGSNotificationTitle");
        String sound = intent.getStringExtra("MRGSNotificationSound");
        int number = intent.getIntExtra("MRGSNotificationBadgeNumber", 0);
        int customViewId = intent.getIntExtra("MRGSNotificationCustomViewId", 0);

        NotificationCompat.Builder builder;
        // On Android 8.0+ a channel is required. Missing values fall back to the default ids and
        // names, and getChannelId creates the channel and its group on first use.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId =  intent.getStringExtra("MRGSLargeNotificationChannelId");
            String channelName =  intent.getStringExtra("MRGSLargeNotificationChannelName");
            String groupId = intent.getStringExtra("MRGSLargeNotificationChannelGroupId");
            String groupName = intent.getStringExtra("MRGSLargeNotificationChannelGroupName");
            if(channelId == null)
            {
                channelId = DEFAULT_CHANNEL_ID;
            }
            if(channelName == null)
            {
                channelName = DEFAULT_CHANNEL_NAME;
            }
            if(groupId == null)
            {
                groupId = DEFAULT_GROUP_ID;
            }
            if(groupName == null)
            {
                groupName = DEFAULT_GROUP_NAME;
            }
            MRGSLog.vp("getNotificationBuilder channelId: " + channelId +
                    " channelName: " + channelName +
                    " channelGroupId: " + groupId +
                    " channelGroupName: " + groupName);
            channelId = getChannelId(context, channelId, channelName, groupId, groupName, sound);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            // Below Android 8.0 there are no channels, so the builder is created without one.
            builder = new NotificationCompat.Builder(context);
        }
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);
        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentInfo(title);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(intentToActivity);
        builder.setAutoCancel(true);

        // Custom layout maps come as JSON objects whose keys are view ids written as decimal
        // strings. Image values are drawable ids, custom text values are string resource ids, and
        // text-string values are literal text. Each key is parsed with Integer.valueOf before it
        // is applied to the RemoteViews.
        if(customViewId != 0)
        {
            RemoteViews views = new RemoteViews(context.getPackageName(), customViewId);
            if(intent.hasExtra("MRGSNotificationCustomImage"))
            {
                String customImageString = intent.getStringExtra("MRGSNotificationCustomImage");
                if(!TextUtils.isEmpty(customImageString))
                {
                    MRGSMap customImages = MRGSJson.mapWithString(customImageString);
                    Iterator it = customImages.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Integer> pairs = (Map.Entry<String, Integer>)it.next();
                        views.setImageViewResource(Integer.valueOf(pairs.getKey()), pairs.getValue());
                    }
                }
            }
            String customTextString = intent.getStringExtra("MRGSNotificationCustomText");
            if(!TextUtils.isEmpty(customTextString)) {
                MRGSMap customText = MRGSJson.mapWithString(customTextString);
                Iterator it = customText.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Integer> pairs = (Map.Entry<String, Integer>) it.next();
                    String viewId = pairs.getKey();
                    int stringId = pairs.getValue();
                    // Text entries map to string resources, so the text is looked up in the
                    // current locale when the notification is built.
                    String stringValue = context.getResources().getString(stringId);
                    views.setTextViewText(Integer.valueOf(viewId), stringValue);
                }
            }
            String customStringsString = intent.getStringExtra("MRGSNotificationCustomTextStrings");
            if(!TextUtils.isEmpty(customStringsString)) {
                MRGSMap customStrings = MRGSJson.mapWithString(customStringsString);
                Iterator it = customStrings.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
                    String viewId = pairs.getKey();
                    String stringValue = pairs.getValue();
                    views.setTextViewText(Integer.valueOf(viewId), stringValue);
                }
            }
            int groupCount = intent.getIntExtra("MRGSNotificationGroupCount", 0);
            int customGroupCounterId = intent.getIntExtra("MRGSNotificationCustomGroupCounterId", 0);
            // The counter view is shown with the number only when the group has more than one
            // message; a count of 0 or 1, including a missing count extra, hides it.
            if(customGroupCounterId != 0)
            {
                if(groupCount > 1)
                {
                    views.setTextViewText(customGroupCounterId, String.valueOf(groupCount));
                    views.setViewVisibility(customGroupCounterId, View.VISIBLE);
                }
                else
                {
                    views.setViewVisibility(customGroupCounterId, View.GONE);
                }
            }
            // The same RemoteViews are used for the collapsed and expanded layouts.
            builder.setCustomContentView(views);
            builder.setCustomBigContentView(views);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // A badge number of 0 or less leaves the builder's number unset.
        if (number > 0) {
            builder.setNumber(number);
        }
        int defaults = Notification.DEFAULT_VIBRATE;
        if ((sound != null) && (!(sound.equals("default"))))
        {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
            builder.setSound(soundUri);
        }
        else
        {
            defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    static String getChannelId(Context context, String channelId, String channelName, String groupId, String groupName, String sound) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return null;

        for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
            if (channel.getId().equals(channelId)) return channel.getId();
        }
        String channelGroupId = getNotificationChannelGroupId(context, groupId, groupName);
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.enableLights(false);
        chan.setLightColor(Color.RED);
        chan.enableVibration(false);
        if(!MRGSStringUtils.isEmpty(sound))
        {
            AudioAttributes audioAttribures = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
            chan.setSound(soundUri, audioAttribures);
        }
        chan.setGroup(channelGroupId);
        notificationManager.createNotificationChannel(chan);
        return channelId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    static String getNotificationChannelGroupId(Context context, String groupId, String groupName) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return null;
        for (NotificationChannelGroup group : notificationManager.getNotificationChannelGroups()) {
            if (group.getId().equals(groupId)) return group.getId();
        }
        NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
        notificationManager.createNotificationChannelGroup(group);
        return groupId;
    }

    /**
     * Create a notification channel group
     * Compatible for android versions >= API26
     * @param context Application context
     * @param group notification channel group
     */
    public static void createNotificationChannelsGroup(Context context, MRGSPushNotification.MRGSPushNotificationChannelsGroup group) {
        MRGSLog.function();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannelGroup notificationGroup = new NotificationChannelGroup(group.Id, group.Name);
                MRGSLog.vp("createNotificationChannelsGroup: " + group.toString());
                notificationManager.createNotificationChannelGroup(notificationGroup);
            }
        }
    }

    /**
     * Delete the notification channel group by id
     * Compatible for android versions >= API26
     * @param context Application context
     * @param groupId group id
     */
    public static void deleteNotificationChannelGroup(Context context, String groupId) {
        MRGSLog.function();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannelGroup(groupId);
            }
        }
    }

    /**
     * Delete the notification channel by id
     * Compatible for android versions >= API26
     * @param context Application context
     * @param channelId channel id
     */
    public static void deleteNotificationChannel(Context context, String channelId) {
        MRGSLog.function();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel(channelId);
            }
        }
    }

    /**
     * Create a notification channel
     * Compatible for android versions >= API26
     * @param context Application context
     * @param channel notification channel
     */
    public static void createNotificationChannel(Context context, MRGSPushNotification.MRGSPushNotificationChannel channel) {
        MRGSLog.function();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(channel.Id, channel.Name, channel.Importance);
                if(!MRGSStringUtils.isEmpty(channel.Description)) {
                    notificationChannel.setDescription(channel.Description);
                }
                notificationChannel.enableLights(channel.ShowLights);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(channel.ShouldVibrate);
                notificationChannel.setGroup(channel.Group);
                if(!MRGSStringUtils.isEmpty(channel.Sound)) {
                    AudioAttributes audioAttribures = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + channel.Sound);
                    notificationChannel.setSound(soundUri, audioAttribures);
                }
                MRGSLog.vp("createNotificationChannel: " + channel.toString());
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Returns whether notifications from the calling package are not blocked.
     * @see NotificationManagerCompat#areNotificationsEnabled()
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Returns if notification channel exists
     * Compatible for android versions >= API26
     * @param context Application context
     * @param channelId channel id
     */
    public static boolean isNotificationChannelExists(Context context, String channelId) {
        List<MRGSPushNotification.MRGSPushNotificationChannel> channels = getNotificationChannels(context);
        boolean exists = false;
        for(MRGSPushNotification.MRGSPushNotificationChannel channel : channels) {
            if (channel.Id.equals(channelId)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Returns if notification channel group exists
     * Compatible for android versions >= API26
     * @param context Application context
     * @param groupdId channel group id
     */
    public static boolean isNotificationGroupExists(Context context, String groupdId) {
        List<MRGSPushNotification.MRGSPushNotificationChannelsGroup> groups = getNotificationChannelsGroups(context);
        boolean exists = false;
        for(MRGSPushNotification.MRGSPushNotificationChannelsGroup group : groups) {
            if (group.Id.equals(groupdId)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Converts system channel groups into the library's own group objects (id and name), and
     * returns an empty list below Android 8.0 or without a NotificationManager.
     */
    public static List<MRGSPushNotification.MRGSPushNotificationChannelsGroup> getNotificationChannelsGroups(Context context) {
        MRGSLog.function();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                List<NotificationChannelGroup> groups = notificationManager.getNotificationChannelGroups();
                List<MRGSPushNotification.MRGSPushNotificationChannelsGroup> groupsTmp = new ArrayList<>(groups.size());
                for (NotificationChannelGroup group : groups) {
                    MRGSPushNotification.MRGSPushNotificationChannelsGroup groupTmp = new MRGSPushNotification.MRGSPushNotificationChannelsGroup();
                    groupTmp.Id = group.getId();
                    groupTmp.Name = group.getName().toString();
                    groupsTmp.add(groupTmp);
                }
                return groupsTmp;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns all created notification channels.
     * Compatible for android versions >= API26
     * @param context Application context
     */
    public static List<MRGSPushNotification.MRGSPushNotificationChannel> getNotificationChannels(Context context) {
        MRGSLog.function();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                List<MRGSPushNotification.MRGSPushNotificationChannel> channelsTmp = new ArrayList<>(channels.size());
                for (NotificationChannel channel : channels) {
                    MRGSPushNotification.MRGSPushNotificationChannel channelTmp = new MRGSPushNotification.MRGSPushNotificationChannel();
                    channelTmp.Id = channel.getId();
                    channelTmp.Description = channel.getDescription();
                    channelTmp.Group = channel.getGroup();
                    channelTmp.Name = channel.getName().toString();
                    channelTmp.ShouldVibrate = channel.shouldVibrate();
                    channelTmp.ShowLights = channel.shouldShowLights();
                    // A channel without a sound is reported with an empty string rather than null,
                    // so callers can treat "" as silent.
                    if(channel.getSound() != null)
                    {
                        channelTmp.Sound = channel.getSound().toString();
                    }
                    else
                    {
                        channelTmp.Sound = "";
                    }
                    channelsTmp.add(channelTmp);
                }
                return channelsTmp;
            }
        }
        return new ArrayList<>();
    }
}

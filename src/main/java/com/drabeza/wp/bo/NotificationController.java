/*
 * Turns locally stored notification entries into display items with composed sentences, marks
 * single entries as read, and writes a batch of entries into the local store. Every method works
 * through the Notification store taken from WifiPassLocalData at construction. The display path
 * runs getNotifications, which calls getListNotification for the stored entries and then
 * transformNotification for each one; transformNotification calls textConcateFriends for the
 * friend names. The batch written by updateNotificationServer is the two fixed entries from
 * getSampleNotifications.
 */
package com.drabeza.wp.bo;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.data.bean.common.NotificationActionType;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.local.notification.Network;
import com.drabeza.wp.data.bean.local.notification.NotificationEntry;
import com.drabeza.wp.data.bean.local.user.User;
import com.drabeza.wp.data.bean.local.user.UserId;
import com.drabeza.wp.data.bean.ui.NotificationItem;
import com.drabeza.wp.data.handling.Notification;
import com.drabeza.wp.data.handling.WifiPassLocalData;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.io.wpserver.Server;
import com.drabeza.wp.util.Sleeper;

import java.util.ArrayList;
import java.util.List;

public class NotificationController {

    private Notification notificationData;
    private Server server;

    /**
     * db must be non-null; its notifications store is fetched once here and kept for the
     * controller's lifetime.
     */
    public NotificationController(final WifiPassLocalData db,
            final Server server) {

        super();
        this.notificationData = db.getNotifications();
        this.server = server;
    }

    /**
     * Builds two unread entries, one FRIEND_JOINED_WIFIPASS and one FRIEND_SENT_PASS, that share
     * the same two-friend list and the same two-network list, then calls Sleeper.sleep(5000)
     * before returning them.
     */
    public List<NotificationEntry> getSampleNotifications() {

        List<NotificationEntry> notifics = new ArrayList<NotificationEntry>();
        List<User> friends = new ArrayList<User>();
        friends.add(new User(new UserId("4321", SocialType.FB), "Ana",
                "Ana", "Souza"));
        friends.add(new User(new UserId("3455", SocialType.FB), "Bruno",
                "Bruno", "Lima"));
        List<Network> nets = new ArrayList<Network>();
        nets.add(new Network("Office-Net", "TP-Link", "33:33:33:33:33"));
        nets.add(new Network("Pizza-Hut", "D-Link", "22:33:22:33:33"));

        notifics.add(new NotificationEntry(1l, 1234,
                NotificationActionType.FRIEND_JOINED_WIFIPASS, "", false,
                friends, nets, 1323222323l));
        notifics.add(new NotificationEntry(2l, 5323,
                NotificationActionType.FRIEND_SENT_PASS, "", false, friends,
                nets, 1323222323l));
        Sleeper.sleep(5000);
        return notifics;
    }

    /**
     * A null or empty result from the store becomes null, so callers must check for null rather
     * than for emptiness.
     */
    private List<NotificationEntry> getListNotification() {
        List<NotificationEntry> notifications = notificationData
                .getNotificationsDB();

        if (notifications == null || notifications.size() <= 0) {
            notifications = null;
        }
        return notifications;
    }

    public void updateNotificationServer() {
        // buscar ultima notification no local
        notificationData.getLastNotification();
        List<NotificationEntry> newNotifies = getSampleNotifications();
        // notificationData.update para cada
        for (NotificationEntry notify : newNotifies) {
            // A DBException on one entry is logged, and the loop goes on with the remaining
            // entries.
            try {
                notificationData.update(notify);
            } catch (final DBException e) {
                LogWifiPass.error(this,
                        String.format("Error to update notification: %s",
                                e.getMessage()));
            }
        }
    }

    /**
     * Looks the entry up by the item's id, sets its read flag and writes it back; a failed write
     * is only logged, with the entry itself in the message.
     */
    public void markNotifyRead(NotificationItem item) {

        NotificationEntry notifyEntry = notificationData
                .getNotificationID(item.id);
        notifyEntry.setRead(true);
        try {
            notificationData.update(notifyEntry);
        } catch (final DBException e) {
            LogWifiPass.error(this,
                    String.format("Error to update notification: %s",
                            notifyEntry));
        }
    }

    /**
     * Returns an empty list when the store has nothing, otherwise one item per entry in the
     * store's order.
     */
    public List<NotificationItem> getNotifications() {

        List<NotificationEntry> lstNotification = getListNotification();

        List<NotificationItem> lstNotificationItem = new ArrayList<NotificationItem>();
        // getListNotification returns null when there are no notifications
        if (lstNotification != null) {
            for (NotificationEntry notification : lstNotification) {
                lstNotificationItem.add(transformNotification(notification));
            }
        }
        return lstNotificationItem;
    }

    /**
     * Copies id, type and read flag, then picks the sentence by type; any other type keeps an
     * empty text. For FRIEND_JOINED_WIFIPASS with one friend named A B, the text is "Your friend"
     * + " A B " + "has joined Free Wi-Fi Pass".
     */
    public NotificationItem transformNotification(NotificationEntry entry) {

        NotificationItem notifyItem = new NotificationItem();
        notifyItem.id = entry.getId();
        notifyItem.type = entry.getType();
        notifyItem.read = entry.isRead();

        String text = "";

        if (notifyItem.type == NotificationActionType.FRIEND_JOINED_WIFIPASS) {

            text = "Your friend";
            text += textConcateFriends(entry.getFriends());
            text += "has joined Free Wi-Fi Pass";
        } else if (notifyItem.type == NotificationActionType.FRIEND_CREATED_PASS) {

            // This branch and the FRIEND_SENT_PASS branch read the first network, so the entry's
            // networks must hold at least one element.
            text = "Your friend";
            text += textConcateFriends(entry.getFriends());
            text += "just added a new pass: "
                    + entry.getNetworks().get(0).getName() + "("
                    + entry.getNetworks().get(0).getSsid() + ")";
        } else if (notifyItem.type == NotificationActionType.FRIEND_SENT_PASS) {

            // This sentence has no "Your friend" prefix; it starts with the names, and their
            // leading space comes from textConcateFriends.
            text += textConcateFriends(entry.getFriends());
            text += "sent you the Wi-Fi Pass for "
                    + entry.getNetworks().get(0).getName() + "("
                    + entry.getNetworks().get(0).getSsid() + ")";
        }
        notifyItem.text = text;
        return notifyItem;
    }

    /**
     * Expects at least one user, since every branch reads index 0. The result starts and ends with
     * a space so that the callers' fixed phrases join cleanly; two users give " A B, C D ".
     */
    private String textConcateFriends(List<User> users) {

        String text = " ";
        if (users.size() < 2) {
            text += users.get(0).first_name + " " + users.get(0).last_name + " ";
        } else if (users.size() < 3) {
            text += users.get(0).first_name + " " + users.get(0).last_name
                    + ", ";
            text += users.get(1).first_name + " " + users.get(1).last_name + " ";
        } else {
            text += users.get(0).first_name + " " + users.get(0).last_name
                    + ", ";
            text += users.get(1).first_name + " " + users.get(1).last_name
                    + ", ";
            // With three or more users only the first two are named, followed by "and", the list
            // size and "others".
            text += "and " + users.size() + " others ";
        }
        return text;
    }

}

package aroundme.team.lille1;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import aroundme.team.lille1.activity.ChatActivity;
import aroundme.team.lille1.activity.LoginActivity;
import aroundme.team.lille1.activity.RoomActivity;
import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Users;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles intents passed on by GCMBroadcastReceiver on a worker thread and turns push payloads
 * into notifications.
 */
public class GCMIntentService extends IntentService {

	public static final int notifyID = 9001;
	String messageType;

	public GCMIntentService() {
		super("GcmMessageHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		messageType = gcm.getMessageType(intent);
		Log.i("GCM", "Received : (" + messageType + ")  "
                + extras.getString("title"));

		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
				sendNotification("MM$$Send error$$" + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
				sendNotification("MM$$Deleted messages on server$$"
                        + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
				sendNotification(extras.get("message") + "");
			}
		}
		// This runs on every path, even with empty extras, so the receiver's wake lock is always
		// released.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Envoie de la notification // Sending notifications
	private void sendNotification(String msg) {
		// Fields are separated by "$$": kind, sender login, text. "MSG$$user1$$hi" gives the title
		// "Message de user1" and the text "hi". Every payload needs three fields, because the text
		// and sender fields are read for every kind.
		String[] split_msg = msg.split("\\$\\$"); // split msg
		String title = "";

		Intent resultIntent = new Intent();
		switch (split_msg[0]) {
		case "AM":
			resultIntent = new Intent(this, LoginActivity.class);
			title = split_msg[0];
			break;
		case "MSG":
			resultIntent = new Intent(this, RoomActivity.class);
			title = "Message de " + split_msg[1];
			break;
		case "MM":
			resultIntent = new Intent(this, LoginActivity.class);
			title = split_msg[1];
			break;
		}
		resultIntent.putExtra("msg", msg);

		// FLAG_UPDATE_CURRENT replaces the extras of a pending intent that already exists, so a
		// tap delivers the latest msg.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The chat in the foreground, if any, is refreshed even when the notification below is not
		// shown.
		if (split_msg[0].equalsIgnoreCase("MSG") && ChatActivity.isActive) {
			ChatActivity.refresh();
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				this).setContentTitle(title)
				.setContentText(split_msg[2])
				.setSmallIcon(R.drawable.ic_launcher);

		// Param intention
		mNotifyBuilder.setContentIntent(resultPendingIntent);
		// Notifcation par defaut (son / led ...) // Set default notification
                        // (sound / led ...)
		mNotifyBuilder.setDefaults(Notification.DEFAULT_ALL);
		// Notification lu = enlever la notifcation // Notification read = remove the notifcation
		mNotifyBuilder.setAutoCancel(true);

		BDD bd = new BDD(this);
		Users u = bd.getUser(1);
		// Envoie de la notification seulement si Ce n'est pas nous qui avons envoyé le message // If it's not us who have sent the message send the notification
		// (with no user stored, as after a logout, every push is shown)
		if (u == null || !u.getLogin().equals(split_msg[1])) {
			// A fixed id makes each new notification replace the previous one.
			mNotificationManager.notify(notifyID, mNotifyBuilder.build()); // Envoie de la notification // Sending the notifications
		}
	}

}

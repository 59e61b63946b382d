/*
 * Tests push handling end to end. A broadcast with the GCM receive action reaches
 * GCMBroadcastReceiver, which starts GCMIntentService under a wake lock; the test then runs that
 * service and reads the posted notifications. Payloads take the form kind$$name$$text. A MSG push
 * is titled "Message de" plus the sender and opens the rooms screen, while AM and MM pushes open
 * the login screen. A MSG push from the stored user shows nothing, and any MSG push reloads an
 * open chat.
 */
package aroundme.team.lille1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import aroundme.team.lille1.activity.ChatActivity;
import aroundme.team.lille1.activity.LoginActivity;
import aroundme.team.lille1.activity.RoomActivity;
import aroundme.team.lille1.bdd.BDD;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushTest extends AppTest {

	/**
	 * Robolectric's application, used here both to send broadcasts and to reach the notification
	 * manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a push as the device does and runs the service that the receiver starts. */
	private List<Notification> push(String message) {
		return push("message", message);
	}

	private List<Notification> push(String extra, String value) {
		// Uses the receive action and package category a GCM push arrives with, so the app's
		// receiver picks it up.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtra(extra, value));
		idle();
		// The receiver only starts the service; Robolectric records the start without running it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The lock must be held in the gap between the receiver and the service.
		assertTrue(wakeLock.isHeld());

		// Runs the service's handling of this intent once, as the system would.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		idle();
		// The service must release the lock once it has handled the push.
		assertFalse(wakeLock.isHeld());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** A new user who has entered a new room, with its chat open. */
	private static ChatActivity chatOf(String login) {
		// Random coordinates in a southern band keep these rooms apart from other tests' rooms.
		RoomActivity rooms = rooms(login, -10 - Math.random() * 10, 20 + Math.random() * 10).get();
		String name = fresh("hall");
		createRoom(rooms, name, 0, 0);
		return enter(rooms, name).get();
	}

	private static int rows(ChatActivity chat) {
		return ((ListView) chat.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	@Test
	public void aMessagePushNotifiesAndReloadsTheChat() {
		ChatActivity chat = chatOf(fresh("tom"));
		send(chat, "hello");
		// The sent message is not listed until a push reloads the chat.
		assertEquals(0, rows(chat));

		List<Notification> shown = push("MSG$$bob$$hello");
		assertEquals(1, shown.size());
		assertEquals("Message de bob", shadowOf(shown.get(0)).getContentTitle().toString());
		assertEquals("hello", shadowOf(shown.get(0)).getContentText().toString());
		assertEquals(RoomActivity.class.getName(), opens(shown.get(0)));
		// The push reloaded the open chat, which now lists one message.
		assertEquals(1, rows(chat));
	}

	@Test
	public void ownPushesShowNothingAndOtherKindsOpenTheLogin() {
		String me = fresh("uma");
		ChatActivity chat = chatOf(me);
		send(chat, "mine");
		// A MSG from the stored user's own login posts no notification.
		assertTrue(push("MSG$$" + me + "$$mine").isEmpty());
		// The chat still reloaded: the list now also holds the earlier own message.
		assertEquals(1, rows(chat));

		Notification am = push("AM$$bob$$free coffee").get(0);
		assertEquals("AM", shadowOf(am).getContentTitle().toString());
		assertEquals(LoginActivity.class.getName(), opens(am));
		Notification mm = push("MM$$Meeting$$at noon").get(0);
		assertEquals("Meeting", shadowOf(mm).getContentTitle().toString());
		assertEquals("at noon", shadowOf(mm).getContentText().toString());
		assertEquals(LoginActivity.class.getName(), opens(mm));

		// A send error arrives in the message_type extra, not in message.
		Notification error = push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR).get(0);
		assertEquals("Send error", shadowOf(error).getContentTitle().toString());
		// Logged out: no user is stored, and a message still shows.
		new BDD(app).supprimer(1);
		// With no stored user, the own-sender check has nothing to match, so the user's own
		// message shows.
		assertEquals("Message de " + me, shadowOf(push("MSG$$" + me + "$$bye").get(0)).getContentTitle().toString());
	}

	@Test
	public void aMessagePushWithNoChatOpenNotifiesAndItsTapListsTheRoomsAround() {
		// As in a fresh process, where no chat screen has been opened yet.
		ReflectionHelpers.setStaticField(ChatActivity.class, "activity", null);
		ChatActivity.isActive = false;
		String name = fresh("patio");
		createRoom(rooms(fresh("ivy"), 12.5, -30.5).get(), name, 0, 0);

		// The notification still shows when no chat is open.
		List<Notification> shown = push("MSG$$bob$$hi");
		assertEquals(1, shown.size());
		RoomActivity tapped = Robolectric.buildActivity(RoomActivity.class,
				shadowOf(shown.get(0).contentIntent).getSavedIntent()).setup().get();
		// The tapped rooms screen needs a fix at the room's place before it lists the room.
		fix(12.5, -30.5);
		assertNotNull(row(tapped, name));
	}
}

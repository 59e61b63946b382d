/*
 * Drives RoomActivity and ChatActivity under Robolectric against the backend, through AppTest's
 * helpers. Each test opens the room list for a new login at this test's position and creates rooms
 * through the dialog. It then checks the list rows, user counts and colours, the move to
 * ChatActivity, and what the backend and local database store. With NetworkDown.down set, the
 * requests that follow are expected to fail, and the latest toast carries the error.
 */
package aroundme.team.lille1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import aroundme.team.lille1.activity.ChatActivity;
import aroundme.team.lille1.activity.MapActivity;
import aroundme.team.lille1.activity.RoomActivity;
import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Users;

/**
 * JUnit builds one instance per test method, so each test draws its own position. Latitude falls
 * in (-50, -40] and longitude in [0, 10).
 */
public class RoomChatTest extends AppTest {

	/** Somewhere of this test's own, so that its rooms are the only ones around. */
	private final double lat = -40 - Math.random() * 10, lon = Math.random() * 10;

	@Test
	public void createdRoomsListWithTheirCounts() {
		RoomActivity rooms = rooms(fresh("max"), lat, lon).get();
		ListView list = (ListView) rooms.findViewById(android.R.id.list);
		// With no rooms, the adapter still has one row, and that row's name reads room_no_rooms.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(rooms.getString(R.string.room_no_rooms), ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.room_name)).getText().toString());

		String open = fresh("open"), capped = fresh("capped");
		// A non-blank name closes the dialog. A max of 0 means unlimited, so that row shows
		// room_unlimited formatted with 0 users, while a max of 3 shows "0 / 3".
		assertFalse(createRoom(rooms, open, 0, 0).isShowing());
		createRoom(rooms, capped, 0, 3);
		assertEquals(String.format(rooms.getString(R.string.room_unlimited), 0), count(row(rooms, open)));
		assertEquals("0 / 3", count(row(rooms, capped)));

		// With requests failing, creating a room is expected to toast the text Bug.
		NetworkDown.down = true;
		createRoom(rooms, fresh("lost"), 0, 0);
		assertEquals("Bug", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankRoomNameKeepsTheDialogOpen() {
		RoomActivity rooms = rooms(fresh("ned"), lat, lon).get();
		// A name made only of spaces counts as blank, so the dialog stays up.
		assertTrue(createRoom(rooms, "  ", 0, 0).isShowing());
	}

	@Test
	public void positionChangesReloadTheRoomsInReach() throws Exception {
		String login = fresh("oli"), name = fresh("park");
		RoomActivity rooms = rooms(login, lat, lon).get();
		// Bar 50 gives an area of 150 m: 111 m north is inside, 222 m is not.
		createRoom(rooms, name, 50, 0);
		fix(lat + 0.001, lon);
		assertNotEquals(null, row(rooms, name));
		fix(lat + 0.002, lon);
		assertEquals(null, row(rooms, name));
		JSONObject stored = new JSONObject(backend(R.string.request_getUserByLogin, login));
		// The backend binds latitude as a REAL, so both sides are cut to float and compared with
		// zero tolerance.
		assertEquals((float) (lat + 0.002), (float) stored.getDouble("latitude"), 0);

		shadowOf((LocationManager) rooms.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// idle lets the provider-disabled callback run before the started activity is read.
		idle();
		Intent back = shadowOf(rooms).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void aFullRoomOpensOnlyForItsOwnUser() throws Exception {
		String name = fresh("tiny"), open = fresh("hall");
		RoomActivity first = rooms(fresh("pam"), lat, lon).get();
		// Capacity 1: entering the room as this user fills it, which is why the second user sees
		// "1 / 1".
		createRoom(first, name, 0, 1);
		createRoom(first, open, 0, 0);
		// The chat intent is kept so that the room list can be rebuilt later as this same user.
		Intent chat = enter(first, name).getIntent();

		ActivityController<RoomActivity> second = rooms(fresh("quin"), lat, lon);
		View full = row(second.get(), name);
		assertEquals("1 / 1", count(full));
		assertEquals(Color.RED, ((TextView) full.findViewById(R.id.room_numbers)).getCurrentTextColor());
		full.performClick();
		// Clicking the full row starts no activity.
		assertEquals(null, shadowOf(second.get()).getNextStartedActivity());
		// The full room's row, recycled for the unlimited room, is no longer red.
		ListView list = (ListView) second.get().findViewById(android.R.id.list);
		// Position 1 holds the unlimited room because getRooms orders rooms by creation date, then
		// id.
		TextView recycled = (TextView) list.getAdapter().getView(1, full, list).findViewById(R.id.room_name);
		assertEquals(open, recycled.getText().toString());
		assertEquals(Color.BLACK, recycled.getCurrentTextColor());

		// Back in the rooms of the room's own user, it opens.
		RoomActivity own = Robolectric.buildActivity(RoomActivity.class, chat).setup().get();
		// The chat intent's User has this room as id_room, so for that user the full room's row
		// still opens ChatActivity.
		row(own, name).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void enteringARoomShowsItsMessagesOldestFirst() throws Exception {
		String name = fresh("cafe"), other = fresh("rob"), me = fresh("sam");
		RoomActivity theirRooms = rooms(other, lat, lon).get();
		createRoom(theirRooms, name, 0, 0);
		send(enter(theirRooms, name).get(), "hello from " + other);

		RoomActivity myRooms = rooms(me, lat, lon).get();
		ActivityController<ChatActivity> chat = enter(myRooms, name);
		Users user = (Users) chat.getIntent().getSerializableExtra("User");
		assertEquals(chat.get().getString(R.string.title_room) + " : " + name, chat.get().getTitle().toString());
		// Entering a room records its id both on the backend and in local user row 1.
		assertEquals(user.getId_room(), new JSONObject(backend(R.string.request_getUserByLogin, me)).getLong("id_room"));
		assertEquals(user.getId_room(), new BDD(RuntimeEnvironment.getApplication()).getUser(1).getId_room());

		send(chat.get(), "hi from " + me);
		send(chat.get(), "   ");
		// The field reads empty after the blank send, and the backend count of 2 below shows the
		// blank text was not posted.
		assertEquals("", ((EditText) chat.get().findViewById(R.id.room_name)).getText().toString());
		assertEquals(2, new JSONArray(backend(R.string.request_getMessageByIdRoom, user.getId_room())).length());
		NetworkDown.down = true;
		send(chat.get(), "lost");
		// NetworkDown.down is reset afterwards so that the reload below can reach the backend.
		assertEquals(chat.get().getString(R.string.error_post), ShadowToast.getTextOfLatestToast());
		NetworkDown.down = false;

		// Pausing and resuming reloads the messages, and idle lets that load finish before the
		// list is read.
		chat.pause().resume();
		idle();
		ListView list = (ListView) chat.get().findViewById(android.R.id.list);
		// getMessageByIdRoom answers newest first, yet row 0 is the older message from the other
		// user, so the screen shows them in reverse, oldest first.
		assertEquals(2, list.getAdapter().getCount());
		View theirs = list.getAdapter().getView(0, null, list), mine = list.getAdapter().getView(1, null, list);
		assertEquals(other, ((TextView) theirs.findViewById(R.id.chat_name)).getText().toString());
		assertEquals("hello from " + other, ((TextView) theirs.findViewById(R.id.room_name)).getText().toString());
		assertFalse(((TextView) theirs.findViewById(R.id.chat_date)).getText().toString().isEmpty());
		assertEquals("hi from " + me, ((TextView) mine.findViewById(R.id.room_name)).getText().toString());
		assertEquals(me, ((TextView) mine.findViewById(R.id.chat_name)).getText().toString());

		LinearLayout left = (LinearLayout) theirs.findViewById(R.id.chat_parent_layout);
		LinearLayout right = (LinearLayout) mine.findViewById(R.id.chat_parent_layout);
		// Other users' messages sit on the left on bubble_b, and the user's own messages sit on
		// the right on bubble_a.
		assertEquals(Gravity.LEFT, left.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.RIGHT, right.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(R.drawable.bubble_b, shadowOf(left.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bubble_a, shadowOf(right.getBackground()).getCreatedFromResId());
	}
}

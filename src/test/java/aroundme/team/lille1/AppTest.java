/*
 * Shared harness for the app tests. Before each test it makes AsyncTasks run on the calling thread
 * and resets NetworkDown; its helpers drive the real screens the way a user would. The helpers
 * build on each other: signUp fills the sign-up form, loggedIn hands its intent to the login form,
 * rooms opens the map from loggedIn and gives it a fix, and createRoom, row and enter then work on
 * the resulting RoomActivity. Most helpers end with idle, so results posted to the main looper are
 * handled before the next assertion.
 */
package aroundme.team.lille1;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import aroundme.team.lille1.activity.ChatActivity;
import aroundme.team.lille1.activity.LoginActivity;
import aroundme.team.lille1.activity.MapActivity;
import aroundme.team.lille1.activity.RoomActivity;
import aroundme.team.lille1.activity.SignInActivity;
import aroundme.team.lille1.bdd.BDD;

/**
 * Base of the job tests: the app runs under Robolectric against the backend stand-in that
 * stubs/server/start runs; AsyncTasks run inline and their results are posted to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void runTasksInline() {
		// This executor runs each task immediately on the caller, so the background work finishes
		// inside the click itself.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The flag is static, so it must be reset before each test or one test's outage would leak
		// into the next.
		NetworkDown.down = false;
	}

	protected static void idle() {
		// Runs everything queued on the paused main looper, such as task results and posted UI
		// work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String fresh(String prefix) {
		// The nanoTime suffix makes logins and room names unique across tests and runs on one
		// backend. For example, fresh("bob") gives bob followed by the clock digits.
		return prefix + System.nanoTime();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Presses the button of the activity's layout that shows this text, then lets its tasks finish. */
	protected static void press(Activity activity, int textId) {
		// Searches the whole activity window by visible label, so tests need no view ids. Buttons
		// inside dialogs live in their own window and are not found here.
		Button button = find(activity.getWindow().getDecorView(), activity.getString(textId));
		// Fails with the wanted label as the message when no button shows it.
		assertNotNull(activity.getString(textId), button);
		button.performClick();
		idle();
	}

	private static Button find(View view, String text) {
		// contentEquals compares against the CharSequence directly, so styled button text still
		// matches.
		if (view instanceof Button && text.contentEquals(((Button) view).getText()))
			return (Button) view;
		// Depth-first search over children in order, where the first match wins. Duplicate labels
		// therefore resolve to the earliest one in the tree.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Signs up through the sign-up form; returns the login form that it opens. */
	protected static Intent signUp(String login, String password) {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		type(signIn, R.id.singIn_lastName, "Durand");
		type(signIn, R.id.singIn_firstName, "Zoé");
		type(signIn, R.id.singIn_login, login);
		type(signIn, R.id.singIn_mail, login + "@lille1.fr");
		type(signIn, R.id.singIn_password, password);
		type(signIn, R.id.singIn_passwordVerif, password);
		press(signIn, R.string.button_create);
		// Returns null when the form started nothing, as happens on a validation error.
		return shadowOf(signIn).getNextStartedActivity();
	}

	/**
	 * Signs up a new user and logs in with "stay connected" ticked, on a device where no one is
	 * logged in yet; returns the map's intent.
	 */
	protected static Intent loggedIn(String login) {
		// Clears local row 1 first. A user left there by an earlier test would make the login form
		// jump straight to the map.
		new BDD(RuntimeEnvironment.getApplication()).supprimer(1);
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, signUp(login, "sécret")).setup().get();
		// Ticks the box with a click so its listener runs, not just its checked state.
		form.findViewById(R.id.stay_connected).performClick();
		press(form, R.string.button_login);
		return shadowOf(form).getNextStartedActivity();
	}

	/** A GET on one of the app's backend URLs. */
	protected static String backend(int urlId, Object arg) throws Exception {
		// The URL resource is a format string and arg fills its placeholder, so callers must
		// encode arg themselves when needed.
		String url = String.format(RuntimeEnvironment.getApplication().getString(urlId), arg);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// For error codes of 400 and above getInputStream throws, so the error body is read
		// instead and returned like any other answer.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A GPS fix as the device gives it. */
	protected static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// Delivers the fix to the registered location listeners; idle then handles whatever they
		// post.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle();
	}

	/** Logs a new user in, gives the map a fix there, and opens the rooms with the chat button. */
	protected static ActivityController<RoomActivity> rooms(String login, double lat, double lon) {
		// The fix comes after setup and enables the chat button that the press then needs.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, loggedIn(login)).setup().get();
		fix(lat, lon);
		press(map, R.string.button_chat);
		// Starts the rooms screen from the intent the map launched, so its extras come along.
		return Robolectric.buildActivity(RoomActivity.class, shadowOf(map).getNextStartedActivity()).setup();
	}

	/**
	 * areaBar and maxUsers are raw seek-bar progress values, not metres or user counts.
	 */
	protected static Dialog createRoom(RoomActivity rooms, String name, int areaBar, int maxUsers) {
		press(rooms, R.string.button_new_room);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.room_name)).setText(name);
		((SeekBar) dialog.findViewById(R.id.room_distance_seekbar)).setProgress(areaBar);
		((SeekBar) dialog.findViewById(R.id.room_max_seekbar)).setProgress(maxUsers);
		// Clicked directly, because press only searches the activity window and not the dialog's.
		dialog.findViewById(R.id.button_create).performClick();
		idle();
		return dialog;
	}

	protected static View row(RoomActivity rooms, String name) {
		// Asks the adapter for each row view, so rows can be read without a layout pass.
		ListView list = (ListView) rooms.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.room_name)).getText().toString()))
				return row;
		}
		// Returns null when no row has that name.
		return null;
	}

	protected static String count(View row) {
		return ((TextView) row.findViewById(R.id.room_numbers)).getText().toString();
	}

	protected static ActivityController<ChatActivity> enter(RoomActivity rooms, String name) {
		row(rooms, name).performClick();
		idle();
		// Builds the chat from the intent that the row click started.
		return Robolectric.buildActivity(ChatActivity.class, shadowOf(rooms).getNextStartedActivity()).setup();
	}

	protected static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.room_name)).setText(text);
		press(chat, R.string.button_send);
	}
}

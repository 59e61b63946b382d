/*
 * Map-screen checks. A GPS fix updates the coordinates label, enables the chat and AM buttons and
 * stores the position on the backend; posted AMs come back both as markers and through checkAM,
 * filtered by distance. The map fragment's view is read as a TextView that lists markers as
 * "login: text" lines. Each test instance picks random coordinates of its own, so only its own AMs
 * fall in reach. checkAM answers are read from the last log line tagged "message".
 */
package aroundme.team.lille1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import aroundme.team.lille1.activity.MapActivity;

public class MapTest extends AppTest {

	/** Somewhere of this test's own, so that its AMs are the only ones in reach. */
	private final double lat = 40 + Math.random() * 10, lon = Math.random() * 10;

	private static String markers(MapActivity map) {
		return ((TextView) map.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
	}

	/** The answer of the latest checkAM. */
	private static String lastCheckAM() {
		// Logs pile up over the test, so the last item is the latest answer. This throws if
		// nothing was logged yet.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("message");
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * reachBar and durationBar are seek-bar progress values, not km or hours.
	 */
	private Dialog postAM(MapActivity map, String text, int reachBar, int durationBar) {
		press(map, R.string.button_am);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.am_message)).setText(text);
		((SeekBar) dialog.findViewById(R.id.am_seekbar)).setProgress(reachBar);
		((SeekBar) dialog.findViewById(R.id.am__duration_seekbar)).setProgress(durationBar);
		// The send button sits inside the dialog, so it is clicked directly.
		dialog.findViewById(R.id.button_send).performClick();
		idle();
		return dialog;
	}

	@Test
	public void aPositionFixUpdatesTheScreenAndTheBackend() throws Exception {
		String login = fresh("hal");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, loggedIn(login)).setup().get();
		// Both buttons stay off until the first fix arrives.
		assertFalse(map.chatButton.isEnabled());

		fix(lat, lon);
		// The label joins the doubles as Java prints them.
		assertEquals("Latitude:" + lat + ", Longitude:" + lon,
				((TextView) map.findViewById(R.id.user_firstNameTextView)).getText().toString());
		assertTrue(map.chatButton.isEnabled());
		assertTrue(map.amButton.isEnabled());
		JSONObject stored = new JSONObject(backend(R.string.request_getUserByLogin, login));
		// The backend keeps floats, so both sides are cast to float and compared with zero
		// tolerance.
		assertEquals((float) lat, (float) stored.getDouble("latitude"), 0);
		assertEquals((float) lon, (float) stored.getDouble("longitude"), 0);
		// An empty JSON array means no AM is in reach at this fresh place.
		assertEquals("[]", lastCheckAM());
	}

	@Test
	public void offlineFixLeavesTheButtonsDisabled() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, loggedIn(fresh("ivy"))).setup().get();
		// With no active network when the fix arrives, both buttons stay off.
		shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fix(lat, lon);
		assertFalse(map.chatButton.isEnabled());
		assertFalse(map.amButton.isEnabled());
	}

	@Test
	public void gpsOffAsksToTurnItOn() {
		// GPS is disabled before setup, so the map's start-up check sees it and shows the dialog.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, loggedIn(fresh("jay"))).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.gps_message), shadowOf(dialog).getMessage().toString());
		// The positive button must open the system location settings.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
	}

	@Test
	public void postedAMsShowAsMarkersAndReachUsersInRange() {
		String login = fresh("kim");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, loggedIn(login)).setup().get();
		fix(lat, lon);

		String first = fresh("coffee at "), second = fresh("concert at ");
		// The first AM uses bar 10 and the second bar 0; both use duration bar 0.
		Dialog dialog = postAM(map, first, 10, 0);
		// A valid AM closes its dialog.
		assertFalse(dialog.isShowing());
		assertEquals("AM posted successfully", ShadowToast.getTextOfLatestToast());
		postAM(map, second, 0, 0);

		// Bar 10 gives a reach of 15 km: 11 km north is in reach of the first AM only, 20 km of neither.
		fix(lat + 0.1, lon);
		// Both markers show, even though only one AM is in checkAM's reach, so the markers are not
		// filtered by distance.
		assertTrue(markers(map).contains(login + ": " + first + "\n"));
		assertTrue(markers(map).contains(login + ": " + second + "\n"));
		assertTrue(lastCheckAM().contains(first));
		assertFalse(lastCheckAM().contains(second));
		// 0.18 degrees north is about 0.18 × 111 ≈ 20 km, past the 15 km reach.
		fix(lat + 0.18, lon);
		assertFalse(lastCheckAM().contains(first));

		NetworkDown.down = true;
		postAM(map, fresh("lost at "), 0, 0);
		// A failed HTTP post shows the toast "Bug".
		assertEquals("Bug", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankAMStaysOpenAndCancelCloses() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, loggedIn(fresh("lou"))).setup().get();
		fix(lat, lon);
		// Whitespace-only text keeps the dialog open and clears the field.
		Dialog dialog = postAM(map, "   ", 0, 0);
		assertTrue(dialog.isShowing());
		assertEquals("", ((EditText) dialog.findViewById(R.id.am_message)).getText().toString());

		dialog.findViewById(R.id.button_cancel).performClick();
		assertFalse(dialog.isShowing());
	}
}

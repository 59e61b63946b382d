/*
 * End-to-end checks of the account flow: sign-up, login, the stay-connected choice and logout.
 * They drive the real forms through AppTest's helpers and check the outcome against toasts,
 * started intents, the backend's stored user and local BDD row 1. Each test builds fresh logins
 * with a nanoTime suffix, so runs never collide on the shared backend. The offline cases use two
 * separate levers. NetworkDown.down makes every HTTP request fail, while clearing the
 * ConnectivityManager's active network only trips the app's own connectivity check.
 */
package aroundme.team.lille1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import aroundme.team.lille1.activity.LoginActivity;
import aroundme.team.lille1.activity.MapActivity;
import aroundme.team.lille1.activity.SignInActivity;
import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Users;

public class AccountTest extends AppTest {

	/**
	 * Reads the current text of an EditText in the login form by view id.
	 */
	private static String text(LoginActivity form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves a string resource, so expected toasts follow the app's own text rather than a copy
	 * of it.
	 */
	private static String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void signUpStoresTheUserAndFillsTheLoginForm() throws Exception {
		String login = fresh("alice");
		// signUp returns the intent the sign-up form started, which opens the login form already
		// filled in.
		Intent next = signUp(login, "sécret");

		assertEquals(toast(R.string.success_inscription), ShadowToast.getTextOfLatestToast());
		JSONObject stored = new JSONObject(backend(R.string.request_getUserByLogin, login));
		assertEquals(login, stored.getString("login"));
		// The backend must have received a push registration id during sign-up. Only its presence
		// is checked, not its value.
		assertFalse(stored.isNull("gcm_regid"));
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The login form shows the mail that signUp typed (login plus the domain) and the password
		// as typed, accent included.
		assertEquals(login + "@lille1.fr", text(form, R.id.email));
		assertEquals("sécret", text(form, R.id.password));
	}

	@Test
	public void theTwoFormsLeadToEachOther() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		press(login, R.string.button_signin);
		// Each form starts the other and finishes itself, so the back stack never holds both.
		assertEquals(SignInActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		press(signIn, R.string.button_cancel);
		assertEquals(LoginActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signIn.isFinishing());
	}

	@Test
	public void signUpErrors() {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// Pressing create on an empty form must hit the blank-field check first.
		press(signIn, R.string.button_create);
		assertEquals(toast(R.string.error_signin_vide), ShadowToast.getTextOfLatestToast());

		String login = fresh("bob");
		type(signIn, R.id.singIn_lastName, "Martin");
		type(signIn, R.id.singIn_firstName, "Bob");
		type(signIn, R.id.singIn_login, login);
		type(signIn, R.id.singIn_mail, login + "@other.fr");
		type(signIn, R.id.singIn_password, "one");
		type(signIn, R.id.singIn_passwordVerif, "two");
		press(signIn, R.string.button_create);
		assertEquals(toast(R.string.error_signin_mdp), ShadowToast.getTextOfLatestToast());
		// A password mismatch clears both password fields, so the user has to retype them.
		assertEquals("", ((EditText) signIn.findViewById(R.id.singIn_password)).getText().toString());
		assertEquals("", ((EditText) signIn.findViewById(R.id.singIn_passwordVerif)).getText().toString());

		// Registers this login through a separate form, so the next press on this form hits the
		// duplicate-login check.
		signUp(login, "sécret");
		type(signIn, R.id.singIn_password, "sécret");
		type(signIn, R.id.singIn_passwordVerif, "sécret");
		press(signIn, R.string.button_create);
		assertEquals(toast(R.string.error_signin_login_exist), ShadowToast.getTextOfLatestToast());

		// A new login with the mail of the account just created reaches the duplicate-mail check.
		// The fresh suffix makes sure the login itself is unused.
		type(signIn, R.id.singIn_login, fresh("carol"));
		type(signIn, R.id.singIn_mail, login + "@lille1.fr");
		press(signIn, R.string.button_create);
		assertEquals(toast(R.string.error_signin_email_exist), ShadowToast.getTextOfLatestToast());

		type(signIn, R.id.singIn_mail, fresh("carol") + "@lille1.fr");
		// With HTTP failing, the create request must not move on to the login form.
		NetworkDown.down = true;
		press(signIn, R.string.button_create);
		assertNull(shadowOf(signIn).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheMapAndStoresTheNewPushId() throws Exception {
		// The login contains a space, so the backend lookup below has to URL-encode it with
		// Uri.encode.
		String login = fresh("dave d");
		Intent map = loggedIn(login);

		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		Users user = (Users) map.getSerializableExtra("User");
		assertEquals(login, user.getLogin());
		// The stay extra is true because loggedIn ticks stay_connected.
		assertTrue(map.getBooleanExtra("stay", false));
		String regid = new JSONObject(backend(R.string.request_getUserByLogin, Uri.encode(login))).getString("gcm_regid");
		// Logging in must have sent the user's current push id to the backend.
		assertEquals(user.getGcm_regid(), regid);

		// Setting up the map stores the user in local row 1 with that same push id.
		Robolectric.buildActivity(MapActivity.class, map).setup();
		assertEquals(regid, new BDD(RuntimeEnvironment.getApplication()).getUser(1).getGcm_regid());
	}

	@Test
	public void loginErrors() {
		String login = fresh("erin");
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, signUp(login, "sécret")).setup().get();
		// The form starts filled in from the sign-up intent, so only the password needs to change
		// to try a wrong one.
		type(form, R.id.password, "wrong");
		press(form, R.string.button_login);
		assertEquals(toast(R.string.error_password), ShadowToast.getTextOfLatestToast());

		// A login that was never registered.
		type(form, R.id.email, fresh("nobody"));
		press(form, R.string.button_login);
		assertEquals(toast(R.string.error_not_register), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		// Offline: the toast shows, and the task still runs (this machine reaches the backend).
		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		type(form, R.id.email, login);
		type(form, R.id.password, "sécret");
		press(form, R.string.button_login);
		assertTrue(ShadowToast.showedToast(toast(R.string.error_internet)));
		assertEquals(MapActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedUserGoesStraightToTheMapUntilLogout() {
		// A map built from a stay-connected login leaves the user in BDD, and the next login
		// screen picks that user up.
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, loggedIn(fresh("fay"))).setup();

		LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a stored user, the login screen starts the map at once and sets stay.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("stay", false));

		// Logout deletes row 1, so the next login screen shows its form instead of finishing.
		press(map.get(), R.string.button_deconnexion);
		assertEquals(LoginActivity.class.getName(), shadowOf(map.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(new BDD(RuntimeEnvironment.getApplication()).getUser(1));
		start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(shadowOf(start).getNextStartedActivity());
		assertFalse(start.isFinishing());
	}

	@Test
	public void leavingTheMapWithoutStayForgetsTheUser() {
		String login = fresh("gus");
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, signUp(login, "sécret")).setup().get();
		press(form, R.string.button_login);
		Intent intent = shadowOf(form).getNextStartedActivity();
		// The default is true, so a false result proves the extra was actually put as false when
		// stay_connected is left unticked.
		assertFalse(intent.getBooleanExtra("stay", true));

		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, intent).setup();
		assertNotEquals(null, new BDD(RuntimeEnvironment.getApplication()).getUser(1));
		// Destroying a map opened without stay removes the stored user.
		map.pause().stop().destroy();
		assertNull(new BDD(RuntimeEnvironment.getApplication()).getUser(1));
	}
}

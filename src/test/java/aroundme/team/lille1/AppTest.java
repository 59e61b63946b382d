package aroundme.team.lille1;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import aroundme.team.lille1.activity.LoginActivity;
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
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String fresh(String prefix) {
		return prefix + System.nanoTime();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Presses the button of the activity's layout that shows this text, then lets its tasks finish. */
	protected static void press(Activity activity, int textId) {
		Button button = find(activity.getWindow().getDecorView(), activity.getString(textId));
		assertNotNull(activity.getString(textId), button);
		button.performClick();
		idle();
	}

	private static Button find(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText()))
			return (Button) view;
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
		type(signIn, R.id.singIn_firstName, "Alice");
		type(signIn, R.id.singIn_login, login);
		type(signIn, R.id.singIn_mail, login + "@lille1.fr");
		type(signIn, R.id.singIn_password, password);
		type(signIn, R.id.singIn_passwordVerif, password);
		press(signIn, R.string.button_create);
		return shadowOf(signIn).getNextStartedActivity();
	}

	/**
	 * Signs up a new user and logs in with "stay connected" ticked, on a device where no one is
	 * logged in yet; returns the map's intent.
	 */
	protected static Intent loggedIn(String login) {
		new BDD(RuntimeEnvironment.getApplication()).supprimer(1);
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, signUp(login, "secret")).setup().get();
		form.findViewById(R.id.stay_connected).performClick();
		press(form, R.string.button_login);
		return shadowOf(form).getNextStartedActivity();
	}

	/** A GET on one of the app's backend URLs. */
	protected static String backend(int urlId, Object arg) throws Exception {
		String url = String.format(RuntimeEnvironment.getApplication().getString(urlId), arg);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

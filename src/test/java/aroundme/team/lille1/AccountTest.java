package aroundme.team.lille1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import aroundme.team.lille1.activity.LoginActivity;
import aroundme.team.lille1.activity.MapActivity;
import aroundme.team.lille1.entity.Users;

public class AccountTest extends AppTest {

	@Test
	public void signUpFillsTheLoginForm() {
		String login = fresh("alice");
		Intent next = signUp(login, "secret");

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(login + "@lille1.fr", ((EditText) form.findViewById(R.id.email)).getText().toString());
		assertEquals("secret", ((EditText) form.findViewById(R.id.password)).getText().toString());
	}
}

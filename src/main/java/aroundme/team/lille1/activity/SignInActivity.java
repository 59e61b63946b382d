/*
 * Registration screen. onCreate binds six text fields, and createAccount checks that the required
 * fields are not empty and that both password fields match. It then builds a Users object and
 * starts UsersAsyncTask with TypeRequete.ADD. cancel goes back to LoginActivity.
 */
package aroundme.team.lille1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.asynctask.UsersAsyncTask;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.TypeRequete;

public class SignInActivity extends Activity {

	private EditText lastName;
	private EditText firstName;
	private EditText login;
	private EditText mail;
	private EditText password;
	private EditText passwordVerif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singin);

		lastName = (EditText) findViewById(R.id.singIn_lastName);
		firstName = (EditText) findViewById(R.id.singIn_firstName);
		login = (EditText) findViewById(R.id.singIn_login);
		mail = (EditText) findViewById(R.id.singIn_mail);
		password = (EditText) findViewById(R.id.singIn_password);
		passwordVerif = (EditText) findViewById(R.id.singIn_passwordVerif);
	}

	public void createAccount(View view) {
		String txt_lastName = lastName.getText().toString();
		String txt_firstName = firstName.getText().toString();
		String txt_login = login.getText().toString();
		String txt_mail = mail.getText().toString();
		String txt_password = password.getText().toString();
		String txt_passwordVerif = passwordVerif.getText().toString();

		// On Vérifi que tout les champs soit rempli
		if (txt_lastName.matches("") || txt_firstName.matches("")
				|| txt_login.matches("") || txt_mail.matches("")
				|| txt_password.matches("") || txt_lastName.matches("")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.error_signin_vide),
					Toast.LENGTH_SHORT).show();
		} else {
			// On a mismatch, both password fields are cleared so the user has to type them again.
			if (!(txt_password.equals(txt_passwordVerif))) {
				password.setText("");
				passwordVerif.setText("");
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.error_signin_mdp),
						Toast.LENGTH_SHORT).show();
			} else {

				// Crée l'utilisateur avec les paramètre saisie par l'utilisateur
				Users user = new Users(txt_mail, txt_login, txt_password,
						txt_lastName, txt_firstName, 1.1f, 1.1f,
						null, null, 1L);

				// On ajoute notre utilisateur dans la base de donné
				new UsersAsyncTask(this, user, TypeRequete.ADD).execute();
			}
		}
	}

	public void cancel(View view) {
		// CLEAR_TOP drops any activities above an existing LoginActivity, and finish closes this
		// screen.
		Intent intention = new Intent(this, LoginActivity.class);
		intention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intention);
		finish();
	}
}

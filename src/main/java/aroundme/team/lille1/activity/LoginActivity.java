package aroundme.team.lille1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.asynctask.LoginAsyncTask;
import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Users;

/**
 * Classe représentant l'activité de login
 * Class representing login activity
 */
public class LoginActivity extends Activity {

    /** Fields */
    private EditText password; //EditText containing the password
    private EditText login; //EditText containing the login
    protected BDD bd; //Data base

    /**
	 * Method called when activity is created
	 * @param savedInstanceState Default param
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        //Call parent onCreate method
        super.onCreate(savedInstanceState);
        //Change view
		setContentView(R.layout.login);
		//Load components
		login = (EditText)findViewById(R.id.email);
		password = (EditText)findViewById(R.id.password);
		//Load data base
		bd = new BDD(this);
		
		// Connexion automatique si s'est deja connecte
		// Test de la presence de connexion
		if (bd.getUser(1) != null) {
			// Nouvelle intent
			Intent intention = new Intent(this, MapActivity.class);
			// A stored user 1 means an earlier login, so the map opens directly with stay set.
			intention.putExtra("User", bd.getUser(1));
			intention.putExtra("stay", true);
            //Clear history on login
			intention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intention);
			// finish() returns, so the rest of onCreate still runs.
			finish(); //Finish activity
		}

		// Mise a jour login/password depuis l'utilisateur transmis
        // Update login/password from the given user
		if (getIntent().getSerializableExtra("User") != null) {
			// Prefills the form from a User handed over by another screen.
			Users u = (Users) getIntent().getSerializableExtra("User");
			login.setText(u.getMail()); //Update mail
			password.setText(u.getPassword()); //Update password
		}
	}

    /**
     * Login button on click
     * Call the LoginAsyncTask
     * @param v Current view
     */
    public void login(View v) {
        //Get fields
        String txt_login = login.getText().toString();
        String txt_password = password.getText().toString();
        //Test network connection
        if(!isOnline()) {
            // Being offline only shows a toast; the login task is still started below.
            Toast t = Toast.makeText(this,getResources().getString(R.string.error_internet),Toast.LENGTH_SHORT);
            t.show();
        }
        CheckBox stayConnected = (CheckBox)findViewById(R.id.stay_connected);
        boolean stay = false;
        if (stayConnected.isChecked()) {
            stay = true;
        }
        // stay mirrors the checkbox and goes to the task with the typed credentials.
        new LoginAsyncTask(this, txt_login,txt_password, stay).execute();

    }

    /**
     * Redirect to sign in activity
     * @param v Current View
     */
    public void signIn(View v) {
        // CLEAR_TOP only removes activities above an existing SignInActivity in this task.
        Intent intention = new Intent(this, SignInActivity.class);
        //Clear history on sign in
        intention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intention);
        finish(); //Finish activity
    }

    /**
     * Check if user is connected to internet
     * @return True if connected
     */
    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Connecting counts as online, so a network that is still coming up passes.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}

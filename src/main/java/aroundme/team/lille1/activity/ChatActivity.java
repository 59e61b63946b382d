package aroundme.team.lille1.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import aroundme.team.lille1.R;
import aroundme.team.lille1.asynctask.EnvoyeMessageAsyncTask;
import aroundme.team.lille1.asynctask.MessagesAsyncTask;
import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Users;

public class ChatActivity extends ListActivity {

	/**
	 * Static so refresh() can run from the push service; holds the chat screen created last.
	 */
	protected static Activity activity = null;
	public static boolean isActive = false;
	protected BDD bd;
	protected EditText message;
	/**
	 * Static for refresh(); the room of the chat screen opened last.
	 */
	protected static long id_room;
	protected Users user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		bd = new BDD(this);
		user = (Users) getIntent().getSerializableExtra("User");
		setTitle(getResources().getString(R.string.title_room) + " : "
				+ getIntent().getExtras().getString("room_name"));

		// Started without a User extra, the screen uses local user 1.
		if (user == null)
			user = bd.getUser(1);

		id_room = user.getId_room();

		bd.miseAJour(user);

		message = (EditText) findViewById(R.id.room_name);
		activity = this;
	}

	// Active page ou non
	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Messages reload each time the screen comes to the foreground.
		new MessagesAsyncTask(this, id_room).execute();
	}

	// Envoyer le message
	public void envoyer(View v) {
		// Blank or whitespace-only input is not sent, but the field is cleared either way.
		if (!message.getText().toString().matches("\\s*"))
			new EnvoyeMessageAsyncTask(this, message.getText().toString(),
					getCurrentUser()).execute();

		message.setText("");
	}

	// Mise a jour des messages de la salle courante
	public static void refresh() {
		new MessagesAsyncTask(activity, id_room).execute();
	}

	// Accesseur
	public Users getCurrentUser() {
		return user;
	}

	// Mutateur
	public void setUser(Users user) {
		this.user = user;
	}

	// Quand la page n'est plus au premier plan il n'y a pas de mise a jour des
	// messages donc il y a une mise a jour a la fermeture de la page
    // When the page is not in the foreground there's no update of
    // messages so they are updated when the page is left
	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
		new MessagesAsyncTask(this, id_room).execute();
	}
}

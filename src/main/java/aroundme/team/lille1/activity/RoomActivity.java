/*
 * Lists the rooms of one user and lets them create new rooms. The user comes from the "User" extra
 * or, if that is absent, from local BDD entry 1. The activity and user are kept in static fields
 * so that the static refresh() can restart RoomAsyncTask. While resumed, the screen receives GPS
 * updates; each one sends the new coordinates through UsersAsyncTask and reloads the list. onPause
 * removes those updates. createRoom opens a dialog that builds a Rooms object and sends it with
 * CreateRoomAsyncTask.
 */
package aroundme.team.lille1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.asynctask.CreateRoomAsyncTask;
import aroundme.team.lille1.asynctask.RoomAsyncTask;
import aroundme.team.lille1.asynctask.UsersAsyncTask;
import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Rooms;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.TypeRequete;

public class RoomActivity extends Activity implements LocationListener {

	/**
	 * Static and overwritten by each onCreate, so refresh() and the create button always use the
	 * most recently created instance and its user.
	 */
	public static Activity activity;

	public static Users user;

	protected TextView distanceTextView;

	protected TextView nbMaxUsersTextView;

	protected SeekBar distanceSeekBar;

	protected SeekBar nbMaxUsersSeekBar;

	protected Button createButton;

	protected Button cancelButton;

	protected EditText roomNameEditText;

	protected Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_room);

		// On récupère l'utilisateur
		user = (Users) getIntent().getSerializableExtra("User");
		// Started without a User extra (from a message notification), the screen uses local user 1.
		if (user == null)
			user = new BDD(this).getUser(1);
		activity = this;

		// On charge les rooms dont l'utilisateur fait parti.
		new RoomAsyncTask(this, user).execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
	}

	public void createRoom(View view) {

		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.room_popup);

		dialog.setTitle(getString(R.string.title_room));

		roomNameEditText = (EditText) dialog.findViewById(R.id.room_name);
		distanceTextView = (TextView) dialog.findViewById(R.id.room_distance);
		nbMaxUsersTextView = (TextView) dialog
				.findViewById(R.id.room_max_users);
		distanceSeekBar = (SeekBar) dialog
				.findViewById(R.id.room_distance_seekbar);
		nbMaxUsersSeekBar = (SeekBar) dialog.findViewById(R.id.room_max_seekbar);
		createButton = (Button) dialog.findViewById(R.id.button_create);
		cancelButton = (Button) dialog.findViewById(R.id.button_cancel);

		distanceSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// The scope label is offset by 100 from the seek bar: progress 0 shows 100,
					// progress 50 shows 150.
					int progress = 5;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progressValue, boolean fromUser) {
						progress = progressValue + 100;
						distanceTextView.setText(String.format(getResources()
								.getString(R.string.room_scope), progress));
					}
				});

		// Sets the starting scope label, because the listener only runs when the bar moves.
		distanceTextView.setText(String.format(
				getResources().getString(R.string.room_scope),
				(distanceSeekBar.getProgress()) + 100));

		nbMaxUsersSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					int progress = 0;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progressValue, boolean fromUser) {
						progress = progressValue;
						// A progress of 0 is shown as unlimited users; any other value is shown as
						// that number.
						if (progress == 0) {
							nbMaxUsersTextView.setText(getResources().getString(
									R.string.room_unlimited_users));
						} else {
							nbMaxUsersTextView.setText(String.format(
									getResources().getString(
											R.string.room_nb_users), progress));
						}
					}
				});
		// The starting label always reads unlimited, whatever the bar's current progress is.
		nbMaxUsersTextView.setText(getResources().getString(
				R.string.room_unlimited_users));

		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only name does nothing, and the dialog stays open.
				if (!roomNameEditText.getText().toString().matches("\\s*")) {
					// The scope is sent with the same +100 offset as its label, and the maximum
					// user count is sent as raw progress, where 0 is the unlimited case.
					Rooms room = new Rooms(user.getId().intValue(),
							roomNameEditText.getText().toString(),
							user.getLongitude(), user.getLatitude(),
							distanceSeekBar.getProgress() + 100,
							nbMaxUsersSeekBar.getProgress());
					dialog.dismiss();
					new CreateRoomAsyncTask(activity, room).execute();
				}
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Static so it can reload the list without an instance reference; it relies on activity and
	 * user having been set by onCreate.
	 */
	public static void refresh() {
		new RoomAsyncTask(activity, user).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, this);
		refresh();
	}

	@Override
	public void onLocationChanged(Location location) {
		Toast.makeText(this, "Changement de position", Toast.LENGTH_SHORT)
				.show();
		// Récupérer la latitude et la longitude
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// Update utilisateur avec nouvelle latitude et nouvelle longitude
		user.setLatitude((float) latitude);
		user.setLongitude((float) longitude);
		// Sends the new position to the server first and then reloads the room list.
		new UsersAsyncTask(this, user, TypeRequete.UPDATE).execute();
		refresh();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(this, "GPS desactivé", Toast.LENGTH_SHORT).show();
		// Turning off GPS sends the user back to MapActivity with their data; CLEAR_TOP drops
		// activities above an existing MapActivity.
		Intent intention = new Intent(RoomActivity.this, MapActivity.class);
		intention.putExtra("User", user);
		intention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intention);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "GPS activé", Toast.LENGTH_SHORT).show();
		refresh();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}

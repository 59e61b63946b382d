/*
 * Runs the main map screen for one user. onCreate takes the user from a "User" intent extra and
 * stores it in BDD under entry 1 after removing any earlier one; without the extra it reads entry
 * 1 back. It then checks Play Services and sets up the map with this class as its my-location
 * listener. Each location fix sends the new coordinates through UsersAsyncTask, then starts
 * CheckAMAsyncTask and AMAsyncTask, and turns the chat and am buttons on only while a network is
 * active. am() opens a dialog that builds a Messages object and sends it with EnvoyeAMAsyncTask.
 * onDestroy removes entry 1 only when a "stay" extra of false is present.
 */
package aroundme.team.lille1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.asynctask.AMAsyncTask;
import aroundme.team.lille1.asynctask.CheckAMAsyncTask;
import aroundme.team.lille1.asynctask.EnvoyeAMAsyncTask;
import aroundme.team.lille1.asynctask.UsersAsyncTask;
import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Messages;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.TypeMessage;
import aroundme.team.lille1.variable.TypeRequete;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

/**
 * Registered as the map's location listener in initilizeMap, so onMyLocationChange is what drives
 * every position update, AM check and map redraw.
 */
public class MapActivity extends FragmentActivity implements
		GoogleMap.OnMyLocationChangeListener {
	public GoogleMap googleMap;
	public Users user;
	public Button chatButton;
	public Button amButton;
	public TextView distance;
	public TextView duration;
	public SeekBar distanceSeekBar;
	public SeekBar durationSeekBar;
	public Button sendButton;
	public Button cancelButton;
	public EditText message;
	/**
	 * Assigned only in the onCreate branch that receives a User extra; it is the context handed to
	 * CheckAMAsyncTask and EnvoyeAMAsyncTask.
	 */
	public Activity activity;
	protected BDD bd;
	/**
	 * Set to true in onCreate; onDestroy replaces it with the Boolean "stay" extra when one is
	 * present, and only false leads to removing entry 1.
	 */
	public boolean stay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		chatButton = (Button) findViewById(R.id.chat);
		amButton = (Button) findViewById(R.id.am);
		// Both buttons start disabled and are enabled only by onMyLocationChange, once a fix
		// arrives while isOnline is true.
		disableButtons();
		// The boolean result is ignored here; the call only matters for the settings dialog it
		// shows when the GPS provider is off.
		isGPSEnable();
		bd = new BDD(this);
		stay = true;

		if (getIntent().getSerializableExtra("User") != null) {
			user = (Users) getIntent().getSerializableExtra("User");
			activity = this;

			// Removing entry 1 before ajouter means the else branch below reads back this user
			// when the screen is later started without a User extra.
			if (bd.getUser(1) != null) {
				bd.supprimer(1);
			}

			bd.ajouter(user);

		} else {
			user = bd.getUser(1);
		}

		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());
		// When Play Services is not available, the error dialog is shown with request code 10 and
		// the map is never set up, so googleMap stays null.
		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);
			dialog.show();
		} else {
			// Any exception from map setup is printed and swallowed, so the screen stays open
			// without a map.
			try {
				initilizeMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	private void initilizeMap() {
		// This null guard lets onResume and onPause call the method repeatedly: the fragment
		// lookup, listener registration and AMAsyncTask run only while googleMap is still null,
		// and a null result from getMap is retried on the next call.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// Activé la localisation pour l'API Android 11+
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.error_map),
						Toast.LENGTH_SHORT).show();
			} else {
				googleMap.setMyLocationEnabled(true);
				googleMap.setOnMyLocationChangeListener(this);
			}

			// On affiche les autres messages
			new AMAsyncTask(this, googleMap).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initilizeMap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		initilizeMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// An explicit "stay" extra overrides the default, so a launching intent with stay=false
		// makes leaving this screen remove stored user entry 1 as well as close bd.
		if (getIntent().getSerializableExtra("stay") != null) {
			stay = (Boolean) getIntent().getSerializableExtra("stay");
		}

		if (stay == false) {
			bd.supprimer(1);
			bd.fermeture();
		} else {
			bd.fermeture();
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		// The buttons are reset on every fix and enabled again only if isOnline, so losing the
		// network disables chat and am at the next location change.
		disableButtons();
		
		if(isOnline()){
			enableButtons();
		}

		// affiche notre position
		TextView tvLocation = (TextView) findViewById(R.id.user_firstNameTextView);

		// Récupérer la latitude et la longitude
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// Affiche la lattitude et la longitude
		tvLocation.setText("Latitude:" + latitude + ", Longitude:" + longitude);

		// Update utilisateur avec nouvelle latitude et nouvelle longitude
		user.setLatitude((float) latitude);
		user.setLongitude((float) longitude);
		// All three tasks are started on every fix: the user update, the AM-zone check for the new
		// position, and a redraw of available AMs on googleMap.
		new UsersAsyncTask(this, user, TypeRequete.UPDATE).execute();

		// Vérifie si l'utilisateur n'est pas dans une zone AM
		new CheckAMAsyncTask(activity, user).execute();

		// Affiche tous les AM disponible sur la carte
		new AMAsyncTask(this, googleMap).execute();
	}

	public void enableButtons() {
		chatButton.setEnabled(true);
		amButton.setEnabled(true);
	}

	public void disableButtons() {
		chatButton.setEnabled(false);
		amButton.setEnabled(false);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; no active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public boolean isGPSEnable() {
		// Vérifi si le GPS est activer
		final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// When the GPS provider is off, a dialog that cannot be cancelled offers the location
		// settings screen or a cancel button, and the method returns false right after showing it.
		boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gps_enabled == false) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			alertDialogBuilder
					.setMessage(getResources().getString(R.string.gps_message))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.gps_goToSetting),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Intent callGPSSettingIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(callGPSSettingIntent);
								}
							});

			alertDialogBuilder.setNegativeButton(
					getResources().getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alert = alertDialogBuilder.create();
			alert.show();

		} else {
			return true;
		}
		return false;
	}

	/**
	 * Hands the current user to RoomActivity as the "User" extra.
	 */
	public void chat(View view) {
		Intent intention = new Intent(this, RoomActivity.class);
		intention.putExtra("User", user);
		startActivity(intention);
	}

	public void deconnexion(View view) {
		// Entry 1 is removed before LoginActivity is started; CLEAR_TOP drops any activities above
		// an existing LoginActivity, and finish closes this screen.
		bd.supprimer(1);
		Intent intention = new Intent(MapActivity.this, LoginActivity.class);
		intention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intention);
		finish();
	}

	/**
	 * Rebinds the message, distance and duration fields to the widgets of a new dialog on each
	 * call.
	 */
	public void am(View view) {
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.am_popup);

		dialog.setTitle(getString(R.string.title_am));

		message = (EditText) dialog.findViewById(R.id.am_message);
		distance = (TextView) dialog.findViewById(R.id.am_distance);
		distanceSeekBar = (SeekBar) dialog.findViewById(R.id.am_seekbar);

		duration = (TextView) dialog.findViewById(R.id.am_duration);
		durationSeekBar = (SeekBar) dialog
				.findViewById(R.id.am__duration_seekbar);

		sendButton = (Button) dialog.findViewById(R.id.button_send);
		cancelButton = (Button) dialog.findViewById(R.id.button_cancel);

		distanceSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// The distance label is offset by 5 from the seek bar: progress 0 shows 5,
					// progress 10 shows 15.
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
						progress = progressValue + 5;
						distance.setText(String.format(getResources()
								.getString(R.string.distance), progress));
					}
				});

		// Listeners only run when the bar changes, so the starting label is set here from the
		// current progress using the same +5 offset.
		distance.setText(String.format(
				getResources().getString(R.string.distance),
				(distanceSeekBar.getProgress()) + 5));

		durationSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					int progress = 1;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progressValue, boolean fromUser) {
						// The duration label is offset by 1, so progress 0 shows 1.
						progress = progressValue + 1;
						duration.setText(String.format(getResources()
								.getString(R.string.duration), progress));
					}
				});

		// Sets the starting duration label from the current progress with the same +1 offset.
		duration.setText(String.format(
				getResources().getString(R.string.duration),
				(durationSeekBar.getProgress()) + 1));

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "\\s*" matches empty or whitespace-only text; such input is cleared and the
				// dialog stays open.
				if (!message.getText().toString().matches("\\s*")) {

					dialog.dismiss();

					// The message is built from the dialog text, the getProgress values of both
					// seek bars, the user's stored longitude, latitude and id, and TypeMessage.AM.
					Messages aroundMessage = new Messages(message.getText()
							.toString(), distanceSeekBar.getProgress(),
							durationSeekBar.getProgress(), user.getLongitude(),
							user.getLatitude(), user.getId().intValue(), null,
							TypeMessage.AM, null);

					new EnvoyeAMAsyncTask(activity, aroundMessage).execute();
				} else {
					message.setText("");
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
}

/*
 * Sends a new room as JSON to the add-room URL while a progress dialog is shown, then reports the
 * outcome with a toast and refreshes the room list. AsyncTask calls onPreExecute before
 * onPostExecute, so the dialog that onPostExecute dismisses has always been created. A failure
 * inside doInBackground posts a "Bug" toast to the UI thread and returns an empty string, which
 * onPostExecute then leaves without a success toast.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.activity.RoomActivity;
import aroundme.team.lille1.entity.Rooms;
import aroundme.team.lille1.variable.ConvertInputStreamToString;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CreateRoomAsyncTask extends AsyncTask<Void, Void, String>
{

	private Rooms room;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it is null until the task is
	 * executed.
	 */
	public ProgressDialog pDialog;
	public Activity activity;
	
	public CreateRoomAsyncTask(Activity a, Rooms room)
	{
		this.room = room;
		this.activity = a;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		this.pDialog = new ProgressDialog(activity);
		this.pDialog.setMessage("Creation en cours...");
		this.pDialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0)
	{

		String text = "";
		

		try
		{

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(activity.getResources().getString(R.string.request_addRoom));

			JSONObject json = new JSONObject();
			json.accumulate("name", room.getName());
			json.accumulate("id_user", room.getId_user());
			json.accumulate("area", room.getArea());
			json.accumulate("longitude", room.getLongitude());
			json.accumulate("latitude", room.getLatitude());
			json.accumulate("max_users", room.getMax_users());

			String resultat = json.toString();
			// Encoding as UTF-8 keeps accented room names intact in the JSON body.
			StringEntity se = new StringEntity(resultat, "UTF-8");
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			// Exécutez le POST vers l'URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			HttpEntity entity = httpResponse.getEntity();

			// convert inputstream to string
			InputStream inputStream = entity.getContent();
			if (inputStream != null)
				text = new ConvertInputStreamToString(inputStream).getResult();
			else
				text = activity.getResources().getString(R.string.error_post);

		}
		catch (Exception e)
		{
			// Un Toast doit être affiché depuis le thread UI
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(activity, "Bug", Toast.LENGTH_LONG).show();
				}
			});
		}

		// Empty when an exception was caught, otherwise the reply body or the error_post text.
		return text;

	}

	@Override
	protected void onPostExecute(String résultat)
	{
		// The dialog is dismissed first so it closes whatever the outcome.
		this.pDialog.dismiss();
		
		// A failed request leaves the text empty (its "Bug" toast is shown) or holds the backend's ERROR.
		if (résultat.contains("ERROR"))
			Toast.makeText(activity, "Bug", Toast.LENGTH_LONG).show();
		else if (!résultat.isEmpty())
			Toast.makeText(activity, "Room created successfully", Toast.LENGTH_LONG).show();
		
		// The room screen is refreshed in every case, even after a failed creation.
		RoomActivity.refresh();
	}
}

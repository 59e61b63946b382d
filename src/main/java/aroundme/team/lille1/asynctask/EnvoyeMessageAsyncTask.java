/*
 * Sends a chat message typed by the user to the send-message URL as a PUBLIC message from the
 * user's position and room, with a progress dialog shown meanwhile. doInBackground builds the
 * message, posts it and returns the reply text. onPostExecute closes the dialog and shows the
 * error_post toast only when the reply is empty or contains ERROR; a success gets no toast.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.entity.Messages;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.ConvertInputStreamToString;
import aroundme.team.lille1.variable.TypeMessage;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class EnvoyeMessageAsyncTask extends AsyncTask<Void, Void, String>
{

	private Activity activity;
	private Users user;
	private String message;
	public ProgressDialog pDialog;
	
	public EnvoyeMessageAsyncTask(Activity a, String message, Users user)
	{
		this.activity = a;
		this.message = message;
		this.user = user;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		this.pDialog = new ProgressDialog(activity);
		this.pDialog.setMessage("Envoi en cours...");
		this.pDialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0)
	{
		// The Messages object collects the text with the user's coordinates, id and room, cast to
		// int; only message, longitude, latitude, id_sender, type and id_room are put in the JSON.
		Messages m = new Messages(message, 1.1f, 0, user.getLongitude(), user.getLatitude(), user.getId(), 0, TypeMessage.PUBLIC, (int)user.getId_room());
		
		
		String text = "";
		InputStream inputStream = null;

		try
		{

			HttpPost httpPost;
			HttpClient httpclient = new DefaultHttpClient();

			httpPost = new HttpPost(activity.getResources().getString(R.string.request_sendMessage));

			JSONObject json = new JSONObject();
			json.accumulate("message", m.getMessage());
			json.accumulate("longitude", m.getLongitude());
			json.accumulate("latitude", m.getLatitude());
			json.accumulate("id_sender", m.getId_sender());
			json.accumulate("type", m.getType().getType());
			json.accumulate("id_room", m.getId_room());

			String chaine = json.toString();
			StringEntity se = new StringEntity(chaine, "UTF-8");
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			HttpEntity entity = httpResponse.getEntity();

			inputStream = entity.getContent();
			// convert inputstream to string
			if (inputStream != null)
				text = new ConvertInputStreamToString(inputStream).getResult();
			else
			{
				text = activity.getResources().getString(R.string.error_post);
			}

		}
		catch (Exception e)
		{
			// The exception is only logged; the empty text makes onPostExecute show the error
			// toast.
			Log.d("InputStream", "bug");
		}

		return text;
	}

	@Override
	protected void onPostExecute(String résultat)
	{
		// Dismissed before the reply is checked, so the dialog closes on success and on failure.
		this.pDialog.dismiss();

		Log.d("message", résultat);
		// A failed request leaves the text empty or holds the backend's ERROR: the message was not sent.
		if (résultat.isEmpty() || résultat.contains("ERROR"))
			Toast.makeText(activity, R.string.error_post, Toast.LENGTH_LONG).show();

	}
}

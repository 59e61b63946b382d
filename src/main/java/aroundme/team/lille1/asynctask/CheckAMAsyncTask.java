/*
 * Posts the whole user record as one JSON object to the check request URL and logs the server's
 * reply. doInBackground builds and sends the body on a background thread. onPostExecute only
 * writes the returned text to the log.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import aroundme.team.lille1.R;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.ConvertInputStreamToString;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CheckAMAsyncTask extends AsyncTask<Void, Void, String>
{

	private Activity activity;
	private Users users;
	
	public CheckAMAsyncTask(Activity a, Users users)
	{
		this.activity = a;
		this.users = users;
	}

	@Override
	protected String doInBackground(Void... arg0)
	{
		String text = "";
		InputStream inputStream = null;

		try
		{

			HttpClient httpclient = new DefaultHttpClient();

			JSONObject json = new JSONObject();
			// Each key is added once to a new object, so accumulate stores a plain value here, not
			// an array.
			json.accumulate("id", users.getId());
			json.accumulate("mail", users.getMail());
			json.accumulate("login", users.getLogin());
			json.accumulate("password", users.getPassword());
			json.accumulate("last_name", users.getLast_name());
			json.accumulate("first_name", users.getFirst_name());
			json.accumulate("longitude", users.getLongitude());
			json.accumulate("latitude", users.getLatitude());
			json.accumulate("avatar", users.getAvatar());
			json.accumulate("gcm_regid", users.getGcm_regid());
			json.accumulate("id_room", users.getId_room());

			HttpPost httpPost = new HttpPost(activity.getResources().getString(R.string.request_checkAM));
			String resultat = json.toString();
			// No charset is passed, so the body is encoded with the library default charset rather
			// than UTF-8 as in the other posting tasks.
			StringEntity se = new StringEntity(resultat);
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
			// The exception is only logged; text stays empty, so onPostExecute logs an empty
			// string.
			Log.d("InputStream", "bug");
		}

		return text;
	}

	@Override
	protected void onPostExecute(String résultat)
	{

		// Runs on the UI thread with whatever doInBackground returned, whether a reply, the
		// error_post text or an empty string.
		Log.d("message", résultat);

	}
}

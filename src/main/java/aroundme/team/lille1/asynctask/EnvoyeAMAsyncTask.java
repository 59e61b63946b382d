/*
 * Posts an AM message as JSON to the send-AM URL while a progress dialog is shown, then reports
 * success or failure with a toast. onPreExecute creates the dialog that onPostExecute dismisses,
 * an order AsyncTask guarantees. On an exception doInBackground shows a "Bug" toast through
 * runOnUiThread and returns an empty string, so onPostExecute shows no second toast. The server
 * reply is logged before it is checked for ERROR.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.entity.Messages;
import aroundme.team.lille1.variable.ConvertInputStreamToString;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class EnvoyeAMAsyncTask extends AsyncTask<Void, Void, String>
{

	private Messages message;
	/**
	 * Public and null until onPreExecute runs.
	 */
	public ProgressDialog pDialog;
	public Activity activity;
	
	public EnvoyeAMAsyncTask(Activity a, Messages message)
	{
		this.message = message;
		this.activity = a;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		this.pDialog = new ProgressDialog(activity);
		this.pDialog.setMessage("Envoi du AM en cours...");
		this.pDialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0)
	{
		String text = "";

		try
		{

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(activity.getResources().getString(R.string.request_sendAM));

			JSONObject json = new JSONObject();
			json.accumulate("message", message.getMessage());
			// Scope and duration are sent with fixed offsets: a stored scope of 0 goes out as 5
			// and a duration of 0 as 1.
			json.accumulate("scope", message.getScope()+5);
			json.accumulate("duration", message.getDuration()+1);
			json.accumulate("longitude", message.getLongitude());
			json.accumulate("latitude", message.getLatitude());
			json.accumulate("id_sender", message.getId_sender());
			// The enum's own getType value is sent, not its name.
			json.accumulate("type", message.getType().getType());

			String resultat = json.toString();
			StringEntity se = new StringEntity(resultat, "UTF-8");
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);

			HttpEntity entity = httpResponse.getEntity();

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
	protected void onPostExecute(String results)
	{
		this.pDialog.dismiss();
		
		// Logs the raw reply, or an empty string after a failure.
		Log.i("envoi_am",results);
		
		// A failed request leaves the text empty (its "Bug" toast is shown) or holds the backend's ERROR.
		if (results.contains("ERROR"))
			Toast.makeText(activity, "Bug", Toast.LENGTH_LONG).show();
		else if (!results.isEmpty())
			Toast.makeText(activity, "AM posted successfully", Toast.LENGTH_LONG).show();
	}
}

/*
 * Logs a user in. On a background thread doInBackground renews the GCM registration id, then
 * fetches the user record by login. On the UI thread onPostExecute parses the record, compares its
 * password with the typed one and, on a match, sends a changed registration id to the server and
 * opens the map screen. The regid field links the two phases: doInBackground sets it and
 * onPostExecute reads it. On a wrong password or an unparseable reply the current screen stays,
 * with a toast.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.activity.MapActivity;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.ConvertInputStreamToString;
import aroundme.team.lille1.variable.TypeRequete;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Void, String>
{
	public Activity activity;
	public String login;
	public String password;
	public Users users;
	public ProgressDialog pDialog;
	public GoogleCloudMessaging gcm;
	public String regid;
	public ListView vue;
	/**
	 * Passed to MapActivity as the "stay" extra.
	 */
	public boolean stay;
	
	public LoginAsyncTask(Activity a, String login, String password, boolean stay)
	{
		this.activity = a;
		this.login = login;
		this.password = password;
		this.stay = stay;
		users = new Users();
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		this.pDialog = new ProgressDialog(activity);
		this.pDialog.setMessage("Connexion en cours...");
		this.pDialog.show();
	}
	@Override
	protected String doInBackground(Void... arg0)
	{

	    
	    try 
	    {
	        // The GCM instance is fetched only once and reused if this field is already set.
	        if (gcm == null) 
	        {
	            gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
	        }
	        
	        String PROJECT_NUMBER = activity.getResources().getString(R.string.key_project);
	        Log.d("key",PROJECT_NUMBER);
	        
	        // Unregistering first makes register return a fresh id; if either call throws
	        // IOException, regid keeps its earlier value (null on a first run) and the user lookup
	        // still runs.
	        gcm.unregister();
	        regid = gcm.register(PROJECT_NUMBER);
	        
	    } 
	    catch (IOException ex) 
	    {
	    	Log.d("Error GCM : ", ex.getMessage());
	    }

		// Uri.encode escapes the login for the URL, so "a b" is sent as "a%20b".
		String get = String.format(activity.getResources().getString(R.string.request_getUserByLogin), Uri.encode(login));

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpGet httpGet = new HttpGet(get);
		String text = "";
		try
		{
			HttpResponse response = httpClient.execute(httpGet, localContext);

			HttpEntity entity = response.getEntity();

			InputStream inputStream = entity.getContent();

			if (inputStream != null)
				text = new ConvertInputStreamToString(inputStream).getResult();
			else
				text = activity.getResources().getString(R.string.error_get);
		}
		catch (Exception e)
		{
			// The exception text is not a JSON object, so onPostExecute falls into its
			// JSONException branch and shows the not-registered toast.
			text = String.valueOf(e.getLocalizedMessage());
		}
		
		return text;
	}
	@Override
	protected void onPostExecute(String resultat)
	{
		JSONObject jsobj;
		
		try
		{
			// A missing field or invalid JSON throws JSONException, which is treated as an
			// unregistered user.
			jsobj = new JSONObject(resultat);
			
			users.setId(Integer.parseInt(jsobj.getString("id")));
			users.setMail(jsobj.getString("mail"));
			users.setLogin(jsobj.getString("login"));
			users.setPassword(jsobj.getString("password"));
			users.setLast_name(jsobj.getString("last_name"));
			users.setFirst_name(jsobj.getString("first_name"));
			users.setLongitude(Float.parseFloat(jsobj.getString("longitude")));
			users.setLatitude(Float.parseFloat(jsobj.getString("latitude")));
			users.setAvatar(jsobj.getString("avatar"));
			users.setDate(new Timestamp(Long.parseLong(jsobj.getString("date"))));
			users.setGcm_regid(jsobj.getString("gcm_regid"));
			users.setId_room(Integer.parseInt(jsobj.getString("id_room")));
			
			// Login succeeds only when the stored password equals the typed one exactly.
			if (users.getPassword().equals(password))
			{
				// When registration failed, regid is null, equals returns false, and the update
				// sends a null id.
				if(!users.getGcm_regid().equals(regid))
				{
					users.setGcm_regid(regid);
					// The update runs as its own task, independent of the screen change that
					// follows.
					UsersAsyncTask userTask = new UsersAsyncTask(activity, users, TypeRequete.UPDATE);
					userTask.execute();	
				}
				
				Intent intention = new Intent(activity, MapActivity.class);
				// The whole Users object travels as an extra, which requires Users to be
				// Serializable or Parcelable.
				intention.putExtra("User", users);
				intention.putExtra("stay", stay);
				pDialog.dismiss();

				// CLEAR_TOP removes activities above an existing MapActivity instead of stacking a
				// new one on them.
				intention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(intention);
				// Finishing the login screen stops Back from returning to it.
				activity.finish();
			
			}
			else
			{
				pDialog.dismiss();
				Toast.makeText(activity, R.string.error_password, Toast.LENGTH_LONG).show();
			}
		}
		catch (JSONException e)
		{
			// The dialog is dismissed on every path: here, after a successful login and after a
			// wrong password.
			pDialog.dismiss();
			e.printStackTrace();
			Toast.makeText(activity, R.string.error_not_register, Toast.LENGTH_LONG).show();
		}
		
	}
}

/*
 * Creates or updates the user's account on the server, depending on the TypeRequete passed in. For
 * ADD, onPreExecute shows a progress dialog, doInBackground gets a fresh GCM registration id and
 * posts the user as JSON to request_addUser, and onPostExecute reports success and opens
 * LoginActivity with the user. For UPDATE, the JSON also carries the user's id and goes to
 * request_updateUser, and the outcome is only logged. onPostExecute treats any response text
 * containing "ERROR" as a failure and turns known duplicate-key messages into toasts.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import aroundme.team.lille1.R;
import aroundme.team.lille1.activity.LoginActivity;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.ConvertInputStreamToString;
import aroundme.team.lille1.variable.TypeRequete;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UsersAsyncTask extends AsyncTask<Void, Void, String> {

	private Activity activity;
	private Users users;
	private TypeRequete type;
	
	public ProgressDialog pDialog;
	
	public GoogleCloudMessaging gcm;
	/**
	 * Holds the id from the last successful register call; stays null if registration fails on
	 * first use.
	 */
	public String regid;
	
	public UsersAsyncTask(Activity activity, Users users, TypeRequete type)
	{
		this.activity = activity;
		this.users = users;
		this.type = type;
	}
	
	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		
		// Created for every type so the dismiss calls in onPostExecute have an object, but shown
		// only for ADD.
		pDialog = new ProgressDialog(activity);
		if(type == TypeRequete.ADD)
		{
			pDialog.setMessage("Création en cours...");
			pDialog.show();
		}
	 
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		
		String result = "";
        
		try {
			
            HttpClient httpclient = new DefaultHttpClient(); 
     
            JSONObject jsonObject = new JSONObject();
            HttpPost httpPost = null;
            
            //On renseigne l'utilisateur
            jsonObject.accumulate("mail", users.getMail());
        	jsonObject.accumulate("login", users.getLogin());
        	jsonObject.accumulate("password", users.getPassword());
        	jsonObject.accumulate("last_name", users.getLast_name());
        	jsonObject.accumulate("first_name", users.getFirst_name());
        	jsonObject.accumulate("longitude", users.getLongitude());
        	jsonObject.accumulate("latitude", users.getLatitude());
        	jsonObject.accumulate("avatar", users.getAvatar());
        	jsonObject.accumulate("gcm_regid", users.getGcm_regid());
        	jsonObject.accumulate("id_room", users.getId_room());
			
        	// The GCM unregister and register calls block on the network, so they run here on the
        	// background thread.
        	if(type == TypeRequete.ADD)
			{
        		try {
        			//on demande un id à GCM
        		    if (gcm == null) {
        		        gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
        		    }
        		    //on passera en argument le project number
        		    String PROJECT_NUMBER = activity.getResources().getString(R.string.key_project);
        		    Log.d("key", PROJECT_NUMBER);
        		    //on s'assure qu'un numéro ne soit pas déjà attribué, si jamais...
        		    gcm.unregister();
        		    //puis on en redemande un nouveau.
        		    regid = gcm.register(PROJECT_NUMBER);

        		} catch (IOException ex) {
        		    Log.d("Error GCM : ", ex.getMessage());
        		}
        		// put, unlike accumulate, replaces the gcm_regid added above instead of turning it
        		// into a two-value array; a null regid removes the key.
        		jsonObject.put("gcm_regid", regid);
	        	httpPost = new HttpPost(activity.getResources().getString(R.string.request_addUser));
			}
        	else if(type == TypeRequete.UPDATE)
			{
        		httpPost = new HttpPost(activity.getResources().getString(R.string.request_updateUser));
        		// Only UPDATE sends the id; the ADD body has no id key.
        		jsonObject.accumulate("id", users.getId());
			} 
            
			String json = jsonObject.toString();
            
            // The body is encoded as UTF-8 explicitly, so accented characters in names are sent as
            // UTF-8.
            StringEntity se = new StringEntity(json, "UTF-8");
 
            httpPost.setEntity(se);
 
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
     
            HttpResponse httpResponse = httpclient.execute(httpPost);      
     
            InputStream inputStream = httpResponse.getEntity().getContent();      
     
            // A null stream yields the error_get string in place of a response body.
            if(inputStream != null)
                result = new ConvertInputStreamToString(inputStream).getResult();
            else
                result = activity.getResources().getString(R.string.error_get);
     
        } 
        // A request that fails is an error as the backend's are, so it is never taken for success.
        catch (Exception e) { Log.d("InputStream", "bug"); result = "ERROR: " + e.getLocalizedMessage(); }
		
		return result;
	}
	
	@Override
    protected void onPostExecute(String results) 
    {
			// Failure is found by substring, so both a server error message and the caught
			// exception text land here whenever they contain ERROR.
			if(results.contains("ERROR") )
			{
					pDialog.dismiss();
					
					// The two checks are independent; an error matching neither constraint name
					// dismisses the dialog without any toast.
					if(results.contains("duplicate key value violates unique constraint")
							&& results.contains("login_unique"))
					  Toast.makeText(activity, R.string.error_signin_login_exist,
									 Toast.LENGTH_SHORT).show();
					
					if(results.contains("duplicate key value violates unique constraint")
							&& results.contains("users_mail_key"))
					  Toast.makeText(activity, R.string.error_signin_email_exist,
									 Toast.LENGTH_SHORT).show();
			}
			else if(type == TypeRequete.ADD)
			{
				pDialog.dismiss();
				
				Toast.makeText(activity, R.string.success_inscription,
						 Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(activity, LoginActivity.class);
				
				intent.putExtra("User", users);
				// CLEAR_TOP removes activities above an existing LoginActivity in the task, and
				// finish closes this one, so back does not return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(intent);
				
				activity.finish();
			}
			else if(type == TypeRequete.UPDATE)
			{
				// An update gives no feedback to the user; the user object is only logged.
				Log.d("user", users.toString());
			}
	}

}

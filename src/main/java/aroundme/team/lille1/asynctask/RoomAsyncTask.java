/*
 * Fetches the rooms for a user in the background and shows them in the activity's list view.
 * doInBackground serialises the Users object's fields to JSON, posts it to the URL held in the
 * request_getRooms string resource, and returns the response body as text. onPostExecute then runs
 * on the UI thread, parses that text as a JSON array of rooms and binds a RoomAdapter to the view
 * with id android.R.id.list. The Activity and Users given to the constructor are shared by both
 * steps, and the adapter is kept in a public field once the list is set.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import aroundme.team.lille1.R;
import aroundme.team.lille1.RoomAdapter;
import aroundme.team.lille1.entity.Rooms;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.ConvertInputStreamToString;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomAsyncTask extends AsyncTask<Void, Void, String> {
	
	/**
	 * Null until onPostExecute runs; after that it holds the adapter bound to the list view.
	 */
	public RoomAdapter adapter;
	
	private Activity activity;
	private Users users;
	
	public RoomAsyncTask(Activity activity, Users users)
	{
		this.activity = activity;
		this.users = users;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		// Stays empty if the request throws; onPostExecute then cannot parse it as a JSON array
		// and shows the placeholder room.
		String result = "";
        
		try {
			
            HttpClient httpclient = new DefaultHttpClient(); 
     
            JSONObject jsonObject = new JSONObject();
            
            //On renseigne l'utilisateur
            jsonObject.accumulate("id", users.getId());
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
 
        	HttpPost httpPost = new HttpPost(activity.getResources().getString(R.string.request_getRooms)); 
 
            String json = jsonObject.toString();
            
            StringEntity se = new StringEntity(json);
 
            httpPost.setEntity(se);
 
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
     
            HttpResponse httpResponse = httpclient.execute(httpPost);      
     
            InputStream inputStream = httpResponse.getEntity().getContent();      
     
            // A null stream yields the error_post string in place of a response body.
            if(inputStream != null)
                result = new ConvertInputStreamToString(inputStream).getResult();
            else
                result = activity.getResources().getString(R.string.error_post);
     
        } 
        catch (Exception e) { Log.d("InputStream", "bug");}
		
		return result;
		
	}
	
	protected void onPostExecute(String results) 
    {
		ArrayList<Rooms> list_rooms = new ArrayList<Rooms>();
		
		ListView vue = (ListView) activity.findViewById(android.R.id.list);
		
		try {

			// An empty or non-array result throws JSONException here, leaving list_rooms empty.
			JSONArray rooms = new JSONArray(results);
			
			for(int i = 0 ; i < rooms.length() ; i++){
			
				JSONObject mJSON = rooms.getJSONObject(i);
				
				Rooms room = new Rooms();
				
				// Each field is read as a string and then parsed, so the server may send numbers
				// quoted or bare; "12" and 12 both give 12.
				room.setId(Integer.parseInt( mJSON.getString("id") ));
				room.setArea(Float.parseFloat( mJSON.getString("area") ));
				room.setNb_users(Integer.parseInt( mJSON.getString("nb_users") ));
				room.setMax_users(Integer.parseInt( mJSON.getString("max_users") ));
				
				// The date is parsed as a double and truncated to a long count of milliseconds, so
				// "1400000000000.0" becomes 1400000000000.
				Timestamp stamp = new Timestamp((long) Double.parseDouble( mJSON.getString("date") ));
				Date date = new Date(stamp.getTime());
				
				room.setDate(date);
				room.setName(mJSON.getString("name"));
				
				list_rooms.add(room);
		         
		    }

		 } 
		 catch (JSONException e) {e.printStackTrace();}
		
		// With no parsed rooms the list still shows one row, a placeholder room named by the
		// room_no_rooms string.
		if(list_rooms.size() == 0 )
		{
			list_rooms.add(new Rooms(1, activity.getResources().getString(R.string.room_no_rooms), 0f, 0f, 0f, -1));
		}
         
		adapter = new RoomAdapter(activity, list_rooms, users);
			
        vue.setAdapter(adapter);
        
    }

}

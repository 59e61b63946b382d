/*
 * Fetches a JSON array of messages from the request URL stored in the resources and puts one
 * marker per message on the given GoogleMap. doInBackground runs the HTTP GET off the UI thread
 * and returns the reply body, or an error text. onPostExecute then runs on the UI thread, parses
 * that text and adds the markers. The activity and map passed to the constructor are the state
 * both phases read.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import aroundme.team.lille1.R;
import aroundme.team.lille1.entity.Messages;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.ConvertInputStreamToString;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMAsyncTask extends AsyncTask<Void, Void, String>
{

	private String message;
	private Activity activity;
	private Users user;
	/**
	 * Map that receives the markers; onPostExecute touches it, which Android allows because that
	 * method runs on the UI thread.
	 */
	private GoogleMap googleMap;
	
	public AMAsyncTask(Activity activity, GoogleMap googleMap)
	{
		this.activity = activity;
		this.googleMap = googleMap;
	}

	@Override
	protected String doInBackground(Void... arg0)
	{
		String get = activity.getResources().getString(R.string.request_getAM);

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
			// The exception message becomes the result text, which is not a JSON array, so
			// onPostExecute adds no markers.
			text = String.valueOf(e.getLocalizedMessage());
		}

		return text;
	}

	@Override
	protected void onPostExecute(String resultat)
	{
		JSONArray jsarray;
		try
		{
			// Elements are read from last to first, so markers for later array entries are added
			// first; a bad element stops the loop but keeps the markers already placed.
			jsarray = new JSONArray(resultat);
			// Ajout des marqueurs des messages sur la carte
			for (int i = jsarray.length() - 1; i >= 0; i--)
			{
				JSONObject mJSON = jsarray.getJSONObject(i);

				Messages m = new Messages();
				m.setMessage(mJSON.getString("message"));
				m.setId_sender(Integer.parseInt(mJSON.getString("id_sender")));
				// The date is parsed as a double and truncated to long milliseconds, so
				// "1400000000000.0" becomes 1400000000000.
				Timestamp ts = new Timestamp((long) Double.parseDouble(mJSON.getString("date")));
				m.setDate(new Date(ts.getTime()));
				m.setSender_login(mJSON.getString("sender_login"));
				m.setLongitude(Float.parseFloat(mJSON.getString("longitude")));
				m.setLatitude(Float.parseFloat(mJSON.getString("latitude")));
				
				// LatLng takes latitude first; the marker title shows the sender login and the
				// snippet shows the message text.
				googleMap.addMarker(new MarkerOptions()
								.position(new LatLng(m.getLatitude(), m.getLongitude()))
								.title(m.getSender_login())
								.snippet(m.getMessage())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
				
			}
				
		}
		catch (JSONException e)
		{
			// Parse errors are only printed; no message is shown to the user.
			e.printStackTrace();
		}
		
	}
}

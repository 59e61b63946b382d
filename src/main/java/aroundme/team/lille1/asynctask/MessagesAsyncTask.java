/*
 * Loads the messages of one room from the server and shows them in the activity's list view
 * through a ChatAdapter. doInBackground builds the URL from the room id, runs the GET and returns
 * the body or an error text. onPostExecute, on the UI thread, parses the JSON array into
 * list_messages and always attaches a new adapter, even when parsing failed.
 */
package aroundme.team.lille1.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;

import aroundme.team.lille1.ChatAdapter;
import aroundme.team.lille1.R;
import aroundme.team.lille1.entity.Messages;
import aroundme.team.lille1.variable.ConvertInputStreamToString;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class MessagesAsyncTask extends AsyncTask<Void, Void, String>
{
	public Activity activity;
	public ListView vue;
	public List<Messages> list_messages;
	public ChatAdapter adapter;
	/**
	 * Formatted into the request URL by String.format, so the resource string needs a matching
	 * integer placeholder.
	 */
	public long id_room;
	
	public MessagesAsyncTask(Activity a, long id_room)
	{
		this.activity = a;
		list_messages = new ArrayList<Messages>();
		this.id_room = id_room;
	}
	@Override
	protected String doInBackground(Void... arg0)
	{
		String get = String.format(activity.getResources().getString(R.string.request_getMessageByIdRoom), id_room);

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
			// The exception text fails JSON parsing, leaving the list empty.
			text = String.valueOf(e.getLocalizedMessage());
		}
		
		return text;
	}
	@Override
	protected void onPostExecute(String resultat)
	{
		// Needs a ListView with id android.R.id.list in the activity's layout.
		vue = (ListView) activity.findViewById(android.R.id.list);
		
		JSONArray jsarray;
		try
		{
			// Elements are read from last to first, so the list shows them in reverse: a server
			// array [a, b, c] becomes [c, b, a].
			jsarray = new JSONArray(resultat);
			// Ajout de la liste des messages
			for (int i = jsarray.length() - 1; i >= 0; i--)
			{
				JSONObject mJSON = jsarray.getJSONObject(i);

				Messages m = new Messages();
				m.setMessage(mJSON.getString("message"));
				m.setId_sender(Integer.parseInt(mJSON.getString("id_sender")));
				Timestamp ts = new Timestamp((long) Double.parseDouble(mJSON.getString("date")));
				m.setDate(new Date(ts.getTime()));
				m.setSender_login(mJSON.getString("sender_login"));
				list_messages.add(m);
			}
		}
		catch (JSONException e)
		{
			// Messages parsed before the error stay in the list and are still shown.
			e.printStackTrace();
		}
		
		// A new adapter replaces any previous one each time the task runs.
		adapter = new ChatAdapter (activity, list_messages);
		vue.setAdapter(adapter);
	}
}

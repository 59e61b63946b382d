package aroundme.team.lille1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Messages;

import java.text.DateFormat;
import java.util.List;

/**
 * Classe représentant l'adapteur entre la list des messages et l'affichage d'un message
 * Adapter between messages list and message display
 */
public class ChatAdapter extends BaseAdapter {

	protected List<Messages> list_messages;
	protected Activity activity;
	protected BDD bd;

	/**
	 * Date and time use the device locale, both in medium length.
	 */
	protected DateFormat dateFormat = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM);

	/**
	 * Constructeur
	 * Constuctor
	 * @param activity
	 *            Activity
	 * @param list_messages List of messages
	 */
	public ChatAdapter(Activity activity, List<Messages> list_messages) {
		super();
		this.activity = activity;
        this.list_messages = list_messages;
		this.bd = new BDD(this.activity);
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
        ViewHolder viewHolder;

        // Inflated rows keep their ViewHolder as the tag, so the findViewById lookups run once per
        // row, not once per bind.
        if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row the list's layout params; the
			// list itself adds the row.
			rowView = inflater.inflate(R.layout.message, parent, false);
			viewHolder = new ViewHolder();
			rowView.setClickable(false);
			rowView.setOnClickListener(null);
			viewHolder.chat_parent_layout = (LinearLayout) rowView.findViewById(R.id.chat_parent_layout);
			viewHolder.name = (TextView) rowView.findViewById(R.id.chat_name);
			viewHolder.date = (TextView) rowView.findViewById(R.id.chat_date);
			viewHolder.message = (TextView) rowView.findViewById(R.id.room_name);
			rowView.setTag(viewHolder);
		} 
        else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		Messages message = getItem(position);

		viewHolder.name.setText(message.getSender_login());
		viewHolder.date.setText(dateFormat.format(message.getDate()));
		viewHolder.message.setText(message.getMessage());
		// A sender id found in the local user table marks the message as our own: right side with
		// bubble_a. Any other sender goes left with bubble_b. Both branches set gravity and
		// background because rows are recycled.
		if ((bd.getUserByIdUser(message.getId_sender())) == null) {
            viewHolder.chat_parent_layout.setBackgroundResource(R.drawable.bubble_b);
            viewHolder.chat_parent_layout.setGravity(Gravity.LEFT);
		} 
        else {
            viewHolder.chat_parent_layout.setBackgroundResource(R.drawable.bubble_a);
            viewHolder.chat_parent_layout.setGravity(Gravity.RIGHT);
		}

		return rowView;
	}
	
	static class ViewHolder {

		protected TextView name;
		protected TextView date;
		protected TextView message;
		protected LinearLayout chat_parent_layout;
	}

    /**
     * Mutateur de la liste des messages
     * Setter of message list
     * @param list_messages List of messages
     */
    public void setList(List<Messages> list_messages) {
        // The list is kept by reference; call notifyDataSetChanged after replacing it or the view
        // keeps drawing the old rows.
        this.list_messages = list_messages;
    }

    /**
     * Retourne le nombre d'éléments dans la liste
     * Returns numbers of elements in list
     * @return int
     */
	@Override
	public int getCount() {
		return list_messages.size();
	}

    /**
     * Retourne un message à la position donnée
     * Returns a message in the given position
     * @param position Position
     * @return Message entity
     */
	@Override
	public Messages getItem(int position) {
		return list_messages.get(position);
	}

    /**
     * Retourne l'ID de l'Item
     * Returns the item ID
     * @param position Position
     * @return long
     */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}

    /**
     * Retourne un bitmap décodé depuis un tableau d'octet
     * Returns a Bitmap from a decoded byte array
     * @param encodedByte Array of byte
     * @return Bitmap
     */
    public Bitmap decodeToBitmap(byte[] encodedByte) {
	    // Decodes the whole array; BitmapFactory returns null when the bytes are not a supported
	    // image.
	    return BitmapFactory.decodeByteArray(encodedByte, 0,
			    encodedByte.length);
    }

}

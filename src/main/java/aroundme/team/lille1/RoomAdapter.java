package aroundme.team.lille1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import aroundme.team.lille1.activity.ChatActivity;
import aroundme.team.lille1.asynctask.UsersAsyncTask;
import aroundme.team.lille1.bdd.BDD;
import aroundme.team.lille1.entity.Rooms;
import aroundme.team.lille1.entity.Users;
import aroundme.team.lille1.variable.TypeRequete;

import java.util.List;

/**
 * Classe représentant l'adapteur entre la liste des salles et l'affichage d'une salle
 * Adapter between rooms list and room display
 */
public class RoomAdapter extends BaseAdapter {
	protected List<Rooms> list_room;
	protected Activity activity;
	protected BDD bd;
	protected Users user;

	/**
	 * Constructeur
	 *            Constructor
	 */
	public RoomAdapter(Activity activity, List<Rooms> list_room, Users user) {
		super();
		this.activity = activity;
        this.list_room = list_room;
		this.user = user;
		this.bd = new BDD(this.activity);
	}

	/**
	 * Retourne le nombre d'éléments dans la liste
	 * Returns numbers of elements in list
	 * @return int
	 */
	@Override
	public int getCount() {
		return list_room.size();
	}

	/**
	 * Retourne une salle à la position donnée
	 * Returns a room in the given position
	 * @param position Position
	 * @return Room entity
	 */
	@Override
	public Rooms getItem(int position) {
		return list_room.get(position);
	}

	/**
	 * Retourne l'ID de l'Item
	 * Returns the item ID
	 * @param position Position
	 * @return long
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
        ViewHolder viewHolder;
		// Final so the click listener below can capture the room.
		final Rooms room = getItem(position);

		// Inflated rows keep their ViewHolder as the tag, so later binds skip the lookups.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.room, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView.findViewById(R.id.room_name);
			viewHolder.numbers = (TextView) rowView.findViewById(R.id.room_numbers);
			rowView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		viewHolder.name.setText(room.getName());
		// max_users sets the row kind: -1 is the placeholder shown when there are no rooms, 0 is
		// unlimited, and a positive value is the cap.
		switch(room.getMax_users()) {
			//No rooms
			case -1:
				viewHolder.numbers.setText("");
				viewHolder.name.setTextColor(Color.BLACK);
				// Weight 0 at full width gives the name the whole row, since the count text is
				// empty.
				viewHolder.name.setLayoutParams(
							new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.WRAP_CONTENT,
							0f)
				);
				break;
			//Infinite number of users in room
			case 0:
				viewHolder.numbers.setText(
						String.format(activity.getResources().getString(R.string.room_unlimited), room.getNb_users())
				);
				viewHolder.numbers.setTextColor(Color.BLACK);
				viewHolder.name.setTextColor(Color.BLACK);
				break;
			//Finite number of users in room
			default:
				viewHolder.numbers.setText(
						String.format(activity.getResources().getString(R.string.room_max_utilisation), room.getNb_users(), room.getMax_users())
				);
				//Make room red if full
				if (room.getNb_users() == room.getMax_users()) {
					viewHolder.numbers.setTextColor(Color.RED);
					viewHolder.name.setTextColor(Color.RED);
				}
				else {
					// Black is set explicitly, here as in the other cases, because a recycled row
					// may still carry red from a full room.
					viewHolder.numbers.setTextColor(Color.BLACK);
					viewHolder.name.setTextColor(Color.BLACK);
				}
				break;
		}

		// The placeholder row is recognised by its name matching the room_no_rooms string.
		if (room.getName().equalsIgnoreCase(activity.getResources().getString(R.string.room_no_rooms))) {
			rowView.setClickable(false);
			rowView.setOnClickListener(null);
		}
		else if (room.getMax_users() == 0 || room.getId() == user.getId_room() || room.getNb_users() < room.getMax_users()) {
			rowView.setClickable(true);
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intention = new Intent(activity, ChatActivity.class);
					// The room id is set on the user before the user is added to the intent and
					// given to the UPDATE task, so both carry the new room.
					user.setId_room(room.getId());
					intention.putExtra("User", user);
					intention.putExtra("room_name", room.getName());
                    new UsersAsyncTask(activity, user, TypeRequete.UPDATE)
                            .execute();
					activity.startActivity(intention);
				}
			});
		} 
		else {
			rowView.setClickable(false);
			rowView.setOnClickListener(null);
		}

		return rowView;
	}

	/**
	 * Mutateur de la liste des salles
     * Setter of room list
	 * @param list_room List of rooms
	 */
	public void setList(List<Rooms> list_room) {
		this.list_room = list_room;
	}

	static class ViewHolder {
		protected TextView name;
		protected TextView numbers;
	}

    /**
     * Retourne un bitmap décodé depuis un tableau d'octet
     * Returns a Bitmap from a decoded byte array
     * @param encodedByte Array of byte
     * @return Bitmap
     */
    public Bitmap decodeToBitmap(byte[] encodedByte) {
	    return BitmapFactory.decodeByteArray(encodedByte, 0,
			    encodedByte.length);
    }

}

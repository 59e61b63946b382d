/*
 * Plain data holder for a chat room. The six-argument constructor fills every field except id,
 * nb_users and date, which stay 0, 0 and null until their setters run. Date has a setter but no
 * getter.
 */
package aroundme.team.lille1.entity;

import java.util.Date;

/**
 * Salle de discussion autour d'une position
 * Chat room around a position
 */
public class Rooms {

	/**
	 * Remains 0 after the six-argument constructor until setId assigns it.
	 */
	private int id;
	private int id_user;
	private String name;
	private float longitude;
	private float latitude;
	/** Area in metres */
	private float area;
	/** 0 = unlimited */
	private int max_users;
	private int nb_users;
	private Date date;

	public Rooms() {
	}

	/**
	 * max_users is stored as given. Per the field note, 0 means no limit, and nothing here rejects
	 * a negative value.
	 */
	public Rooms(int id_user, String name, float longitude, float latitude, float area, int max_users) {
		this.id_user = id_user;
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.area = area;
		this.max_users = max_users;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId_user() {
		return id_user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getArea() {
		return area;
	}

	public void setArea(float area) {
		this.area = area;
	}

	public int getMax_users() {
		return max_users;
	}

	public void setMax_users(int max_users) {
		this.max_users = max_users;
	}

	public int getNb_users() {
		return nb_users;
	}

	public void setNb_users(int nb_users) {
		this.nb_users = nb_users;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}

/*
 * Plain data holder for one message, filled either by the nine-argument constructor or by the
 * no-argument constructor plus setters. The full constructor leaves date and sender_login unset,
 * so they stay null until setDate and setSender_login run. Scope, duration, type and id_room have
 * getters but no setters. A caller who needs those values must pass them through the full
 * constructor.
 */
package aroundme.team.lille1.entity;

import aroundme.team.lille1.variable.TypeMessage;

import java.util.Date;

/**
 * Message d'une salle (PUBLIC) ou message laissé sur la carte (AM)
 * Room message (PUBLIC) or message left on the map (AM)
 */
public class Messages {

	private String message;
	/** AM reach in km */
	private float scope;
	/** AM duration in hours */
	private int duration;
	private float longitude;
	private float latitude;
	private int id_sender;
	/**
	 * Boxed, unlike id_sender, so it can hold null where a primitive could not.
	 */
	private Integer id_receiver;
	private TypeMessage type;
	/**
	 * Boxed as well, so a message may carry a null room.
	 */
	private Integer id_room;
	private Date date;
	private String sender_login;

	public Messages() {
	}

	/**
	 * Stores the nine arguments exactly as given, with no range checks: a negative scope or
	 * duration is kept unchanged. Date and sender_login stay null.
	 */
	public Messages(String message, float scope, int duration, float longitude, float latitude,
			int id_sender, Integer id_receiver, TypeMessage type, Integer id_room) {
		this.message = message;
		this.scope = scope;
		this.duration = duration;
		this.longitude = longitude;
		this.latitude = latitude;
		this.id_sender = id_sender;
		this.id_receiver = id_receiver;
		this.type = type;
		this.id_room = id_room;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public float getScope() {
		return scope;
	}

	public int getDuration() {
		return duration;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public int getId_sender() {
		return id_sender;
	}

	public void setId_sender(int id_sender) {
		this.id_sender = id_sender;
	}

	public TypeMessage getType() {
		return type;
	}

	public Integer getId_room() {
		return id_room;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSender_login() {
		return sender_login;
	}

	public void setSender_login(String sender_login) {
		this.sender_login = sender_login;
	}
}

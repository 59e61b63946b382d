/*
 * Serializable data holder for one account, which lets a whole instance travel inside an Intent
 * extra; the tests read it back with getSerializableExtra("User"). The ten-argument constructor
 * sets every field except id and date. Id stays null until setId runs, and date until setDate
 * runs. Serialization carries every non-static field, password and gcm_regid included, so each
 * field type must itself be serializable.
 */
package aroundme.team.lille1.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Utilisateur de l'application, tel que le backend le stocke
 * Application user, as the backend stores it; travels between screens as the "User" extra
 */
public class Users implements Serializable {

	/**
	 * Explicit value, so the stream identity does not change with unrelated edits to the class.
	 * Change it when the fields change incompatibly, or stored instances will fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so null means not yet assigned; neither constructor sets it.
	 */
	private Integer id;
	private String mail;
	private String login;
	private String password;
	private String last_name;
	private String first_name;
	private float longitude;
	private float latitude;
	private String avatar;
	/**
	 * Timestamp is Serializable, so the whole object still serializes. The field has a setter but
	 * no getter.
	 */
	private Timestamp date;
	/**
	 * Push registration id. The account tests expect the backend copy to equal this value after
	 * login.
	 */
	private String gcm_regid;
	/**
	 * Defaults to 0 when the no-argument constructor is used.
	 */
	private long id_room;

	public Users() {
	}

	public Users(String mail, String login, String password, String last_name, String first_name,
			float longitude, float latitude, String avatar, String gcm_regid, long id_room) {
		this.mail = mail;
		this.login = login;
		this.password = password;
		this.last_name = last_name;
		this.first_name = first_name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.avatar = avatar;
		this.gcm_regid = gcm_regid;
		this.id_room = id_room;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public String getGcm_regid() {
		return gcm_regid;
	}

	public void setGcm_regid(String gcm_regid) {
		this.gcm_regid = gcm_regid;
	}

	public long getId_room() {
		return id_room;
	}

	public void setId_room(long id_room) {
		this.id_room = id_room;
	}
}

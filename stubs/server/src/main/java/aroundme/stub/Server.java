/*
 * Backend stand-in for the app (the real backend is not part of the project and can't be had):
 * a small HTTP server over PostgreSQL serving the endpoints that the app's request_* strings name.
 * JSON in and out; dates are milliseconds since 1970; a failed statement answers PostgreSQL's own
 * error text. Started by stubs/server/start.
 */
package aroundme.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Server {

	private static final String USER_COLUMNS = "id, mail, login, password, last_name, first_name,"
			+ " longitude, latitude, avatar, date, gcm_regid, id_room";
	private static final String CURRENT_AMS = "SELECT m.message, m.id_sender, m.date, u.login AS sender_login,"
			+ " m.longitude, m.latitude, m.scope FROM messages m JOIN users u ON u.id = m.id_sender"
			+ " WHERE m.type = 2 AND m.date + m.duration * interval '1 hour' > now() ORDER BY m.date, m.id";

	private static String dbUrl, dbUser, dbPassword;

	interface Handler {
		String handle(String arg, JSONObject body, Connection db) throws SQLException;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(System.getenv().getOrDefault("PORT", "8080"));
		dbUrl = System.getenv().getOrDefault("DB_URL", "jdbc:postgresql://127.0.0.1:5432/aroundme");
		dbUser = System.getenv().getOrDefault("DB_USER", "aroundme");
		dbPassword = System.getenv().getOrDefault("DB_PASSWORD", "aroundme");

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		route(server, "addUser", Server::addUser);
		route(server, "updateUser", Server::updateUser);
		route(server, "getUserByLogin", Server::getUserByLogin);
		route(server, "sendAM", Server::sendAM);
		route(server, "getAM", (arg, body, db) -> currentAMs(db, null).toString());
		route(server, "checkAM", (arg, body, db) -> currentAMs(db, body).toString());
		route(server, "addRoom", Server::addRoom);
		route(server, "getRooms", Server::getRooms);
		route(server, "sendMessage", Server::sendMessage);
		route(server, "getMessageByIdRoom", Server::getMessageByIdRoom);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("Backend stand-in on port " + port);
	}

	/** /name for a POSTed JSON body, /name/arg for a GET with one path argument. */
	private static void route(HttpServer server, String name, Handler handler) {
		server.createContext("/" + name, exchange -> {
			String answer;
			int status = 200;
			try (Connection db = DriverManager.getConnection(dbUrl, dbUser, dbPassword)) {
				String path = exchange.getRequestURI().getRawPath();
				String arg = path.length() > name.length() + 2
						? URLDecoder.decode(path.substring(name.length() + 2), StandardCharsets.UTF_8) : null;
				String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				answer = handler.handle(arg, text.isBlank() ? null : new JSONObject(text), db);
			} catch (SQLException e) {
				status = 500;
				answer = e.getMessage();
			} catch (RuntimeException e) {
				status = 400;
				answer = "ERROR: " + e.getMessage();
			}
			send(exchange, status, answer);
		});
	}

	private static void send(HttpExchange exchange, int status, String answer) throws IOException {
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String addUser(String arg, JSONObject u, Connection db) throws SQLException {
		PreparedStatement st = db.prepareStatement("INSERT INTO users (mail, login, password, last_name,"
				+ " first_name, longitude, latitude, avatar, gcm_regid, id_room)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING id");
		bindUser(st, u);
		return rows(st.executeQuery()).getJSONObject(0).toString();
	}

	private static String updateUser(String arg, JSONObject u, Connection db) throws SQLException {
		PreparedStatement st = db.prepareStatement("UPDATE users SET mail = ?, login = ?, password = ?,"
				+ " last_name = ?, first_name = ?, longitude = ?, latitude = ?, avatar = ?, gcm_regid = ?,"
				+ " id_room = ? WHERE id = ?");
		bindUser(st, u);
		st.setInt(11, u.getInt("id"));
		return new JSONObject().put("updated", st.executeUpdate()).toString();
	}

	private static void bindUser(PreparedStatement st, JSONObject u) throws SQLException {
		st.setString(1, u.optString("mail", null));
		st.setString(2, u.optString("login", null));
		st.setString(3, u.optString("password", null));
		st.setString(4, u.optString("last_name", null));
		st.setString(5, u.optString("first_name", null));
		st.setObject(6, optFloat(u, "longitude"), Types.REAL);
		st.setObject(7, optFloat(u, "latitude"), Types.REAL);
		st.setString(8, u.optString("avatar", null));
		st.setString(9, u.optString("gcm_regid", null));
		st.setObject(10, u.has("id_room") ? u.getLong("id_room") : null, Types.INTEGER);
	}

	/** The user whose login or mail is given; "null" when there is none. */
	private static String getUserByLogin(String login, JSONObject body, Connection db) throws SQLException {
		PreparedStatement st = db.prepareStatement("SELECT " + USER_COLUMNS
				+ " FROM users WHERE login = ? OR mail = ? ORDER BY login = ? DESC LIMIT 1");
		st.setString(1, login);
		st.setString(2, login);
		st.setString(3, login);
		JSONArray found = rows(st.executeQuery());
		return found.isEmpty() ? "null" : found.getJSONObject(0).toString();
	}

	private static String sendAM(String arg, JSONObject m, Connection db) throws SQLException {
		PreparedStatement st = db.prepareStatement("INSERT INTO messages (message, scope, duration,"
				+ " longitude, latitude, id_sender, type) VALUES (?, ?, ?, ?, ?, ?, ?) RETURNING id");
		st.setString(1, m.getString("message"));
		st.setFloat(2, m.getFloat("scope"));
		st.setInt(3, m.getInt("duration"));
		st.setObject(4, optFloat(m, "longitude"), Types.REAL);
		st.setObject(5, optFloat(m, "latitude"), Types.REAL);
		st.setInt(6, m.getInt("id_sender"));
		st.setInt(7, m.optInt("type", 2));
		return rows(st.executeQuery()).getJSONObject(0).toString();
	}

	/** The AMs not yet expired; with a user, only those whose reach (km) covers the user's position. */
	private static JSONArray currentAMs(Connection db, JSONObject user) throws SQLException {
		JSONArray all = rows(db.prepareStatement(CURRENT_AMS).executeQuery());
		JSONArray answer = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject am = all.getJSONObject(i);
			if (user == null || distanceMetres(user, am) <= am.getDouble("scope") * 1000) {
				am.remove("scope");
				answer.put(am);
			}
		}
		return answer;
	}

	private static String addRoom(String arg, JSONObject r, Connection db) throws SQLException {
		PreparedStatement st = db.prepareStatement("INSERT INTO rooms (name, id_user, area, longitude,"
				+ " latitude, max_users) VALUES (?, ?, ?, ?, ?, ?) RETURNING id");
		st.setString(1, r.getString("name"));
		st.setInt(2, r.getInt("id_user"));
		st.setFloat(3, r.getFloat("area"));
		st.setObject(4, optFloat(r, "longitude"), Types.REAL);
		st.setObject(5, optFloat(r, "latitude"), Types.REAL);
		st.setInt(6, r.optInt("max_users", 0));
		return rows(st.executeQuery()).getJSONObject(0).toString();
	}

	/** The rooms whose area (m) covers the user's position, with their count of users. */
	private static String getRooms(String arg, JSONObject user, Connection db) throws SQLException {
		JSONArray all = rows(db.prepareStatement("SELECT r.id, r.name, r.area, r.max_users, r.date,"
				+ " r.longitude, r.latitude, (SELECT count(*) FROM users u WHERE u.id_room = r.id) AS nb_users"
				+ " FROM rooms r ORDER BY r.date, r.id").executeQuery());
		JSONArray answer = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject room = all.getJSONObject(i);
			if (distanceMetres(user, room) <= room.getDouble("area"))
				answer.put(room);
		}
		return answer.toString();
	}

	private static String sendMessage(String arg, JSONObject m, Connection db) throws SQLException {
		PreparedStatement st = db.prepareStatement("INSERT INTO messages (message, longitude, latitude,"
				+ " id_sender, type, id_room) VALUES (?, ?, ?, ?, ?, ?) RETURNING id");
		st.setString(1, m.getString("message"));
		st.setObject(2, optFloat(m, "longitude"), Types.REAL);
		st.setObject(3, optFloat(m, "latitude"), Types.REAL);
		st.setInt(4, m.getInt("id_sender"));
		st.setInt(5, m.optInt("type", 1));
		st.setInt(6, m.getInt("id_room"));
		return rows(st.executeQuery()).getJSONObject(0).toString();
	}

	/** The room's messages, newest first. */
	private static String getMessageByIdRoom(String idRoom, JSONObject body, Connection db) throws SQLException {
		PreparedStatement st = db.prepareStatement("SELECT m.message, m.id_sender, m.date,"
				+ " u.login AS sender_login FROM messages m JOIN users u ON u.id = m.id_sender"
				+ " WHERE m.id_room = ? ORDER BY m.date DESC, m.id DESC");
		st.setInt(1, Integer.parseInt(idRoom));
		return rows(st.executeQuery()).toString();
	}

	private static Float optFloat(JSONObject o, String key) {
		return o.has(key) && !o.isNull(key) ? o.getFloat(key) : null;
	}

	/** Great-circle distance between a user's position and a row's latitude/longitude. */
	private static double distanceMetres(JSONObject user, JSONObject place) {
		// A missing position gives NaN: such a place is in no one's reach.
		double lat1 = Math.toRadians(user.optDouble("latitude")), lat2 = Math.toRadians(place.optDouble("latitude"));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(place.optDouble("longitude") - user.optDouble("longitude"));
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Each row as a JSON object: every column present (JSON null where empty), dates in ms. */
	private static JSONArray rows(ResultSet rs) throws SQLException {
		JSONArray array = new JSONArray();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			JSONObject row = new JSONObject();
			for (int c = 1; c <= meta.getColumnCount(); c++) {
				Object value = rs.getObject(c);
				if (value instanceof Timestamp)
					value = ((Timestamp) value).getTime();
				row.put(meta.getColumnLabel(c), value == null ? JSONObject.NULL : value);
			}
			array.put(row);
		}
		return array;
	}
}

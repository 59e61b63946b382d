/*
 * Keeps a local SQLite copy of a user's account in one table with columns id, id_user, gcm_regid,
 * login, password, mail and id_room. The one-argument constructor opens a writable database and
 * keeps it in bd, which the data methods then use until fermeture closes it. ajouter, miseAJour
 * and supprimer write Users into rows, and the getters read rows back through curseurToUser, which
 * maps columns by position.
 */
package aroundme.team.lille1.bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import aroundme.team.lille1.entity.Users;

import java.util.ArrayList;

public class BDD extends SQLiteOpenHelper {
	
	private static final String TABLE_USERS = "user";
	
	private static final String USERS_ID = "id";
	private static final String USERS_ID_USER = "id_user";
	private static final String USERS_LOGIN = "login";
	private static final String USERS_PASSWORD = "password";
	private static final String USERS_MAIL = "mail";
	private static final String USERS_ID_ROOM = "id_room";
	private static final String USERS_REGID = "gcm_regid";
	
	private SQLiteDatabase bd;
	
	private static final int VERSION_BDD = 1;
	private static final String NOM_BDD = "user.bd";
	
	/**
	 * The column order here fixes the indexes curseurToUser reads: 0 id, 1 id_user, 2 gcm_regid, 3
	 * login, 4 password, 5 mail, 6 id_room.
	 */
	private static final String CREATE_BDD = "CREATE TABLE " + TABLE_USERS + " ("
			    + USERS_ID + " INTEGER PRIMARY KEY,"
				+ USERS_ID_USER + " INTEGER,"
			    + USERS_REGID + " TEXT NOT NULL,"
				+ USERS_LOGIN + " TEXT NOT NULL,"
			    + USERS_PASSWORD + " TEXT NOT NULL,"
			    + USERS_MAIL + " TEXT NOT NULL,"
			    + USERS_ID_ROOM + " INTEGER"
			    + ");";
    
	public BDD(Context ctx) {
        super(ctx, NOM_BDD, null, VERSION_BDD);
        // Opening the database here runs onCreate on first use, so the table exists before any
        // query.
        bd = this.getWritableDatabase();
    }
    public BDD(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Unlike the constructor above, this one leaves bd unset.
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_BDD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with its rows and rebuilds it empty.
        db.execSQL("DROP TABLE " + TABLE_USERS + ";");
        onCreate(db);
    }
    
    public void fermeture()
    {
    	bd.close();
    }
    
    public long ajouter(Users users)
    {
    	ContentValues valeurs = new ContentValues();
    	
    	// Every row gets primary key 1, so the table holds at most one row; inserting while one
    	// exists conflicts and insert returns -1.
    	valeurs.put(USERS_ID, 1);
    	valeurs.put(USERS_REGID, users.getGcm_regid());
        valeurs.put(USERS_LOGIN, users.getLogin());
        valeurs.put(USERS_PASSWORD, users.getPassword());
        valeurs.put(USERS_MAIL, users.getMail());
        valeurs.put(USERS_ID_USER, users.getId());
        valeurs.put(USERS_ID_ROOM, users.getId_room());
    	
        return bd.insert(TABLE_USERS, null, valeurs);
    }
    
    public int miseAJour(Users users)
    {
    	ContentValues valeurs = new ContentValues();
    	
    	valeurs.put(USERS_LOGIN, users.getLogin());
    	valeurs.put(USERS_REGID, users.getGcm_regid());
    	valeurs.put(USERS_MAIL, users.getMail());
    	valeurs.put(USERS_PASSWORD, users.getPassword());
    	valeurs.put(USERS_ID_USER, users.getId());
    	valeurs.put(USERS_ID_ROOM, users.getId_room());
    	
    	// Matches on id_user, not on the local key, and returns the number of rows changed, 0 if
    	// none match.
    	return bd.update(TABLE_USERS, valeurs, USERS_ID_USER + " = " + users.getId(), null);
    }
    
    public int supprimer(int id)
    {
    	// Deletes by the local key id, whereas miseAJour and getUserByIdUser match on id_user.
    	return bd.delete(TABLE_USERS, USERS_ID + " = " + id, null);
    }
    
    public Users getUser(int id)
    {
    	Users users = null;
    	
    	// Looks up by the local key; returns null when no row matches.
    	Cursor curseur = bd.query(TABLE_USERS, null, USERS_ID + " = " + id, null, null, null, null);
        if (curseur.getCount() != 0)
        {
            curseur.moveToFirst();
            users = curseurToUser(curseur);
        }
        curseur.close();

        return users;
    }
    
    public ArrayList<Users> getUsers()
    {
    	ArrayList<Users> liste = new ArrayList<Users>();
    	
    	// Rows come back sorted by login; an empty table gives an empty list, not null.
    	Cursor curseur = bd.query(TABLE_USERS, null, null, null, null, null, USERS_LOGIN);
        if (curseur.getCount() != 0)
        {
            curseur.moveToFirst();

            // Conversion des donnees du curseur
            do {
            	Users users = curseurToUser(curseur);
                liste.add(users);
            } while (curseur.moveToNext());
        }
        curseur.close();

        return liste;
    }
    
    private Users curseurToUser(Cursor curseur)
    {
    	Users user = new Users();
    	// Index 1 is id_user, so the returned user's id is that column, not the local key 1;
    	// avatar, names and coordinates are not stored in this table.
    	user.setId(curseur.getInt(1));
    	
    	user.setGcm_regid(curseur.getString(2));
        
    	user.setLogin(curseur.getString(3));
        user.setPassword(curseur.getString(4));
        user.setMail(curseur.getString(5));
        user.setId_room(curseur.getLong(6));
        
        return user;
    }
    
    public Users getUserByIdUser(int id_user)
    {
    	Users users = null;
    	
    	Cursor curseur = bd.query(TABLE_USERS, null, USERS_ID_USER + " = " + id_user, null, null, null, null);
        if (curseur.getCount() != 0)
        {
            curseur.moveToFirst();
            users = curseurToUser(curseur);
        }
        curseur.close();

        return users;
    }
}

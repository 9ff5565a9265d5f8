/*
 * Keeps the user's own SQLite file under dataPath. openDataBase opens or creates checklist.db and
 * makes sure the four tables exist; the insert, update and query methods then run against that
 * handle, and close releases it. Every method other than the constructor needs openDataBase first,
 * since db is set only there. Queries go through DataBaseHelperNEW.rows, so results arrive as rows
 * of text, with SQL NULL as null.
 */
package com.zenletor.conference2019;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/*
 * The user's own database, in dataPath: conferences, agenda, scanned contacts and chat history
 */
public class DataBaseHelperChecklist {

	/**
	 * Each statement has IF NOT EXISTS, so running them on every open is harmless on an existing
	 * file. A column added here reaches only tables created from then on, not tables that already
	 * exist.
	 */
	private static final String[] TABLES = {
		"CREATE TABLE IF NOT EXISTS conference (eventID INTEGER, userID INTEGER)",
		"CREATE TABLE IF NOT EXISTS agenda (sessionID INTEGER, endTime TEXT, startTime TEXT, date TEXT, type TEXT, title TEXT, dateTime TEXT, source TEXT, notes TEXT, bookable INTEGER)",
		"CREATE TABLE IF NOT EXISTS contacts (firstName TEXT, lastName TEXT, company TEXT, position TEXT, department TEXT, email TEXT, phone TEXT, mobile TEXT, web TEXT, twitter TEXT, facebook TEXT, linkedin TEXT, notes TEXT, cmsID INTEGER DEFAULT 0, visitorToStand INTEGER DEFAULT 0, followUp INTEGER DEFAULT 0, id INTEGER UNIQUE, eventID INTEGER)",
		"CREATE TABLE IF NOT EXISTS chat (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, body TEXT, jid TEXT, sender TEXT, isRead INTEGER)"
	};
	private final String dataPath;
	private SQLiteDatabase db;

	/**
	 * Only the directory is kept, not the context. File names are appended to it directly, so
	 * dataPath must end with a separator.
	 */
	public DataBaseHelperChecklist(Context context, String dataPath) {
		this.dataPath = dataPath;
	}

	public void openDataBase() {
		db = SQLiteDatabase.openOrCreateDatabase(dataPath + "checklist.db", null);
		for (String table : TABLES)
			db.execSQL(table);
	}

	public void close() {
		db.close();
	}

	/*
	 * The first conference stored for the user, 0 when there is none
	 */
	public Integer getConference(Integer userID) {
		String[][] rows = DataBaseHelperNEW.rows(db, "SELECT eventID FROM conference WHERE userID=?", String.valueOf(userID));
		// The query has no ORDER BY, so when one user has several conferences stored, which one is
		// first is up to SQLite.
		return rows.length > 0 ? Integer.valueOf(rows[0][0]) : 0;
	}

	public void insertConference(int eventID, int userID) {
		db.execSQL("INSERT INTO conference VALUES (?, ?)", new Object[] {eventID, userID});
	}

	public void insertAgenda(int sessionID, String endTime, String startTime, String date, String type, String title, String dateTime, String source, String notes, int bookable) {
		db.execSQL("INSERT INTO agenda VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {sessionID, endTime, startTime, date, type, title, dateTime, source, notes, bookable});
	}

	/*
	 * [0] first name, [1] last name, [2] company, [3] position, [4] department, [5] email, [6] phone,
	 * [7] mobile, [8] web, [9] twitter, [10] facebook, [11] linkedin, [12] notes, [13] CMS id,
	 * [14] visitor to stand, [15] follow up; every field "" for an id that is not stored
	 */
	public String[] getContacts(int id) {
		String[][] rows = DataBaseHelperNEW.rows(db, "SELECT * FROM contacts WHERE id=?", String.valueOf(id));
		if (rows.length > 0)
			return rows[0];
		// A stored row from SELECT * has 18 entries in creation order, with id and eventID at [16]
		// and [17]. The array for a missing id has only 16 entries, so callers that may get it
		// must not index past [15].
		String[] none = new String[16];
		Arrays.fill(none, "");
		return none;
	}

	/*
	 * Each stored contact as id, first name, last name
	 */
	public String[][] getAllContacts() {
		// Sorting by last name, then first name, fixes the listing order.
		// BusinessCardListingStatic relies on this order to map a tapped position back to the id
		// at [0].
		return DataBaseHelperNEW.rows(db, "SELECT id, firstName, lastName FROM contacts ORDER BY lastName, firstName");
	}

	public void insertContact(int id, String firstName, String lastName, String company, String position, String department, String email, String phone, String mobile, String web, String twitter, String facebook, String linkedin, String notes, int eventID) {
		// cmsID, visitorToStand and followUp are left out, so their defaults of 0 apply. Because
		// id is UNIQUE, inserting an id that is already stored makes execSQL throw SQLException.
		db.execSQL("INSERT INTO contacts (firstName, lastName, company, position, department, email, phone, mobile, web, twitter, facebook, linkedin, notes, id, eventID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {firstName, lastName, company, position, department, email, phone, mobile, web, twitter, facebook, linkedin, notes, id, eventID});
	}

	/*
	 * [0] the id of the contact inserted last
	 */
	public String[] getContactID() {
		// The highest rowid marks the most recent insert. On an empty table the query gives no
		// rows, and indexing [0] throws ArrayIndexOutOfBoundsException.
		return DataBaseHelperNEW.rows(db, "SELECT id FROM contacts ORDER BY rowid DESC LIMIT 1")[0];
	}

	public void updateBusinessCard(int cmsID, int id) {
		// The match is by the local id, so an id with no row changes nothing and raises no error.
		db.execSQL("UPDATE contacts SET cmsID=? WHERE id=?", new Object[] {cmsID, id});
	}

	public void updateBusinessCardNotes(int id, String notes, int visitorToStand, int followUp) {
		db.execSQL("UPDATE contacts SET notes=?, visitorToStand=?, followUp=? WHERE id=?", new Object[] {notes, visitorToStand, followUp, id});
	}

	/*
	 * Stores a chat message with the contact's JID; sender is "You" for a sent one, which counts as read
	 */
	public void insertMessage(String jid, String body, String sender) {
		// The timestamp uses UK month names and the device's time zone: day, three-letter month,
		// year and 24-hour time. It is stored as text, so getHistory orders by id rather than by
		// this value.
		String date = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK).format(new Date());
		// A null sender makes equals throw. Any sender other than "You" stores the message as
		// unread.
		db.execSQL("INSERT INTO chat (date, body, jid, sender, isRead) VALUES (?, ?, ?, ?, ?)", new Object[] {date, body, jid, sender, sender.equals("You") ? 1 : 0});
	}

	/*
	 * [0] id, [1] date as "dd MMM yyyy HH:mm", [2] body, [3] JID, [4] sender, [5] read; oldest first
	 */
	public String[][] getHistory(String jid) {
		return DataBaseHelperNEW.rows(db, "SELECT * FROM chat WHERE jid=? ORDER BY id", jid);
	}

	/*
	 * Marks the messages with the contact whose JID is name-<contactID>@domain as read
	 */
	public void updateRead(int contactID) {
		// For contactID 12 the pattern is %-12@%, which matches name-12@host but not
		// name-112@host, because the hyphen must come right before the id.
		db.execSQL("UPDATE chat SET isRead=1 WHERE jid LIKE ?", new Object[] {"%-" + contactID + "@%"});
	}
}

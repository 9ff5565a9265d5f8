/*
 * Opens the event's SQLite file, event.db under dataPath. When that file did not exist before
 * opening, it fills it by running the statements of the bundled event.sql asset in one
 * transaction. The getters then query the open handle, and the static rows helper turns any query
 * into a string matrix that DataBaseHelperChecklist shares. openDataBase must come before any
 * getter, and close after the last one.
 */
package com.zenletor.conference2019;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/*
 * The event's database, in dataPath. When the file is missing it is built from assets/event.sql.
 */
public class DataBaseHelperNEW {

	private static final String DB_NAME = "event.db";
	private final Context context;
	private final String dataPath;
	private SQLiteDatabase db;

	public DataBaseHelperNEW(Context context, String dataPath) {
		this.context = context;
		this.dataPath = dataPath;
	}

	public void openDataBase() {
		File file = new File(dataPath + DB_NAME);
		// Existence is checked before openOrCreateDatabase, because that call creates the file and
		// a later check would always find it.
		boolean missing = !file.exists();
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		if (missing) {
			db.beginTransaction();
			try {
				// The script is split on a semicolon followed by a newline, so each statement must
				// end that way and none may contain that sequence inside a literal. Blank pieces,
				// such as the text after the last statement, are skipped.
				for (String statement : readScript().split(";\n")) {
					if (statement.trim().length() > 0)
						db.execSQL(statement);
				}
				// Without this mark, endTransaction rolls every statement back. If a statement
				// throws, the file still exists but holds no schema, and the missing check will
				// not rebuild it on the next open.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	private String readScript() {
		try (InputStream in = context.getAssets().open("event.sql")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token. An empty asset makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new IllegalStateException("event.sql is missing from the assets", e);
		}
	}

	public void close() {
		db.close();
	}

	/*
	 * Every row of a query, each column as a string
	 */
	static String[][] rows(SQLiteDatabase db, String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		// getCount gives the row count up front, so the matrix is sized once. A query with no rows
		// yields a zero-length array, so callers that index [0] need at least one row.
		String[][] rows = new String[c.getCount()][c.getColumnCount()];
		for (int i = 0; c.moveToNext(); i++) {
			// getString gives null for SQL NULL and the text form of numbers; for example, an
			// INTEGER 2 becomes "2".
			for (int j = 0; j < rows[i].length; j++)
				rows[i][j] = c.getString(j);
		}
		c.close();
		return rows;
	}

	public String[] getWelcomeInfo(int eventID) {
		// Indexes [0] directly, so an eventID with no welcome row throws
		// ArrayIndexOutOfBoundsException instead of returning an empty result.
		return rows(db, "SELECT * FROM welcome WHERE eventID=?", String.valueOf(eventID))[0];
	}

	/*
	 * [0] first name, [1] last name, [2] email, [3] job title, [4] chat JID, [5] login, [6] phone,
	 * [7] delegateID, [8] twitter, [9] facebook, [10] user type, [11] mobile, [12] web, [13] linkedin,
	 * [14] company, [15] bookAdd (0 or 1), [16] the text of the user's QR code; all null for an unknown user
	 */
	public String[] getUserLoginInfo(int userID) {
		// username is selected twice, once as the login at [5] and again as the QR text at [16],
		// so both always hold the same value.
		String[][] rows = rows(db, "SELECT firstName, lastName, email, jobTitle, chatJID, username, phone, delegateID, twitter, facebook, userType, mobile, web, linkedin, company, bookAdd, username FROM users WHERE userID=?", String.valueOf(userID));
		// An unknown user gets a new array of 17 nulls, the same width as a found row.
		return rows.length > 0 ? rows[0] : new String[17];
	}

	public String[] getPersonalAgenda(int userID) {
		String[][] rows = rows(db, "SELECT sessionID FROM agenda WHERE userID=?", String.valueOf(userID));
		String[] sessions = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			sessions[i] = rows[i][0];
		return sessions;
	}

	public String[][] getAllocatedEvents(int userID) {
		return rows(db, "SELECT eventID FROM allocated WHERE userID=?", String.valueOf(userID));
	}

	public String[][] getPageText(int sessionID) {
		return rows(db, "SELECT * FROM pages WHERE pageID=?", String.valueOf(sessionID));
	}

	/*
	 * The person whose badge carries the scanned text, their username, in the users table's column order
	 */
	public String[][] getUserByUsername(String scanned) {
		return rows(db, "SELECT * FROM users WHERE username=?", scanned);
	}
}

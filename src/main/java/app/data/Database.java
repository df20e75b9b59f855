/*
 * Wraps an SQLiteOpenHelper that creates three tables (t_users, t_codes, t_measurements) and
 * offers insert and query helpers that map rows to User, Code and Measurement. Callers must call
 * openReadableDatabase or openWritableDatabase first, because every method goes through the db
 * field, which is null until then. Closing is left to the caller through helper. Codes and
 * measurements share one code string: getCode matches it against co_code and getMeasurement
 * against me_code.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Database
 * create DB
 * create DB tables
 */
public class Database {

	public DbHelper helper;
	public SQLiteDatabase db;

	public Database(Context context) {
		helper = new DbHelper(context);
	}

	public void openReadableDatabase() {
		db = helper.getReadableDatabase();
	}

	public void openWritableDatabase() {
		db = helper.getWritableDatabase();
	}

	/**
	 * Database Helper
	 * create database if no exists
	 * create DB tables on database creating
	 */
    public class DbHelper extends SQLiteOpenHelper {

       static final String DATABASE_NAME = "db3Davatarbody.db";
       /**
        * onCreate runs only when the database file does not exist yet. A schema change for an
        * installed database therefore needs a higher version and an onUpgrade body.
        */
       static final int DATABASE_VERSION = 1;

		public DbHelper(Context context) {
		   super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		//Called when the database is created for the first time
		public void onCreate(SQLiteDatabase db) {
			// SQL statement to create TABLE t_users
			String CREATE_USERS_TABLE = "" +
			"CREATE TABLE t_users (" +
				"us_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"us_nickname TEXT, " +
				"us_birthday TEXT, " +
				"us_gender INTEGER, " +
				"us_height REAL, " +
				"us_first_code TEXT, " +
				"us_created TEXT, " +
				"us_status INTEGER" +
			")";
			db.execSQL(CREATE_USERS_TABLE);
			// SQL statement to create TABLE t_codes
			String CREATE_CODES_TABLE = "" +
			"CREATE TABLE t_codes (" +
				"co_code TEXT PRIMARY KEY, " +
				"co_user_id INTEGER NOT NULL, " +
				"co_alias TEXT, " +
				"co_description TEXT, " +
				"co_date TEXT, " +
				"co_status INTEGER, " +
				"co_age INTEGER, " +
				"co_height REAL, " +
				"co_weight REAL" +
			")";
			// co_code is the text primary key, so a second insert with the same code fails, and
			// getCode finds at most one row.
			db.execSQL(CREATE_CODES_TABLE);
			// SQL statement to create TABLE t_measurements
			String CREATE_MEASURES_TABLE = "" +
			"CREATE TABLE t_measurements (" +
				"me_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"me_code TEXT NOT NULL, " +
				"me_mm_code TEXT NOT NULL, " +
				"me_mm_value REAL, " +
				"me_mm_text TEXT" +
			")";
			db.execSQL(CREATE_MEASURES_TABLE);
		}

		@Override
		//Called when the database version changes
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * The default SQLiteOpenHelper.onDowngrade throws. This empty override lets a database
		 * with a higher version be opened without changing its data.
		 */
		@Override
		//Called when the database needs to be downgraded
		public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {}
	}

	/**
	 * Database INSERT
	 * Insert a new code
	 */
	public void insertCode(String code, int userId, String alias, String description, String date, int status, int userAge, float userHeight, float userWeight) {
		// data to store: column names (key) and their values (value)
		ContentValues values = new ContentValues();
		values.put("co_code", code);
		values.put("co_user_id", userId);
		values.put("co_alias", alias);
		values.put("co_description", description);
		// A null date leaves co_date NULL. getCodes orders by datetime(co_date) DESC, so such rows
		// come last, because SQLite sorts NULL lowest.
		if (date != null)
			values.put("co_date", date);
		values.put("co_status", status);
		values.put("co_age", userAge);
		values.put("co_height", userHeight);
		values.put("co_weight", userWeight);
		// insert the new row
		db.insert("t_codes", null, values);
	}

	public Code getCode(String codeText) {
		Code code = null;
		String[] columns = new String[] {
			"co_code",
			"co_user_id",
			"co_alias",
			"co_description",
			"co_date",
			"co_status",
			"co_age",
			"co_height",
			"co_weight"
		};
		String where = "co_code = ?";
		String[] whereArgs = new String[] { String.valueOf(codeText) };
		Cursor cursor = db.query("t_codes", columns, where, whereArgs, null, null, null);
		// Returns null when no row matches.
		if (cursor.moveToFirst()) {
			code = readCode(cursor);
		}
		cursor.close();
		return code;
	}

	public List<Code> getCodes(int userId, int status) {
		List<Code> codes = new ArrayList<>();
		String[] columns = new String[] {
			"co_code",
			"co_user_id",
			"co_alias",
			"co_description",
			"co_date",
			"co_status",
			"co_age",
			"co_height",
			"co_weight"
		};
		String where;
		Cursor cursor;
		// status picks the filter: 0 or -1 match exactly, -2 means -1 or -2, -3 means -1 or 0, and
		// any other value, such as 1, returns every code of the user. Each branch sorts by newest
		// co_date first.
		if (status == 0  ||  status == -1) {
			where = "co_user_id = " + userId + " AND co_status = " + status;
			cursor = db.query("t_codes", columns, where, null, null, null, "datetime(co_date) DESC", null);
		} else if (status == -2) {
			where = "co_user_id = " + userId + " AND (co_status = -1 OR co_status = -2)";
			cursor = db.query("t_codes", columns, where, null, null, null, "datetime(co_date) DESC", null);
		} else if (status == -3) {
			where = "co_user_id = " + userId + " AND (co_status = -1 OR co_status = 0)";
			cursor = db.query("t_codes", columns, where, null, null, null, "datetime(co_date) DESC", null);
		} else {
			where = "co_user_id = " + userId;
			cursor = db.query("t_codes", columns, where, null, null, null, "datetime(co_date) DESC", null);
		}
		// On an empty result the cursor is already after the last row, so the loop adds nothing
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			codes.add(readCode(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return codes;
	}

	/**
	 * Columns are looked up by name, so the cursor must contain all nine co_ columns, as getCode
	 * and getCodes request.
	 */
	public final Code readCode(Cursor cursor) {
		Code code = new Code(
				cursor.getString(cursor.getColumnIndex("co_code")),
				cursor.getInt(cursor.getColumnIndex("co_user_id")),
				cursor.getString(cursor.getColumnIndex("co_alias")),
				cursor.getString(cursor.getColumnIndex("co_description")),
				cursor.getString(cursor.getColumnIndex("co_date")),
				cursor.getInt(cursor.getColumnIndex("co_status")),
				cursor.getInt(cursor.getColumnIndex("co_age")),
				cursor.getFloat(cursor.getColumnIndex("co_height")),
				cursor.getFloat(cursor.getColumnIndex("co_weight"))
		);
		return code;
	}

	public List<Measurement> getMeasurement(String codeText) {
		List<Measurement> measurements = new ArrayList<>();
		String[] columns = new String[] {
			"me_id",
			"me_code",
			"me_mm_code",
			"me_mm_value",
			"me_mm_text"
		};
		String where = "me_code = ?";
		String[] whereArgs = new String[] { String.valueOf(codeText) };
		// No ORDER BY is given, so the row order is unspecified.
		Cursor cursor = db.query("t_measurements", columns, where, whereArgs, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			measurements.add(new Measurement(
				cursor.getInt(cursor.getColumnIndex("me_id")),
				cursor.getString(cursor.getColumnIndex("me_code")),
				cursor.getString(cursor.getColumnIndex("me_mm_code")),
				cursor.getFloat(cursor.getColumnIndex("me_mm_value")),
				cursor.getString(cursor.getColumnIndex("me_mm_text"))
			));
			cursor.moveToNext();
		}
		cursor.close();
		return measurements;
	}

	public List<User> getUsers(int userId) {
		List<User> users = new ArrayList<>();
		String where;
		// A negative userId, such as -1, drops the filter and returns every user. Zero or more
		// selects that us_id, giving at most one entry.
		if (userId >= 0) {
			where = "us_id = " + userId;
		} else {
			where = null;
		}
		String[] columns = new String[] {
			"us_id",
			"us_nickname",
			"us_birthday",
			"us_gender",
			"us_height",
			"us_first_code",
			"us_created",
			"us_status"
		};
		Cursor cursor = db.query("t_users", columns, where, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			users.add(new User(
				cursor.getInt(cursor.getColumnIndex("us_id")),
				cursor.getString(cursor.getColumnIndex("us_nickname")),
				cursor.getString(cursor.getColumnIndex("us_birthday")),
				cursor.getInt(cursor.getColumnIndex("us_gender")),
				cursor.getFloat(cursor.getColumnIndex("us_height")),
				cursor.getString(cursor.getColumnIndex("us_first_code")),
				cursor.getString(cursor.getColumnIndex("us_created")),
				cursor.getInt(cursor.getColumnIndex("us_status"))
			));
			cursor.moveToNext();
		}
		cursor.close();
	return users;
	}

}

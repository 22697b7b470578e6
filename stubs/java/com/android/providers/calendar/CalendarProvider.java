/* Stand-in for the device's calendar provider (authority com.android.calendar): it serves
 * CalendarContract's Calendars, Events and Reminders URIs (whole table, or one row by /<_id>)
 * from an in-memory SQLite database. An insert returns the row's URI with its _id; a column the
 * tables lack is added on first use. Deleting a calendar deletes its events, deleting an event its
 * reminders. It starts with no calendar: Phone.launch inserts one. */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class CalendarProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";
	private static final String[] TABLES = { "calendars", "events", "reminders" };
	private static final String[] TYPES = { "calendar", "event", "reminder" };
	private static final String[] SCHEMA = {
		"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, calendar_displayName TEXT,"
				+ " account_name TEXT, account_type TEXT, visible INTEGER NOT NULL DEFAULT 1)",
		"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
				+ " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER NOT NULL DEFAULT 0,"
				+ " eventTimezone TEXT, selfAttendeeStatus INTEGER, accessLevel INTEGER NOT NULL DEFAULT 0,"
				+ " availability INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
				+ " minutes INTEGER NOT NULL DEFAULT -1, method INTEGER NOT NULL DEFAULT 0)",
		"CREATE TRIGGER calendar_cleanup DELETE ON calendars BEGIN DELETE FROM events WHERE calendar_id = old._id; END",
		"CREATE TRIGGER event_cleanup DELETE ON events BEGIN DELETE FROM reminders WHERE event_id = old._id; END",
	};
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// even codes: a whole table, odd codes: one row of it
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(AUTHORITY, TABLES[i], 2 * i);
			MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
		}
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database lives in memory, so each provider instance starts empty with no calendar,
		// unlike a device's stored calendars.
		db = SQLiteDatabase.create(null);
		for (String sql : SCHEMA) db.execSQL(sql);
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		int m = match(uri);
		return (m % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TYPES[m / 2];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int m = match(uri);
		Cursor c = db.query(TABLES[m / 2], projection, where(uri, m, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		if (m % 2 == 1) throw new IllegalArgumentException("Cannot insert into a row: " + uri);
		String table = TABLES[m / 2];
		if (table.equals("events")) {
			requireRow("calendars", values.getAsLong("calendar_id"), "calendar_id");
			// Only calendar_id and dtstart are checked here. The platform provider also requires
			// eventTimezone, plus dtend or duration, for a new event.
			if (values.getAsLong("dtstart") == null) throw new IllegalArgumentException("New events need dtstart");
		} else if (table.equals("reminders")) {
			requireRow("events", values.getAsLong("event_id"), "event_id");
		}
		addMissingColumns(table, values);
		long id = db.insertOrThrow(table, null, values);
		Uri row = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = match(uri);
		addMissingColumns(TABLES[m / 2], values);
		int n = db.update(TABLES[m / 2], values, where(uri, m, selection), selectionArgs);
		if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		// Rows are removed outright, with triggers removing their dependents. For callers that are
		// not sync adapters, the platform provider instead marks events as deleted until a sync.
		int n = db.delete(TABLES[m / 2], where(uri, m, selection), selectionArgs);
		if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	private static int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m < 0) throw new IllegalArgumentException("Unknown URI " + uri);
		return m;
	}

	/** The selection, narrowed to the row's _id for a row URI. */
	private static String where(Uri uri, int m, String selection) {
		if (m % 2 == 0) return selection;
		String byId = "_id=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	private void requireRow(String table, Long id, String column) {
		if (id == null || DatabaseUtils.queryNumEntries(db, table, "_id=" + id, null) == 0) {
			throw new IllegalArgumentException(column + " " + id + " names no row of " + table);
		}
	}

	private void addMissingColumns(String table, ContentValues values) {
		Set<String> columns = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) columns.add(c.getString(c.getColumnIndex("name")));
		} finally {
			c.close();
		}
		for (String key : values.keySet()) {
			if (!columns.contains(key)) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key.replace("\"", "\"\"") + "\"");
			}
		}
	}
}

/*
 * Drives the booking page (mid 10) of the app started by MenuFacebookMapTest.launch through its
 * date and time pickers, then checks where the booking lands. pick fires each picker and returns
 * the chosen start in whole minutes. The tests then read the calendar provider's calendars, events
 * and reminders tables through rows. When there is no calendar, no provider or a failed insert,
 * assertEditor instead checks that exactly one calendar edit intent was started. The last test
 * turns on activity checking so that the edit intent finds no activity and a toast is shown.
 */
package com.pelvora.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.stubs.Phone;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
	/**
	 * Content URI of the calendar provider's calendars table; addCalendar inserts into it and the
	 * no-calendar tests empty it.
	 */
	static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");

	/**
	 * Adds a calendar row with only its name set and returns the inserted row's URI.
	 */
	static Uri addCalendar(main app, String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		return app.getContentResolver().insert(CALENDARS, cv);
	}

	/** Picks 14 March 2027, then 15:30, firing each picker twice; gives the start picked. */
	static long pick(main app) {
		// Mid 10 is the booking page in the config that launch writes.
		ModAppointments page = MenuFacebookMapTest.page(app, 10);
		page.v.findViewById(R.id.pickdate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 2 is zero-based, matching the c.set call below.
		date.updateDate(2027, 2, 14);
		date.onClick(date, Dialog.BUTTON_POSITIVE);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Firing the date dialog a second time must not open another time picker: the latest
		// dialog is still the same one.
		date.onClick(date, Dialog.BUTTON_POSITIVE);
		assertSame(time, ShadowDialog.getLatestDialog());
		time.updateTime(15, 30);
		time.onClick(time, Dialog.BUTTON_POSITIVE);
		// The repeated positive click checks that a double tap books once; the booking test then
		// finds a single event row.
		time.onClick(time, Dialog.BUTTON_POSITIVE);
		Phone.settle(0);
		Calendar c = Calendar.getInstance();
		c.set(2027, 2, 14, 15, 30, 0);
		// Calendar.getInstance keeps the current milliseconds, which c.set does not clear, so both
		// sides compare whole minutes since the epoch.
		return c.getTimeInMillis() / 60000;
	}

	static String rows(ContentResolver cr, String table, String columns) {
		// columns is a comma-separated list; no selection or sort order is given, so rows come in
		// the provider's order.
		Cursor c = cr.query(Uri.parse("content://com.android.calendar/" + table), columns.split(","), null, null, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Each row becomes its column values joined by | and ended by a newline, for
				// example 1|Phone; an empty table gives an empty string.
				s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
			}
		}
		c.close();
		return s.toString();
	}

	@Test
	public void bookingGoesIntoTheFirstCalendarWithAOneDayReminder() throws Exception {
		main app = MenuFacebookMapTest.launch();
		addCalendar(app, "Second");
		long minute = pick(app);

		ContentResolver cr = app.getContentResolver();
		// Calendar 1 already exists at launch, and the event below must go into it rather than
		// into the added Second calendar.
		assertEquals("1|Phone\n2|Second\n", rows(cr, "calendars", "_id,name"));
		assertEquals("1|1|Appointment at Pelvora|Please arrive 10 minutes early.|1 Sample Street|0|" + TimeZone.getDefault().getID() + "|1\n",
				rows(cr, "events", "_id,calendar_id,title,description,eventLocation,allDay,eventTimezone,hasAlarm"));
		Cursor c = cr.query(Uri.parse("content://com.android.calendar/events"), new String[] {"dtstart", "dtend"}, null, null, null);
		c.moveToFirst();
		assertEquals(minute, c.getLong(0) / 60000);
		// 3600000 ms is a one-hour appointment.
		assertEquals(3600000, c.getLong(1) - c.getLong(0));
		c.close();
		// 1440 minutes before the start is one day ahead, on event 1.
		assertEquals("1|1440|1\n", rows(cr, "reminders", "event_id,minutes,method"));
		assertEquals("The appointment has been added to your calendar",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A direct insert starts no editor activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noCalendarOpensTheCalendarEditor() throws Exception {
		main app = MenuFacebookMapTest.launch();
		app.getContentResolver().delete(CALENDARS, null, null);
		assertEditor(app, pick(app));
	}

	@Test
	public void failedInsertOpensTheCalendarEditor() throws Exception {
		main app = MenuFacebookMapTest.launch();
		MenuFacebookMapTest.page(app, 10);
		// Here the page is shown before the calendars are deleted; the empty events table then
		// shows no event row was left behind.
		app.getContentResolver().delete(CALENDARS, null, null);
		assertEditor(app, pick(app));
		assertEquals("", rows(app.getContentResolver(), "events", "_id"));
	}

	@Test
	public void noCalendarProviderOpensTheCalendarEditor() throws Exception {
		main app = MenuFacebookMapTest.launch();
		// Registering null leaves the calendar authority with no provider.
		ShadowContentResolver.registerProviderInternal("com.android.calendar", null);
		assertEditor(app, pick(app));
	}

	@Test
	public void noCalendarNorEditorSaysSo() throws Exception {
		main app = MenuFacebookMapTest.launch();
		app.getContentResolver().delete(CALENDARS, null, null);
		// With activity checking on, starting an activity that nothing resolves throws, so the
		// editor intent fails and the toast is expected instead.
		shadowOf(app.getApplication()).checkActivities(true);
		pick(app);
		assertEquals("No calendar application available", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks that exactly one activity was started: an edit of an event carrying the booking's
	 * title and description, starting at the given minute and lasting one hour.
	 */
	static void assertEditor(main app, long minute) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, i.getAction());
		assertEquals("vnd.android.cursor.item/event", i.getType());
		assertEquals("Appointment at Pelvora", i.getStringExtra("title"));
		assertEquals("Please arrive 10 minutes early.", i.getStringExtra("description"));
		assertEquals(minute, i.getLongExtra("beginTime", 0) / 60000);
		assertEquals(3600000, i.getLongExtra("endTime", 0) - i.getLongExtra("beginTime", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

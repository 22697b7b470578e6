/*
 * A fragment that adds an appointment, described by its JSON config, to the device calendar at a
 * date and time the user picks. onCreateView stores the current date and time, takes the first
 * calendar id through getCalendars, and wires the pick button to a date dialog. The date listener
 * then opens a time dialog, and the time listener calls addEvent. addEvent inserts the event and a
 * one-day reminder through the calendar provider and shows a success dialog. If no calendar was
 * found, or an insert step throws, createEvent instead opens a calendar editor with the fields
 * filled in. draw must run with config set first, or the title, notes and location stay null.
 */
package com.pelvora.android.module;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelvora.android.R;
import com.pelvora.android.main;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public final class ModAppointments extends ModClassF {

	private static final String KEY_CONTENT = "ModAppointments";
	private static final String TAG = "ModAppointments";
	/**
	 * 60 times 24 gives 1440 minutes, so the alert fires one day before the start.
	 */
	private static final int REMINDER_MINUTES = 60 * 24; // 1 day

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mhour;
	private int mminute;

	Calendar c;

	String key;
	String eventtitle;
	String location;
	String url;
	String notes;

	long eventStartInMillis;

	/**
	 * These flags let each listener act only once per pick; the pick button resets both.
	 */
	boolean timeFired = false;
	boolean dateFired = false;

	/**
	 * -1 means no calendar row has been found, and addEvent then takes the intent path.
	 */
	int calendar_id = -1;

	private  MyCalendar[] m_calendars;

	private Button mPickDate;
	private Button mPickTime;

	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;


	/**
	 * Constructor
	 */
	public ModAppointments(){}

	private String mContent = "???";

	public static ModAppointments newInstance(int position, int mid, String showitems) {
		ModAppointments f = new ModAppointments();

		Log.e(TAG, "Adding (instantiating instace of)");

		// These are inherited fields; mid is stored as a string.
		f.position = position;
		f.mid = mid+"";
		f.showitems = showitems;

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(KEY_CONTENT).append(" ");
		}
		// Drops the trailing space, leaving KEY_CONTENT twenty times separated by single spaces.
		// This is the value onSaveInstanceState writes.
		builder.deleteCharAt(builder.length() - 1);
		f.mContent = builder.toString();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the appointment layout and wires up the date picker button.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.modappointments, container, false);

		// c is kept in a field because the date and time listeners later change it in place.
		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mhour = c.get(Calendar.HOUR_OF_DAY);
		mminute = c.get(Calendar.MINUTE);

		Button m = (Button) v.findViewById(R.id.uba_ubamenu);
		if(((main)getActivity()).hasMenuBar()) { //Hide the menu button when the activity has its own menu bar
			m.setVisibility(View.GONE);
		}
		if (m != null) { 
			m.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						((main) getActivity()).toggleMenu();
					} catch (Exception e) {} }});}

		Button pickButton = (Button) v.findViewById(R.id.pickdate);
		/**
		 * Listener for the pick date button
		 */
		pickButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent calIntent = new Intent(Intent.ACTION_EDIT);
				calIntent.setType("vnd.android.cursor.item/event");
				// This only logs how many activities can edit an event; the result does not change
				// what follows.
				isIntentAvailable(getActivity(), calIntent);

				// Clearing both flags lets this new pick run each listener once.
				timeFired = false;
				dateFired = false;

				DatePickerDialog dpd = new DatePickerDialog(getActivity(),
						mDateSetListener, mYear, mMonth, mDay);
				dpd.show();
			}
		});

		getCalendars();


		return v;
	}
	/**
	 * Listener for the date picker
	 */
	private android.app.DatePickerDialog.OnDateSetListener mDateSetListener = 
			new android.app.DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {

			// A second onDateSet for the same pick stops here, so only one time dialog opens.
			if (dateFired) {
				Log.i("PEW PEW", "Double fire occured. Silently-ish returning");
				return;
			}
			dateFired = true;

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// Sets only the date; the hour and minute of c stay as they were until the time
			// listener runs.
			c.set(mYear, mMonth, mDay);

			TimePickerDialog tpd = new TimePickerDialog(getActivity(),
					mTimeSetListener, mhour, mminute, false);
			tpd.show();

		}

	};

	/**
	 * Listener for the clock
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			if (timeFired) {
				Log.i(TAG, "Double fire occured. Silently-ish returning");
				return;
			}
			timeFired = true;

			mhour = hourOfDay;
			mminute = minute;

			// Seconds and milliseconds are left as they were when c was created, so the start time
			// carries them.
			c.set(Calendar.HOUR_OF_DAY, mhour);
			c.set(Calendar.MINUTE, mminute);

			addEvent();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Returns true when at least one activity matches the intent with MATCH_DEFAULT_ONLY.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		Log.e(TAG, "intents available = " + list.size());
		return list.size() > 0;
	}

	/**
	 * Last resort: Opens the calendar with an event
	 */
	public void createEvent(){

		// Event start and end come from c, with a one-hour length.
		Log.i("ModAppointments",
				"about to create the event with an intent");

		eventStartInMillis = c.getTimeInMillis();
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		calIntent.setType("vnd.android.cursor.item/event");
		calIntent.putExtra(Events.ALL_DAY, false);
		calIntent.putExtra(Events.TITLE, eventtitle);
		calIntent.putExtra(Events.DESCRIPTION, notes);

		calIntent.putExtra("beginTime", eventStartInMillis);
		// The end is one hour after the start; for example, a 10:00 start ends at 11:00, since
		// HOUR_IN_MILLIS is 3,600,000.
		calIntent.putExtra("endTime", eventStartInMillis+DateUtils.HOUR_IN_MILLIS);
		try {
			startActivity(calIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "No calendar application available", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Use this function to bind configuration data to the Module.
	 */
	public void draw() {
		// Keys are read in order, and a missing key throws and stops the later reads. For example,
		// if location is absent, then location, url and notes keep their earlier values.
		if(config != null) {
			try {
				key= config.getString("key");
				eventtitle= config.getString("title");
				location= config.getString("location");
				url= config.getString("url");
				notes= config.getString("notes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}

	private void getCalendars() {
		calendar_id = -1;
		String[] l_projection = new String[] { "_id", "name" }; 
		Uri l_calendars;
		// FROYO and later use the com.android.calendar authority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			l_calendars = Uri.parse("content://com.android.calendar/calendars");
		} else {
			l_calendars = Uri.parse("content://calendar/calendars");
		}
		// managedQuery ties the cursor to the activity's lifecycle.
		Cursor l_managedCursor = getActivity().managedQuery(l_calendars,
				l_projection, null, null, null);
		if (l_managedCursor != null && l_managedCursor.moveToFirst()) {
			String l_calName;
			String l_calId;
			// The array has one slot per row, and the rows fill it in cursor order.
			m_calendars = new MyCalendar[l_managedCursor.getCount()];
			int l_cnt = 0;
			int l_nameCol = l_managedCursor.getColumnIndex(l_projection[1]);
			int l_idCol = l_managedCursor.getColumnIndex(l_projection[0]);
			do {
				l_calName = l_managedCursor.getString(l_nameCol);
				l_calId = l_managedCursor.getString(l_idCol);
				Log.e(TAG, "Calendar name = " + l_calName + ", id = " + l_calId);
				// Only the first row sets calendar_id; with rows whose ids are 3 and 5, the event
				// goes to calendar 3.
				if (calendar_id == -1) {
					calendar_id = Integer.parseInt(l_calId);
				}
				m_calendars[l_cnt] = new MyCalendar(l_calName, l_calId);
				++l_cnt;
			} while (l_managedCursor.moveToNext());
		}
	}

	/* Try to add event. If not it opens the calendar */
	@SuppressLint("NewApi")
	private void addEvent() {
		// Any exception before the reminder falls back to the intent path. This includes a null
		// insert result, which throws on getLastPathSegment.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO&&calendar_id!=-1) {
			try {
				// Read here because both listeners have finished updating c by now.
				eventStartInMillis = c.getTimeInMillis();

				// Use the device's default time zone
				TimeZone tz = TimeZone.getDefault();
				Log.d("Time zone getID", "="+tz.getID());

				ContentValues l_event = new ContentValues();
				l_event.put("calendar_id", calendar_id);
				l_event.put("title", eventtitle);
				l_event.put("description", notes);
				l_event.put("eventLocation", location);
				l_event.put("dtstart", eventStartInMillis);
				l_event.put("dtend", eventStartInMillis+DateUtils.HOUR_IN_MILLIS);
				l_event.put("allDay", 0);
				// The default zone's id is stored with a start and end that are UTC milliseconds.
				l_event.put("eventTimezone", tz.getID());
				l_event.put("selfAttendeeStatus",
						Attendees.ATTENDEE_STATUS_ACCEPTED);
				l_event.put("accessLevel", Events.ACCESS_DEFAULT);
				l_event.put("availability", Events.AVAILABILITY_BUSY);
				// Needed to set a reminder
				l_event.put("hasAlarm", 1);

				Uri l_eventUri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					l_eventUri = Uri
							.parse("content://com.android.calendar/events");
				} else {
					l_eventUri = Uri.parse("content://calendar/events");
				}
				Uri l_uri = getActivity().getContentResolver().insert(l_eventUri,
						l_event);

				// The last path segment of the returned URI is the new event's row id, which the
				// reminder row refers to.
				long eventId = new Long(l_uri.getLastPathSegment());
				Log.v(TAG, "eventId = " + eventId);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { 
					// The same ContentValues is cleared and reused for the reminder row.
					l_event.clear();
					l_event.put(Reminders.EVENT_ID, eventId);
					l_event.put(Reminders.METHOD, Reminders.METHOD_ALERT);
					l_event.put(Reminders.MINUTES, REMINDER_MINUTES);

					// Insert calendar reminder; the event is kept if this fails
					try {
						getActivity()
						.getContentResolver()
						.insert(CalendarContract.Reminders.CONTENT_URI, l_event);
					} catch (Exception e) {
						/* the event stands without its reminder */
					}
					
					Log.v(TAG, "Just set reminder ");
				}

				// Reached once the event insert returns without throwing.
				DialogFragment newFragment = new SuccessDialogFragment();
				// This dialog is shown only after the event insert has returned a usable URI.
				newFragment.show(getActivity().getSupportFragmentManager(), "success");

			} catch(Exception e) {
				createEvent();
			}
		} else { 
			createEvent();
		}
	}

	/**
	 * Holds one calendar row's name and id as strings; toString returns only the name.
	 */
	class MyCalendar {
		public String name;
		public String id;

		public MyCalendar(String name, String id) {
			this.name = name;
			this.id = id;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Static so the framework can recreate the dialog without the enclosing fragment.
	 */
	public static class SuccessDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("The appointment has been added to your calendar")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The OK button closes the dialog, and nothing else happens.
							SuccessDialogFragment.this.dismiss();
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

}

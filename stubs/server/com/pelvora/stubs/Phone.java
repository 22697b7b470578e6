// The start: Robolectric's part as the phone. It starts the backend stand-in, registers the calendar
// provider stand-in with one calendar, gives the phone a device id, launches the app's main activity (-Daid=N goes
// into the start URI as ?aid=N), lets the main looper and the background tasks run until the pages
// are built, and prints what the screen shows. Run: mvn -q test -Dtest=Phone [-Daid=N]   (tests use launch and settle too)
package com.pelvora.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.providers.calendar.CalendarProvider;
import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.android.module.Module;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void start() {
		main app = launch(System.getProperty("aid"));
		settle(4000);
		System.out.println(screen(app));
	}

	/** Starts main as the launcher would, with ?aid=N in its URI when aid is given. */
	public static main launch(String aid) {
		Backend.ensureRunning();
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// the new provider is empty: the phone's own calendar, which ModAppointments books into
		ContentValues calendar = new ContentValues();
		calendar.put("name", "Phone");
		resolver.insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
		// the phone's own device id, which main and ModConversation read
		if (Settings.System.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
			Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "phone-" + Long.toHexString(System.nanoTime()));
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (aid != null && aid.length() > 0) {
			intent.setData(Uri.parse("pelvora://app?aid=" + aid));
		}
		main app = Robolectric.buildActivity(main.class, intent).setup().get();
		settle(0);
		return app;
	}

	/** Runs the main looper, its tasks delayed up to ms, and the background threads until all is quiet. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + 15000;
		long left = ms;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || working();
			shadowOf(Looper.getMainLooper()).idle();
			if (left > 0) {
				long step = Math.min(left, 500);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
				left -= step;
				busy = true;
			}
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Moves main's pager to the page of mid, runs the phone for ms and gives that page's fragment. */
	public static Fragment show(main app, int mid, long ms) {
		app.gotoMid(mid);
		settle(ms);
		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
	}

	/** Whether an AsyncTask or a plain thread of the app is still running (a socket read counts). */
	static boolean working() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String n = t.getName();
			if ((n.startsWith("AsyncTask") || n.startsWith("Thread-")) && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** What the screen shows: the sliding menu's rows, the pager's pages and the shown page. */
	public static String screen(main app) {
		StringBuilder s = new StringBuilder("Sliding menu" + (app.getSlidingMenu().isMenuShowing() ? " (open):\n" : " (closed):\n"));
		ListView menu = (ListView) app.findViewById(R.id.slidingmenulist);
		for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
			Module m = (Module) menu.getAdapter().getItem(i);
			s.append("  ").append("    ".substring(0, Math.min(4, 2 * m.getMenuDepth()))).append(m.getLabel()).append('\n');
		}
		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		s.append("Pages:");
		for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
			s.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "]" : "");
		}
		if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
			s.append("\nShown page: ").append(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		}
		return s.toString();
	}
}

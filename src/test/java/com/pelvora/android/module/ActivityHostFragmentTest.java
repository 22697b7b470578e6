/*
 * Checks that ActivityHostFragment starts the activity class returned by getActivityClass under
 * the id "hosted", passes the fragment's mid as the "mid" extra, and puts that activity's decor
 * view inside its own view. Hosted shows the extra in a TextView with id 42 so the test can read
 * it back.
 */
package com.pelvora.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityHostFragmentTest {

	/**
	 * Reads "mid" as a string extra, so "module 9" appears only if the int mid reaches the intent
	 * as text.
	 */
	public static class Hosted extends Activity {
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			TextView t = new TextView(this);
			t.setId(42);
			t.setText("module " + getIntent().getStringExtra("mid"));
			setContentView(t);
		}
	}

	public static class HostFragment extends ActivityHostFragment {
		protected Class<? extends Activity> getActivityClass() { return Hosted.class; }
	}

	@Test
	public void showsHostedActivityWithMid() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Registers Hosted with the shadow package manager so that starting it can resolve the
		// activity.
		ActivityInfo info = new ActivityInfo();
		info.packageName = a.getPackageName();
		info.name = Hosted.class.getName();
		shadowOf(a.getPackageManager()).addOrUpdateActivity(info);
		// Robolectric's ActivityThread has no system context, which the SDK sandbox check (on by this flag) needs
		FeatureFlags old = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// Wraps the current flags with one flag switched off; the finally block puts the originals
		// back so that later tests see them unchanged.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(old);
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		try {
			host(a);
		} finally {
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", old);
		}
	}

	void host(FragmentActivity a) {
		HostFragment f = new HostFragment();
		f.mid = 9;
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Runs the commit at once so the fragment's view and its hosted activity exist for the
		// assertions.
		a.getSupportFragmentManager().executePendingTransactions();
		Activity hosted = f.getLocalActivityManager().getActivity("hosted");
		// the support library wraps the fragment's view in a frame
		assertSame(hosted.getWindow().getDecorView(), ((ViewGroup) f.getView()).getChildAt(0));
		assertEquals("module 9", ((TextView) hosted.findViewById(42)).getText().toString());
	}
}

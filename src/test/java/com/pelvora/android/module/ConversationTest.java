/*
 * Exercises the conversation page (mid 12) against its backend: listing messages and their
 * comments, registering, posting a message with a picture, commenting, and going back to the menu.
 * Each test instance gets a unique user name in me, and open sets the device id from it before
 * launching, so every test registers as a new device and user. The helpers read list rows as
 * pipe-joined strings: row formats a group or child view, find searches group rows by message, and
 * register fills in and submits the login dialog. Server answers arrive asynchronously, so each
 * wait polls in 100 ms settle steps, at most 100 times.
 */
package com.pelvora.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.android.utility.Base64;
import com.pelvora.android.utility.FetchURL;
import com.pelvora.stubs.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	// a 32x32 PNG
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAKklEQVR42mNwyztBU8QwasGoBaMWjFowasGoBaMWjFowasGoBaMWDBULACAR8EyxJHC4AAAAAElFTkSuQmCC";

	/**
	 * nanoTime makes the name differ between runs and test instances, so registrations kept by the
	 * same backend do not collide.
	 */
	final String me = "u" + System.nanoTime();

	/** The conversation page on a device of its own (the backend keeps every registration). */
	ModConversation open() throws Exception {
		// Gives the device an id derived from me, so the backend sees a device it has not seen
		// before.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dv-" + me);
		main app = MenuFacebookMapTest.launch();
		ModConversation page = MenuFacebookMapTest.page(app, 12);
		// Waits, up to 100 settle steps of 100 ms, until a message known to be on the server is
		// listed; the tests assert on it themselves.
		for (int t = 0; t < 100 && find(page, "Are you open on Saturdays?") < 0; t++) {
			Phone.settle(100);
		}
		return page;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Row i of the list: message | name | comment count, or message | name for comment j. */
	static String row(ModConversation page, int i, int j) {
		ExpandableListView list = (ExpandableListView) page.v.findViewById(R.id.convlistview);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// j below zero selects the group (message) view, otherwise child j of group i; no
		// convertView is passed, so each call inflates a fresh view.
		View r = j < 0 ? a.getGroupView(i, false, null, list) : a.getChildView(i, j, false, null, list);
		// For example, a group row gives Are you open on Saturdays?|Ada|Comments: 1 and a child
		// row gives Yes, 10 to 2.|Ben.
		return text(r, R.id.toptext) + "|" + text(r, R.id.nametext) + (j < 0 ? "|" + text(r, R.id.numbercomments) : "");
	}

	static int find(ModConversation page, String message) {
		ExpandableListView list = (ExpandableListView) page.v.findViewById(R.id.convlistview);
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			// Matching the message followed by | keeps a longer message that merely starts with
			// the search text from matching; -1 means not listed.
			if (row(page, i, -1).startsWith(message + "|")) return i;
		}
		return -1;
	}

	Dialog register(ModConversation page, String email) {
		// While no one is logged in, the command button opens the login dialog, which is then the
		// latest dialog shown.
		page.commandButton.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.username_edit)).setText(me);
		((TextView) d.findViewById(R.id.password_edit)).setText("pw");
		((TextView) d.findViewById(R.id.email_edit)).setText(email);
		d.findViewById(R.id.loginok).performClick();
		// Stops once the dialog closes (success) or its status text is set (error), whichever
		// comes first, or after 100 steps.
		for (int t = 0; t < 100 && d.isShowing() && text(d, R.id.status).isEmpty(); t++) {
			Phone.settle(100);
		}
		return d;
	}

	@Test
	public void listsMessagesWithTheirCommentsAndRegistersToPost() throws Exception {
		ModConversation page = open();
		assertEquals("Ask a question or share a picture; register once to post.", text(page.v, R.id.convdescription));
		int q = find(page, "Are you open on Saturdays?");
		// The group row ends with the comment count, here one comment.
		assertEquals("Are you open on Saturdays?|Ada|Comments: 1", row(page, q, -1));
		assertEquals("Yes, 10 to 2.|Ben", row(page, q, 0));
		ExpandableListView list = (ExpandableListView) page.v.findViewById(R.id.convlistview);
		View r = list.getExpandableListAdapter().getGroupView(q, false, null, list);
		assertTrue(text(r, R.id.datetext).contains("2026"));
		assertEquals("Login", page.commandButton.getText().toString());

		// an ERROR answer shows in the dialog, which stays
		Dialog d = register(page, "ada@example.com");
		// The email belongs to an earlier registration with a different password, so the server
		// refuses and the dialog keeps the error.
		assertEquals("This email is registered with another password", text(d, R.id.status));
		assertTrue(d.isShowing());
		assertEquals("Login", page.commandButton.getText().toString());
		// The failed dialog is dismissed by hand; the next register call opens a new one.
		d.dismiss();

		// A fresh email made from me succeeds: the dialog closes and the command button switches
		// from Login to Post.
		d = register(page, me + "@example.com");
		assertFalse(d.isShowing());
		assertEquals("Post", page.commandButton.getText().toString());
		// a tap on the comment count opens the comments pane
		page.readComments(r.findViewById(R.id.numbercomments));
		Phone.settle(1000);
		assertEquals(View.VISIBLE, page.v.findViewById(R.id.llcommentarea).getVisibility());
		// While the comments pane is open, the command button reads Cancel.
		assertEquals("Cancel", page.commandButton.getText().toString());
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void postsAMessageWithItsPictureAndACommentThenCancelAndBack() throws Exception {
		ModConversation page = open();
		register(page, me + "@example.com");
		// a post the server refuses says so
		page.commandButton.performClick();
		page.v.findViewById(R.id.post).performClick();
		// Waits for any toast, up to 100 steps of 100 ms.
		for (int t = 0; t < 100 && ShadowToast.getTextOfLatestToast() == null; t++) {
			Phone.settle(100);
		}
		assertEquals("Nothing to post", ShadowToast.getTextOfLatestToast());
		// The post sends its picture from this file under external storage; the decoded PNG bytes
		// go in even though the name ends in .jpg, and the server check below expects the same
		// base64 text back.
		File picture = new File(new File(Environment.getExternalStorageDirectory(), "com.pelvora.android"), "image.jpg");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		out.write(Base64.decode(PNG));
		out.close();

		View postArea = page.v.findViewById(R.id.llpostarea);
		// The command button now opens the post form, whose title shows it is for a new message.
		page.commandButton.performClick();
		Phone.settle(1000);
		assertEquals(View.VISIBLE, postArea.getVisibility());
		assertEquals("Post a New Message", text(page.v, R.id.posttitle));
		((TextView) page.v.findViewById(R.id.postform)).setText("Hello from " + me);
		// the post waits behind another task (tasks run one at a time), and still sends the picture
		final CountDownLatch busy = new CountDownLatch(1);
		// This task blocks its worker until busy is counted down, so a post started meanwhile has
		// to queue behind it.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		// The click happens while the blocking task still runs; releasing the latch afterwards
		// lets the queued post go ahead.
		page.v.findViewById(R.id.post).performClick();
		busy.countDown();
		Phone.settle(1000);
		// The post form hides once the post is under way.
		assertEquals(View.GONE, postArea.getVisibility());
		for (int t = 0; t < 100 && find(page, "Hello from " + me) < 0; t++) {
			Phone.settle(100);
		}
		int i = find(page, "Hello from " + me);
		// A new message has no comments yet, so its count text is empty and the row ends with |.
		assertEquals("Hello from " + me + "|" + me + "|", row(page, i, -1));
		// Reads the server's message list for mid 12 directly, to check that the picture was sent
		// alongside the message text.
		String all = FetchURL.get("http://app-server.example/iphone/conversation.php?cmd=getMessages&mid=12");
		assertTrue(all.contains("\"Hello from " + me + "\",\"image\":\"" + PNG + "\""));
		ExpandableListView list = (ExpandableListView) page.v.findViewById(R.id.convlistview);
		// Each message row has its own comment button, which turns the form into a comment form.
		list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.bcomment).performClick();
		Phone.settle(1000);
		assertEquals("Post a Comment", text(page.v, R.id.posttitle));
		assertEquals("Cancel", page.commandButton.getText().toString());
		((TextView) page.v.findViewById(R.id.postform)).setText("Reply from " + me);
		page.v.findViewById(R.id.post).performClick();
		// Polls until the message's row shows one comment, looking the row up again on every step.
		for (int t = 0; t < 100 && !row(page, find(page, "Hello from " + me), -1).endsWith("Comments: 1"); t++) {
			Phone.settle(100);
		}
		i = find(page, "Hello from " + me);
		assertEquals("Hello from " + me + "|" + me + "|Comments: 1", row(page, i, -1));
		assertEquals("Reply from " + me + "|" + me, row(page, i, 0));

		// Two taps on the command button, each followed by a settle, end with the post area hidden
		// and the button back at Post.
		page.commandButton.performClick();
		Phone.settle(1000);
		page.commandButton.performClick();
		Phone.settle(1000);
		assertEquals(View.GONE, postArea.getVisibility());
		assertEquals("Post", page.commandButton.getText().toString());

		ViewPager pager = (ViewPager) page.getActivity().findViewById(R.id.pager);
		// The page's back button returns the outer pager to the More menu page that lists this
		// module.
		page.backbutton.performClick();
		Phone.settle(0);
		assertEquals("More", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
	}
}

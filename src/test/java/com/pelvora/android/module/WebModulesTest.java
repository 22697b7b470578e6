/*
 * Robolectric tests that launch the app through the Phone stub, open its web-based pages (HTML,
 * contact widget, blog and PDF viewer modules) and check what each page loads and what its
 * WebViewClient does with tapped links: intents started, toasts, popups, files written and page
 * switches. Each test seeds its files with save or saveMenuApp before Phone.launch, finds the
 * page's WebView with web, feeds links through click, and reads the current page name with shown.
 * The one test that stops the backend server restarts it in a finally block, so later tests still
 * reach it.
 */
package com.pelvora.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.stubs.Backend;
import com.pelvora.stubs.Phone;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebModulesTest {

	/**
	 * A PDF link. The download test opens it, and the PDF viewer test adds a query string to it so
	 * the URL-encoding can be checked.
	 */
	static final String BROCHURE = "http://appbuilder.example/files/brochure.pdf";

	/**
	 * Replaces f's contents with text as UTF-8 bytes. Tests use it to write files into the app's
	 * file directory before Phone.launch, and to write a cache file afterwards.
	 */
	static void save(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The sample app's More (mid 2) over About (3, header hidden), Blog (4) and Web (6), without ModPDF. */
	static void saveMenuApp() throws Exception {
		// This is the common tail of every module entry, with menu left open so the parent mid
		// follows. For example, m + "2" ends in "menu":2, which places About, Blog and Web under
		// More, while "0" puts More at the top.
		String m = "\"status\":\"released\",\"releasenum\":1,\"menu\":";
		// showitems is a JSON string that itself holds JSON, hence the doubled escapes: once read,
		// it is the text {"hideHeader":"YES"}. config is likewise the string {}.
		save(RuntimeEnvironment.getApplication().getFileStreamPath("config.100.json"), "{\"releasenum\":7,\"config\":\"{}\",\"modules\":["
				+ "{\"mid\":2,\"label\":\"More\",\"mclass\":\"ModMenu\"," + m + "0},"
				+ "{\"mid\":3,\"label\":\"About\",\"title\":\"About us\",\"mclass\":\"ModHTML\",\"mtype\":\"html\",\"showitems\":\"{\\\"hideHeader\\\":\\\"YES\\\"}\"," + m + "2},"
				+ "{\"mid\":4,\"label\":\"Blog\",\"title\":\"Blog\",\"mclass\":\"ModBlog\"," + m + "2},"
				+ "{\"mid\":6,\"label\":\"Web\",\"title\":\"Brochure\",\"mclass\":\"ModPDF2\"," + m + "2}]}");
	}

	/**
	 * Searches the view tree depth first and returns the first WebView found, or null. A view that
	 * is not a ViewGroup ends the loop at once, because the instanceof test is part of the loop
	 * condition.
	 */
	static WebView web(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = web(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/**
	 * Hands url to the WebView's client as a tapped link would, then lets queued work run through
	 * Phone.settle. It returns true when the client handled the link itself. Tests that must look
	 * before background work ends call shouldOverrideUrlLoading directly instead.
	 */
	static boolean click(WebView wv, String url) {
		boolean r = shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
		Phone.settle(300);
		return r;
	}

	/**
	 * Returns the text after the last "Shown page: " marker in the Phone screen dump; 12 is the
	 * marker's length, so "...Shown page: Web" gives "Web".
	 */
	static String shown(main app) {
		String s = Phone.screen(app);
		return s.substring(s.lastIndexOf("Shown page: ") + 12);
	}

	@Test
	public void htmlPageShowsItsHtmlAndOpensLinksInTheirApps() throws Exception {
		main app = Phone.launch(null);
		ModClassF f = (ModClassF) Phone.show(app, 3, 500);
		WebView wv = web(f.getView());
		// The page's HTML is loaded as data with a base URL rather than fetched by URL. Without
		// saveMenuApp there is no hideHeader, so the header stays visible.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.startsWith("<h2>About Pelvora</h2>"));
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.header).getVisibility());

		// The client handles a tel: link itself (returns true) and dials the same URI with
		// ACTION_DIAL.
		assertTrue(click(wv, "tel:+15550100"));
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:+15550100", i.getAction() + " " + i.getData());
		click(wv, "geo:0,0?q=Main+St");
		assertEquals("geo:0,0?q=Main+St", shadowOf(app).getNextStartedActivity().getData().toString());
		// The mailto query is split up under ACTION_SEND: the address and cc go into string-array
		// extras, and the subject and body into EXTRA_SUBJECT and EXTRA_TEXT.
		click(wv, "mailto:ann@pelvora.example?subject=Hi&cc=bo@pelvora.example&body=Hello");
		i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("ann@pelvora.example Hi bo@pelvora.example Hello", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " "
				+ i.getStringExtra(Intent.EXTRA_SUBJECT) + " " + i.getStringArrayExtra(Intent.EXTRA_CC)[0] + " " + i.getStringExtra(Intent.EXTRA_TEXT));
		click(wv, "http://media.example/song.mp3");
		assertEquals("http://media.example/song.mp3", shadowOf(app).getNextStartedActivity().getData().toString());
		// A mobile YouTube link is rewritten to the www host with only its v parameter, so
		// feature=share is dropped.
		click(wv, "http://m.youtube.com/watch?feature=share&v=abc123");
		assertEquals("http://www.youtube.com/watch?v=abc123", shadowOf(app).getNextStartedActivity().getData().toString());

		// with no app to take it, an mp3 link says so
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, so the page must cope with that and show this toast.
		click(wv, "http://media.example/song.mp3");
		assertEquals("No Application Available for this mp3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactWidgetPageLinksPhoneMailAndSite() throws Exception {
		// A single top-level page with mtype contact_widget; mid.3.json then supplies its plain
		// text.
		save(RuntimeEnvironment.getApplication().getFileStreamPath("config.100.json"), "{\"releasenum\":7,\"config\":\"{}\",\"modules\":["
				+ "{\"mid\":3,\"label\":\"Contact\",\"mclass\":\"ModHTML\",\"mtype\":\"contact_widget\",\"menu\":0,\"releasenum\":1}]}");
		save(RuntimeEnvironment.getApplication().getFileStreamPath("mid.3.json"),
				"{\"releasenum\":1,\"html\":\"Call (650) 253-0000, mail ann@pelvora.example or see www.example.com\"}");
		main app = Phone.launch(null);
		WebView wv = web(Phone.show(app, 3, 500).getView());
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<a href=\"mailto:ann@pelvora.example\">") && html.contains("<a href=\"http://www.example.com\">"));
		// Cuts the tel: href out of the HTML (9 skips <a href=") so the test does not fix how the
		// number is written, then checks that clicking it dials exactly that URI.
		String tel = html.substring(html.indexOf("<a href=\"tel:") + 9, html.indexOf("\">(650)"));
		click(wv, tel);
		assertEquals(tel, shadowOf(app).getNextStartedActivity().getData().toString());
	}

	@Test
	public void htmlPageOtherLinksOpenInPopupOrAreWrittenToFile() throws Exception {
		main app = Phone.launch(null);
		WebView wv = web(Phone.show(app, 3, 500).getView());
		// An ordinary http link is handled by opening a popup fragment tagged "1234", whose own
		// WebView loads the full URL, query included.
		assertTrue(click(wv, "http://shop.example/item?id=5&size=L"));
		Fragment popup = app.getSupportFragmentManager().findFragmentByTag("1234");
		assertEquals("http://shop.example/item?id=5&size=L", shadowOf(web(popup.getView())).getLastLoadedUrl());

		// A data: URL is written to testpdf.html as-is. The file's length equals the whole URL's
		// length, prefix included, because every character is one ASCII byte.
		String data = "data:text/html,<b>coupon 7731</b>";
		assertTrue(click(wv, data));
		assertEquals(data.length(), app.getFileStreamPath("testpdf.html").length());
	}

	@Test
	public void htmlPageNavigationLinksGoToPageOrApp() throws Exception {
		saveMenuApp();
		main app = Phone.launch(null);
		WebView wv = web(Phone.show(app, 3, 500).getView());
		// uba.navigate switches to the page with mid 6 (labelled Web) and stores the context
		// parameter in the application's navContext field.
		click(wv, "uba://uba.navigate?mid=6&context=about");
		assertEquals("Web", shown(app));
		assertEquals("about", ReflectionHelpers.getField(app.getApplicationContext(), "navContext"));

		AppGlobals appState = (AppGlobals) app.getApplicationContext();
		wv = web(Phone.show(app, 3, 500).getView());
		click(wv, "gap://nosuchcode");
		assertEquals(100, appState.getAid());
		// the app is the one ucode.php answers for the code, asked off the UI thread
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "gap://abc");
		// Right after the call the id is still 100. Only after settling has the app switched to
		// the answered app, saved config.200.json and shown its page.
		assertEquals(100, appState.getAid());
		Phone.settle(300);
		assertTrue(Phone.screen(app).endsWith("Pages: [Partner] Hello\nShown page: Partner"));
		assertTrue(app.getFileStreamPath("config.200.json").exists());
	}

	@Test
	public void htmlPagePdfAndEpubAreDownloadedAndOpened() throws Exception {
		main app = Phone.launch(null);
		WebView wv = web(Phone.show(app, 3, 500).getView());
		click(wv, BROCHURE);
		// External storage starts out unmounted here, so both downloads stop with a toast naming
		// the file kind.
		assertEquals("Need external media storage to read PDFs", ShadowToast.getTextOfLatestToast());
		click(wv, "http://appbuilder.example/files/guide.epub");
		assertEquals("Need external media storage to read epubs", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is mounted, the PDF is downloaded to temp.pdf at the external storage root
		// and passed to an intent typed application/pdf. The non-zero length shows the bytes were
		// written before the intent started.
		click(wv, BROCHURE);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("application/pdf", i.getType());
		File pdf = new File(i.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "temp.pdf"), pdf);
		assertTrue(pdf.length() > 0);
		// a download that fails opens nothing, not the earlier file
		click(wv, "http://appbuilder.example/files/none.pdf");
		assertNull(shadowOf(app).getNextStartedActivity());
		// the epub is fetched off the UI thread, then opened
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://appbuilder.example/files/guide.epub");
		assertNull(shadowOf(app).getNextStartedActivity());
		Phone.settle(300);
		i = shadowOf(app).getNextStartedActivity();
		// The epub is saved as temp.epub and opened with the type application/epub+zip.
		assertEquals("application/epub+zip temp.epub", i.getType() + " " + i.getData().getLastPathSegment());
	}

	@Test
	public void pageIsNotDrawnWhenItsConfigCannotBeFetched() throws Exception {
		saveMenuApp();
		main app = Phone.launch(null);
		// Backend keeps its HttpServer in a private static field; stopping it with no delay makes
		// fetches to it fail.
		HttpServer server = ReflectionHelpers.getStaticField(Backend.class, "server");
		server.stop(0);
		try {
			// offline, the PDF viewer page has no config to draw from
			assertNull(shadowOf(web(Phone.show(app, 6, 500).getView())).getLastLoadedUrl());
		} finally {
			// Restarts the backend on port 80 through its private static start method, even when
			// the assertion fails, so later tests still reach it.
			ReflectionHelpers.callStaticMethod(Backend.class, "start", ReflectionHelpers.ClassParameter.from(int.class, 80));
		}
	}

	@Test
	public void htmlPageHeaderHiddenByShowitems() throws Exception {
		saveMenuApp();
		main app = Phone.launch(null);
		// The hideHeader YES in saveMenuApp's showitems hides the header as GONE.
		assertEquals(View.GONE, Phone.show(app, 3, 500).getView().findViewById(R.id.header).getVisibility());
	}

	@Test
	public void blogPageWithItsBridgeProgressAndBack() throws Exception {
		saveMenuApp();
		// The blog's preferences file is named MOD plus its mid. The lastRead value seeded here
		// must come back through the page's JavaScript bridge.
		RuntimeEnvironment.getApplication().getSharedPreferences("MOD4", Context.MODE_PRIVATE).edit().putLong("lastRead", 1234L).commit();
		main app = Phone.launch(null);
		ModClassF f = (ModClassF) Phone.show(app, 4, 500);
		WebView wv = web(f.getView());
		// The blog page is a bundled asset that talks to Java through the JavaScript interface
		// registered as handler.
		assertEquals("file:///android_asset/ModBlog/ModBlog.html", shadowOf(wv).getLastLoadedUrl());
		ModClassF.AppHandlerClass h = (ModClassF.AppHandlerClass) shadowOf(wv).getJavascriptInterface("handler");
		assertTrue(h.getConfig().contains("We are open"));
		assertEquals("4", h.getMid());
		assertEquals(1234L, h.getLastRead());

		View pb = f.getView().findViewById(R.id.pb);
		// Below 100% the progress bar is visible; at 100 it becomes INVISIBLE rather than GONE, so
		// it keeps its space in the layout.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(View.VISIBLE, pb.getVisibility());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.INVISIBLE, pb.getVisibility());

		// back walks the web history, then goes to the parent menu
		shadowOf(wv).setCanGoBack(true);
		// With web history, back calls goBack once and stays on Blog, giving "Blog 1". Without
		// history, back leaves for the parent menu, More (mid 2).
		View back = f.getView().findViewById(R.id.backbutton);
		back.performClick();
		Phone.settle(300);
		assertEquals("Blog 1", shown(app) + " " + shadowOf(wv).getGoBackInvocations());
		shadowOf(wv).setCanGoBack(false);
		back.performClick();
		Phone.settle(300);
		assertEquals("More", shown(app));

		// gotoMid from the bridge switches pages just as the uba.navigate link does.
		h.gotoMid(6);
		Phone.settle(300);
		assertEquals("Web", shown(app));
	}

	@Test
	public void blogFetchReadsCacheFileFirstThenNetwork() throws Exception {
		main app = Phone.launch(null);
		WebView wv = web(Phone.show(app, 4, 500).getView());
		ModClassF.AppHandlerClass h = (ModClassF.AppHandlerClass) shadowOf(wv).getJavascriptInterface("handler");
		// fetch serves the network answer while no cache file exists. Once <cacheDir>/4.cache
		// (named by the mid) exists, it returns that file's text exactly instead.
		String url = "http://appbuilder.example/php/v2/module.php?cmd=fetch&mid=4";
		assertTrue(h.fetch(url).contains("Winter hours"));
		String xml = "<rss><channel><item><title>Cached 9921</title></item></channel></rss>";
		save(new File(app.getCacheDir(), "4.cache"), xml);
		assertEquals(xml, h.fetch(url));
	}

	@Test
	public void pdfViewerLoadsEncodedUrlAndBackGoesToMenu() throws Exception {
		saveMenuApp();
		save(RuntimeEnvironment.getApplication().getFileStreamPath("mid.6.json"),
				"{\"mid\":6,\"releasenum\":1,\"url\":\"" + BROCHURE + "?lang=en&v=2\"}");
		main app = Phone.launch(null);
		ModClassF f = (ModClassF) Phone.show(app, 6, 500);
		// The viewer loads Google Docs' embedded viewer with the whole URL percent-encoded as one
		// parameter: ":" becomes %3A, "/" %2F, "?" %3F, "=" %3D and "&" %26.
		assertEquals("https://docs.google.com/viewer?embedded=true&url=http%3A%2F%2Fappbuilder.example%2Ffiles%2Fbrochure.pdf%3Flang%3Den%26v%3D2",
				shadowOf(web(f.getView())).getLastLoadedUrl());
		// Back from the viewer goes to the parent menu, More.
		f.getView().findViewById(R.id.backbutton).performClick();
		Phone.settle(300);
		assertEquals("More", shown(app));
	}
}

/*
 * Tests the picture pages of the app started by Phone.launch(null): the cover (mid 1), the PDF
 * reader (mid 5), the Flickr gallery (mid 7) and the picture-flip puzzle (mid 11). Some tests
 * first write a mid.N.json file into the app's files so that module starts from that config. The
 * PDF tests turn pages with simulated taps, read the outer pager's swipe switches by reflection,
 * and check what lands in the cache directory, including after a failed, wrong or cut-off
 * download. The gallery and puzzle tests compare the exact Bitmap and Drawable objects shown, and
 * one puzzle test builds a bitmap whose pixels encode their own coordinates to check how tiles are
 * cut.
 */
package com.pelvora.android.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdf.ReaderView;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.pelvora.android.R;
import com.pelvora.android.flip3d.Flip3dAnimation;
import com.pelvora.android.layout.PicflipprFrameLayout;
import com.pelvora.android.main;
import com.pelvora.android.viewpagerindicator.CustomViewPager;
import com.pelvora.stubs.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PictureModulesTest {

	static void write(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// ISO-8859-1 writes each char as one byte, so the text reaches the file byte for byte.
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}

	static File saved(String name) {
		// Gives the path of a file in the app's private files directory, where a mid.N.json config
		// is written before launch.
		return RuntimeEnvironment.getApplication().getFileStreamPath(name);
	}

	/** The outer pager's swipe switches: "left right" (a left drag goes on to the next page). */
	static String swipe(main app) throws Exception {
		View p = app.findViewById(R.id.pager);
		// Both switches are private fields of CustomViewPager, read by reflection.
		Field l = CustomViewPager.class.getDeclaredField("leftEnabled"), r = CustomViewPager.class.getDeclaredField("rightEnabled");
		l.setAccessible(true);
		r.setAccessible(true);
		return l.get(p) + " " + r.get(p);
	}

	static int[] pixels(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies every pixel row by row, with a stride equal to the width, so two bitmaps can be
		// compared with assertArrayEquals.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tap(ReaderView v, float part) {
		long t = SystemClock.uptimeMillis();
		// part is a fraction of the view's width: 0.1 is the left side, 0.5 the middle and 0.9 the
		// right; y is fixed at 50.
		float x = v.getWidth() * part;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		// Down and up 50 ms apart at the same point make a tap rather than a drag; the settle lets
		// a page turn finish.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 50, 0));
		Phone.settle(400);
	}

	static String page(ReaderView v) {
		// Reads the shown page as index: text, for example 0: Page 1 of 3.
		return v.getDisplayedViewIndex() + ": " + ((TextView) v.getDisplayedView()).getText();
	}

	@Test
	public void coverShowsDefaultPng() throws Exception {
		main app = Phone.launch(null);
		ImageView cover = (ImageView) Phone.show(app, 1, 0).getView().findViewById(R.id.cover);
		// The cover must show the asset's pixels exactly, compared one by one.
		assertArrayEquals(pixels(BitmapFactory.decodeStream(app.getAssets().open("ModCover/Default.png"))), pixels(shown(cover)));
	}

	@Test
	public void pdfFetchedOnceShownAndTurnedByTaps() throws Exception {
		main app = Phone.launch(null);
		// straight from the first page, as the menu does: the page is built already shown
		ViewGroup holder = (ViewGroup) Phone.show(app, 5, 1000).getView().findViewById(R.id.pdfviewholder);
		// The reader view sits inside the holder's first child.
		ReaderView rv = (ReaderView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
		assertEquals("0: Page 1 of 3", page(rv));
		// The swipe switches follow the page: the first page gives false true, a middle page false
		// false, and the last page true false.
		assertEquals("false true", swipe(app));
		// A tap in the middle does not turn the page; taps on the right go forward and a tap on
		// the left goes back.
		tap(rv, 0.5f);
		assertEquals("0: Page 1 of 3", page(rv));
		tap(rv, 0.9f);
		assertEquals("1: Page 2 of 3", page(rv));
		assertEquals("false false", swipe(app));
		tap(rv, 0.9f);
		assertEquals("2: Page 3 of 3", page(rv));
		assertEquals("true false", swipe(app));
		tap(rv, 0.1f);
		assertEquals("1: Page 2 of 3", page(rv));
		// a later visit opens the cached file, not the server's
		write(new File(app.getCacheDir(), "brochure.pdf"), "%PDF-1.4\n1 0 obj <</Type /Page>> endobj\n");
		// Going to page 4 and back builds the PDF page again.
		Phone.show(app, 4, 500);
		Phone.show(app, 5, 1000);
		assertEquals("0: Page 1 of 1", page(rv));
		// The new reader replaces the old one in the holder instead of being added beside it.
		assertEquals(1, holder.getChildCount());
		// leaving the pager's kept pages saves the page's state, which fetches once more after it is gone
		for (int mid = 6; mid <= 8; mid++) {
			Phone.show(app, mid, 1000);
		}
	}

	@Test
	public void pdfFailedFetchLeavesPageEmpty() throws Exception {
		// Points mid 5 at a file the server does not have.
		write(saved("mid.5.json"), "{\"mid\":5,\"releasenum\":1,\"url\":\"http://appbuilder.example/files/none.pdf\"}");
		main app = Phone.launch(null);
		ViewGroup holder = (ViewGroup) Phone.show(app, 5, 1000).getView().findViewById(R.id.pdfviewholder);
		assertEquals(0, holder.getChildCount());
		// A failed fetch leaves nothing in the cache.
		assertEquals(0, app.getCacheDir().list().length);
		// a cached file that is not a PDF
		write(new File(app.getCacheDir(), "none.pdf"), "<html>Not found</html>");
		Phone.show(app, 4, 500);
		Phone.show(app, 5, 1000);
		// The cached file that is not a PDF is not shown and is deleted from the cache.
		assertEquals(0, holder.getChildCount());
		assertEquals(0, app.getCacheDir().list().length);
	}

	@Test
	public void pdfCutOffDownloadIsNotCached() throws Exception {
		// Port 0 picks a free port, read back below for the config URL.
		final ServerSocket ss = new ServerSocket(0);
		new Thread(new Runnable() {
			public void run() {
				// The try-with-resources closes both sockets once the answer is written, which
				// cuts the transfer short.
				try (ServerSocket s0 = ss; Socket s = ss.accept()) {
					String req = "";
					byte[] b = new byte[8192];
					// Reads request bytes until the text ends with two dashes and CRLF, or until
					// the stream ends.
					for (int n; !req.endsWith("--\r\n") && (n = s.getInputStream().read(b)) > 0; ) req += new String(b, 0, n, "ISO-8859-1");
					// A chunked 200 answer with one 9-byte chunk, %PDF-1.4 plus a newline (9 is
					// the chunk size in hex), and no closing zero-length chunk, so the body ends
					// early.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\n%PDF-1.4\n\r\n".getBytes("ISO-8859-1"));
				} catch (Exception e) {
				}
			}
		}, "cut").start();
		write(saved("mid.5.json"), "{\"mid\":5,\"releasenum\":1,\"url\":\"http://127.0.0.1:" + ss.getLocalPort() + "/cut.pdf\"}");
		main app = Phone.launch(null);
		Phone.show(app, 5, 1000);
		// The cut-off body must not be kept in the cache.
		assertEquals(0, app.getCacheDir().list().length);
	}

	static void checkGallery(ModFlickr fl) throws Exception {
		Gallery g = (Gallery) fl.getView().findViewById(R.id.gallery1);
		// The gallery holds the 5 listed photos.
		assertEquals(5, g.getAdapter().getCount());
		int first = g.getFirstVisiblePosition();
		String t = fl.photos.getJSONObject(first).getString("url_t");
		// The first visible thumbnail is the very Drawable the adapter's fetcher returns for that
		// url_t, the same object rather than a second copy.
		assertSame(((ModFlickr.ImageAdapter) g.getAdapter()).dm.fetchDrawable(t), ((ImageView) g.getChildAt(0)).getDrawable());
		// Tapping the second visible thumbnail shows that photo's url_m image in the switcher.
		g.performItemClick(g.getChildAt(1), first + 1, first + 1);
		Phone.settle(1000);
		String m = fl.photos.getJSONObject(first + 1).getString("url_m");
		ImageView big = (ImageView) ((ImageSwitcher) fl.getView().findViewById(R.id.switcher1)).getCurrentView();
		assertSame(fl.dm.fetchDrawable(m), big.getDrawable());
	}

	@Test
	public void flickrGalleryShowsThumbnailsAndTappedMediumPhoto() throws Exception {
		main app = Phone.launch(null);
		checkGallery((ModFlickr) Phone.show(app, 7, 2000));
	}

	@Test
	public void flickrWithoutApiurlUsesDefaultList() throws Exception {
		// A config without apiurl must still list the same 5 photos.
		write(saved("mid.7.json"), "{\"mid\":7,\"releasenum\":1}");
		main app = Phone.launch(null);
		checkGallery((ModFlickr) Phone.show(app, 7, 2000));
	}

	@Test
	public void flickrFailedListShowsNoPhotos() throws Exception {
		// An apiurl whose list request fails leaves the gallery empty.
		write(saved("mid.7.json"), "{\"mid\":7,\"releasenum\":1,\"apiurl\":\"http://api.flickr.com/services/rest?method=flickr.photosets.getPhotos&api_key=K&format=json&nojsoncallback=1\"}");
		main app = Phone.launch(null);
		assertEquals(0, ((Gallery) Phone.show(app, 7, 2000).getView().findViewById(R.id.gallery1)).getAdapter().getCount());
	}

	static void click(View v, int id) {
		v.findViewById(id).performClick();
		// Gives the button's work up to 3000 ms.
		Phone.settle(3000);
	}

	@Test
	public void picflipprPlaysTapsSolvesAndLoadsNext() throws Exception {
		main app = Phone.launch(null);
		ModPicflippr pf = (ModPicflippr) Phone.show(app, 11, 3000);
		View v = pf.getView();
		assertEquals("Play!", text(v, R.id.status));
		assertTrue(text(v, R.id.pictitle).matches("kitten grey|kitten orange|puppy brown"));
		Bitmap b = pf.dstBmp;
		assertEquals(320, b.getWidth());
		assertEquals(320, b.getHeight());
		// The picture is 320 by 320, cut into 25 tiles of 64 px; the centre (32, 32) of tile k
		// matches the picture at column k % 5, row k / 5, for example tile 7 at (160, 96).
		for (int k = 0; k < 25; k++)
			assertEquals(b.getPixel(k % 5 * 64 + 32, k / 5 * 64 + 32), pf.pfLayouts.get(k).getCorrectBm().getPixel(32, 32));
		// every tile has flipped to a random picture: its piece, or an altered copy of it
		for (PicflipprFrameLayout t : pf.pfLayouts)
			assertEquals(t.isCorrectBitmapShown(), shown(t.getImage1()) == t.getCorrectBm());
		// a tap flips the tile (two halves) to the picture it has ready
		PicflipprFrameLayout tile = pf.pfLayouts.get(12);
		// Tile 12 is the centre tile; its next bitmap is taken before the tap to check that it is
		// the one shown afterwards.
		Bitmap next = tile.getNextBm();
		tile.performClick();
		// The animation is set at once, before any settle.
		assertTrue(tile.getImage1().getAnimation() instanceof Flip3dAnimation);
		Phone.settle(1000);
		assertSame(next, shown(tile.getImage1()));
		// Solving shows every tile's correct piece.
		click(v, R.id.solvebutton);
		assertEquals("Solved!", text(v, R.id.status));
		for (PicflipprFrameLayout t : pf.pfLayouts)
			assertSame(t.getCorrectBm(), shown(t.getImage1()));
		click(v, R.id.nextbutton);
		assertEquals("Play!", text(v, R.id.status));
		// Next loads a new picture, so the bitmap is a new object.
		assertNotSame(b, pf.dstBmp);
	}

	@Test
	public void picflipprCutsRowMajorAndHandlesBadPhotosAndEmptyLists() throws Exception {
		main app = Phone.launch(null);
		ModPicflippr pf = (ModPicflippr) Phone.show(app, 11, 3000);
		// the 320x240 puppy is cropped square from its middle: its centred round shape stays centred
		PhotoList one = new PhotoList();
		// Keeps only the puppy photo, so the next game must use it.
		for (Photo ph : pf.photolist)
			if (ph.getTitle().equals("puppy brown"))
				one.add(ph);
		one.setTotal(1);
		pf.photolist = one;
		click(pf.getView(), R.id.nextbutton);
		Bitmap b = pf.dstBmp;
		// The three samples lie 140 px from the centre along its row and column, so they match
		// only if the crop is centred; the centre itself differs.
		int edge = b.getPixel(20, 160);
		assertEquals(edge, b.getPixel(300, 160));
		assertEquals(edge, b.getPixel(160, 300));
		assertNotEquals(edge, b.getPixel(160, 160));
		// each pixel tells its place: tile k is row k / 5, column k % 5
		int[] px = new int[320 * 320];
		for (int i = 0; i < px.length; i++)
			px[i] = 0xff000000 | (i % 320) << 12 | i / 320;
		pf.dstBmp = Bitmap.createBitmap(px, 320, 320, Bitmap.Config.ARGB_8888);
		// An empty message to showPics cuts the tiles again from this bitmap without loading a
		// photo.
		Message.obtain(pf.showPics).sendToTarget();
		Phone.settle(1000);
		for (int k = 0; k < 25; k++)
			assertEquals(0xff000000 | (k % 5 * 64 + 63) << 12 | k / 5 * 64 + 1, pf.pfLayouts.get(k).getCorrectBm().getPixel(63, 1));
		// a photo that cannot be read
		Photo bad = new Photo();
		// A photo whose fields lead to no readable image.
		bad.setId("1");
		bad.setSecret("none");
		bad.setServer("1");
		bad.setFarm("9");
		pf.photolist = new PhotoList();
		pf.photolist.add(bad);
		pf.photolist.setTotal(1);
		click(pf.getView(), R.id.nextbutton);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Loading new game failed"));
		// an empty list is fetched once more
		pf.photolist = new PhotoList();
		click(pf.getView(), R.id.nextbutton);
		// The single retry fetches a list of 3 photos and starts a game.
		assertEquals(3, pf.photolist.size());
		assertEquals("Play!", text(pf.getView(), R.id.status));
		// and after a second empty one in a row it gives up
		pf.photolist = new PhotoList();
		// With one failed attempt already counted, a second empty list is not fetched again.
		pf.badAttempts = 1;
		click(pf.getView(), R.id.nextbutton);
		assertEquals(0, pf.photolist.size());
	}
}

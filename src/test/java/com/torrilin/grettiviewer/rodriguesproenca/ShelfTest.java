/*
 * Tests the shelf's refresh against the server. launch starts an activity for a result with time
 * "loading", and runStarted runs it together with the activities it starts. The update step,
 * UpdateActivity, takes the list as its json extra, stores documents and covers in the database,
 * and returns its toast text in the Updated extra. Between refreshes the tests change the server
 * folder by rewriting documents, deleting document.txt, dating files an hour ahead with later or
 * replacing the list route. They then check the tiles, the stored rows and the PDFs on disk.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import static com.torrilin.grettiviewer.rodriguesproenca.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;

import documentserver.DocumentServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	/** The list's path: list_uri with user_id, as ListActivity asks for it. */
	private static final String LIST = "/users/1/documents.json";

	@Rule
	public AppHost.Server server = new AppHost.Server();

	@Test
	public void launchOpensTheShelfAndRunsTheFirstRefresh() throws Exception {
		writeDocument(server.folder, 7, "Relatório Anual", "N.º 12", "relatorio.pdf", 8);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.docList));
		// Four action items: Refresh, delete mode, info and share, at indexes 0 to 3.
		assertEquals(4, menu(main).size());
		assertEquals("loading", shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra("time"));
		// Two clocks: SystemClock is Robolectric's looper clock, moved on by idle, while
		// System.currentTimeMillis is wall time.
		long clock = SystemClock.uptimeMillis(), start = System.currentTimeMillis();
		runStarted(main);
		// The loading screen stays five seconds, without holding the main thread
		assertTrue(SystemClock.uptimeMillis() - clock >= 5000);
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals("Documents updated", ShadowToast.getTextOfLatestToast());
		// Non-ASCII text survives the round trip, since writeDocument writes UTF-8.
		assertEquals("Relatório Anual\nN.º 12", label(main, 0));
		assertEquals(7, tile(main, 0).getId());
		// The cover written 8 pixels wide is stored as an image 8 pixels wide.
		assertEquals(8, stored(main, 7).image.getWidth());
	}

	@Test
	public void refreshAddsNewDocumentsAndRemovesGoneOnesWithTheirPdf() throws Exception {
		writeDocument(server.folder, 7, "Gazette", "May 2026", "gazette.pdf", 8);
		MainActivity main = launch();
		File pdf = new File(download(main, 0).pdfPath);
		writeDocument(server.folder, 8, "Review", "Spring", "review.pdf", 8);
		// Deleting document.txt takes id 7 off the server's list, so the refresh removes its row
		// and its downloaded PDF.
		new File(server.folder, "7/document.txt").delete();
		// Clears the launch's toast, so the assertion sees this refresh's toast.
		ShadowToast.reset();
		refresh(main);
		assertEquals("Documents updated", ShadowToast.getTextOfLatestToast());
		assertEquals(1, tiles(main));
		assertEquals("Review\nSpring", label(main, 0));
		assertNull(stored(main, 7));
		assertFalse(pdf.exists());
	}

	@Test
	public void refreshTakesWhatTheServersDatesSayIsNewer() throws Exception {
		File folder = server.folder;
		writeDocument(folder, 1, "Gazette", "May 2026", "gazette.pdf", 8);
		writeDocument(folder, 2, "Review", "Spring", "review.pdf", 8);
		writeDocument(folder, 3, "Letter", "June", "letter.pdf", 8);
		writeDocument(folder, 4, "Notes", "Vol. 1", "notes.pdf", 8);
		MainActivity main = launch();
		File oldPdf = new File(download(main, 0).pdfPath);
		File keptPdf = new File(download(main, 3).pdfPath);
		// 1: a newer PDF; 2: newer fields; 3: a newer cover (and fields); 4 unchanged
		later(folder, "1/gazette.pdf");
		Files.write(new File(folder, "2/document.txt").toPath(), "Review\nSummer\n".getBytes());
		// Only the fields of id 2 are newer, so its edition changes but its 8-pixel cover stays.
		later(folder, "2/document.txt");
		writeDocument(folder, 3, "Letter", "July", "letter.pdf", 20);
		// writeDocument rewrote cover.png 20 pixels wide, and the later date makes the refresh
		// fetch it again.
		later(folder, "3/cover.png");
		refresh(main);
		assertEquals(4, tiles(main));
		assertFalse(oldPdf.exists());
		assertNull(stored(main, 1).pdfPath);
		assertEquals("Summer", stored(main, 2).edition);
		assertEquals(8, stored(main, 2).image.getWidth());
		assertEquals("July", stored(main, 3).edition);
		assertEquals(20, stored(main, 3).image.getWidth());
		// Id 4 has nothing newer, so its PDF path and its file are kept.
		assertEquals(keptPdf.getPath(), stored(main, 4).pdfPath);
		assertTrue(keptPdf.exists());
	}

	@Test
	public void aZoneBehindUtcStoresTrueDatesAndKeepsAnUnchangedPdf() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// In a zone behind UTC, any zone shift in the stored dates shows up as hours, far past the
		// 60-second tolerance below.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
		try {
			writeDocument(server.folder, 7, "Gazette", "May 2026", "gazette.pdf", 8);
			MainActivity main = launch();
			String pdf = download(main, 0).pdfPath;
			// pdfDeviceUpdate must fall within 60000 ms of now.
			assertEquals(System.currentTimeMillis(), stored(main, 7).pdfDeviceUpdate.getTime(), 60000);
			refresh(main);
			// With nothing newer on the server, the refresh keeps the same PDF.
			assertEquals(pdf, stored(main, 7).pdfPath);
		} finally {
			// Restores the default zone in finally, so later tests in the same JVM see the
			// original zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aListWithABadDateKeepsTheShelfAndSaysTheUpdateFailed() throws Exception {
		writeDocument(server.folder, 7, "Gazette", "May 2026", "gazette.pdf", 8);
		writeDocument(server.folder, 8, "Review", "Spring", "review.pdf", 8);
		MainActivity main = launch();
		String list = list();
		// Points just after the opening quote of the last pdf_updated_at value; 18 is the length
		// of the text searched for, "pdf_updated_at":".
		int at = list.lastIndexOf("\"pdf_updated_at\":\"") + 18;
		// Prefixing "soon " makes that date unparseable while the JSON stays valid.
		byte[] bad = (list.substring(0, at) + "soon " + list.substring(at)).getBytes(StandardCharsets.UTF_8);
		// HttpServer routes a request to the longest matching context path, so this context serves
		// only the list and the other files still come from the folder.
		server.http.createContext(LIST, exchange -> {
			DocumentServer.send(exchange, 200, bad);
			exchange.close();
		});
		refresh(main);
		// A bad date fails the whole update, and both tiles and both rows stay.
		assertEquals("Can't update documents", ShadowToast.getTextOfLatestToast());
		assertEquals(2, tiles(main));
		assertNotNull(stored(main, 8));
	}

	@Test
	public void theUpdateFetchesCoversWhileItsProgressShows() throws Exception {
		writeDocument(server.folder, 7, "Gazette", "May 2026", "gazette.pdf", 8);
		byte[] cover = Files.readAllBytes(new File(server.folder, "7/cover.png").toPath());
		CountDownLatch release = new CountDownLatch(1);
		// Holds back the cover until the test releases it, so the progress dialog can be checked
		// while the update is still fetching.
		server.http.createContext("/documents/7/cover.png", exchange -> {
			try {
				// The 10-second limit on await keeps a broken test from holding the server thread.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			DocumentServer.send(exchange, 200, cover);
			exchange.close();
		});
		// Built directly, with the list as its json extra.
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, new Intent().putExtra("json", list())).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		release.countDown();
		waitFor(update::isFinishing);
		// The outcome comes back in the result intent's Updated extra.
		assertEquals("Documents updated", shadowOf(update).getResultIntent().getStringExtra("Updated"));
		assertEquals(8, stored(update, 7).image.getWidth());
	}

	/** The document list as the server gives it. */
	private static String list() throws Exception {
		// Fetches from base_uri, the address the app uses, so it reaches the test's server.
		return new String(new URL(RuntimeEnvironment.getApplication().getString(R.string.base_uri) + LIST).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void refreshButtonWithTheServerDownSaysNoNetAndKeepsTheShelf() throws Exception {
		writeDocument(server.folder, 7, "Gazette", "May 2026", "gazette.pdf", 8);
		MainActivity main = launch();
		// Stopped after launch, so the shelf already holds id 7 when the refresh fails.
		server.http.stop(0);
		((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		// The click above is on the on-screen refresh button, the first view inside the content's
		// first group; runStarted runs the refresh it starts.
		runStarted(main);
		assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast());
		// The tile from before the failure stays.
		assertEquals("Gazette\nMay 2026", label(main, 0));
	}
}

package com.torrilin.grettiviewer.rodriguesproenca;

import static com.torrilin.grettiviewer.rodriguesproenca.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@Rule
	public AppHost.Server server = new AppHost.Server();

	@Test
	public void launchOpensTheShelfAndRunsTheFirstRefresh() throws Exception {
		writeDocument(server.folder, 7, "Relatório Anual", "N.º 12", "relatorio.pdf", 8);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.docList));
		assertEquals(4, menu(main).size());
		assertEquals("loading", shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra("time"));
		runStarted(main);
		assertEquals("Documents updated", ShadowToast.getTextOfLatestToast());
		assertEquals("Relatório Anual\nN.º 12", label(main, 0));
		assertEquals(7, tile(main, 0).getId());
		assertEquals(8, stored(main, 7).image.getWidth());
	}

	@Test
	public void refreshAddsNewDocumentsAndRemovesGoneOnesWithTheirPdf() throws Exception {
		writeDocument(server.folder, 7, "Gazette", "May 2026", "gazette.pdf", 8);
		MainActivity main = launch();
		File pdf = new File(download(main, 0).pdfPath);
		writeDocument(server.folder, 8, "Review", "Spring", "review.pdf", 8);
		new File(server.folder, "7/document.txt").delete();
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
		later(folder, "2/document.txt");
		writeDocument(folder, 3, "Letter", "July", "letter.pdf", 20);
		later(folder, "3/cover.png");
		refresh(main);
		assertEquals(4, tiles(main));
		assertFalse(oldPdf.exists());
		assertNull(stored(main, 1).pdfPath);
		assertEquals("Summer", stored(main, 2).edition);
		assertEquals(8, stored(main, 2).image.getWidth());
		assertEquals("July", stored(main, 3).edition);
		assertEquals(20, stored(main, 3).image.getWidth());
		assertEquals(keptPdf.getPath(), stored(main, 4).pdfPath);
		assertTrue(keptPdf.exists());
	}

	@Test
	public void refreshButtonWithTheServerDownSaysNoNetAndKeepsTheShelf() throws Exception {
		writeDocument(server.folder, 7, "Gazette", "May 2026", "gazette.pdf", 8);
		MainActivity main = launch();
		server.http.stop(0);
		((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		runStarted(main);
		assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast());
		assertEquals("Gazette\nMay 2026", label(main, 0));
	}
}

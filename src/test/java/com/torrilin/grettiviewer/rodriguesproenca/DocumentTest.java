/*
 * Tests the shelf's tiles against a server holding two documents, ids 7 and 8, with every test
 * starting from shelf(). A tile with the download mark saves the PDF into the app's external files
 * folder and reports the download to the server. A PDF the server lacks toasts a connection error,
 * and cancelling the progress dialog cancels the task held in the download field. A downloaded
 * tile opens the viewer, and delete mode, entered through action item 1 or a long click, removes a
 * tapped PDF.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import static com.torrilin.grettiviewer.rodriguesproenca.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	@Rule
	public AppHost.Server server = new AppHost.Server();

	private MainActivity shelf() throws Exception {
		// Tiles follow the ids here, tile 0 being id 7 and tile 1 being id 8, which the tests
		// below rely on.
		writeDocument(server.folder, 7, "Gazette", "May 2026", "gazette.pdf", 8);
		writeDocument(server.folder, 8, "Review", "Spring", "review.pdf", 8);
		return launch();
	}

	@Test
	public void tapOnTheDownloadMarkSavesThePdfAndReportsIt() throws Exception {
		MainActivity main = shelf();
		tile(main, 0).performClick();
		// The progress dialog shows at once, before the download ends.
		assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		waitFor(() -> stored(main, 7).pdfPath != null);
		File pdf = new File(stored(main, 7).pdfPath);
		assertEquals(new File(main.getExternalFilesDir(null), "gazette.pdf"), pdf);
		assertEquals("%PDF-1.4 Gazette", new String(Files.readAllBytes(pdf.toPath())));
		// The download mark is gone, leaving only the cover.
		assertEquals(1, tile(main, 0).getChildCount());
		// The report is a POST to /downloads carrying the document id; it is waited for because it
		// may reach the server after the row is updated.
		waitFor(() -> server.log().contains("POST /downloads document_id=7&location="));
		assertTrue(server.log().contains("&device=Android "));
	}

	@Test
	public void aPdfTheServerLacksToastsNoNetAndLeavesTheTile() throws Exception {
		MainActivity main = shelf();
		new File(server.folder, "7/gazette.pdf").delete();
		// Clears the launch's "Documents updated" toast, so the count sees only this tap's toast.
		ShadowToast.reset();
		tile(main, 0).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast());
		assertNull(stored(main, 7).pdfPath);
		assertEquals(2, tile(main, 0).getChildCount());
	}

	@Test
	public void aLargePdfDownloadsWholeAndCancellingItsDialogStopsADownload() throws Exception {
		MainActivity main = shelf();
		// 16 << 20 is 16 MiB of random data from a fixed seed, so a partial or altered copy fails
		// the byte comparison.
		byte[] large = new byte[16 << 20];
		new Random(1).nextBytes(large);
		Files.write(new File(server.folder, "7/gazette.pdf").toPath(), large);
		Files.write(new File(server.folder, "8/review.pdf").toPath(), large);
		assertArrayEquals(large, Files.readAllBytes(new File(download(main, 0).pdfPath).toPath()));
		ShadowToast.reset();
		tile(main, 1).performClick();
		// Cancelling the dialog must cancel the task held in MainActivity's download field, which
		// is read below by reflection.
		ShadowDialog.getLatestDialog().cancel();
		Field field = MainActivity.class.getDeclaredField("download");
		field.setAccessible(true);
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(main);
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(task.isCancelled());
		assertNull(stored(main, 8).pdfPath);
		// A cancelled download shows no toast, not even the no-connection one.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void tapOnADownloadedTileOpensThePdfInTheViewer() throws Exception {
		MainActivity main = shelf();
		String path = download(main, 0).pdfPath;
		tile(main, 0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The VIEW intent carries the stored file path as the path of its data URI.
		assertEquals(path, open.getData().getPath());
		// Built directly, since this start was not for a result and runStarted only handles those.
		MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
		ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
		assertEquals("gazette.pdf", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void deleteModeMarksDownloadedTilesAndDeletesATappedPdf() throws Exception {
		MainActivity main = shelf();
		File pdf = new File(download(main, 0).pdfPath);
		tapItem(main, 1);
		// In delete mode a downloaded tile gains a second child, the delete mark, and tile 1, not
		// downloaded, has its cover dimmed to alpha 180.
		assertEquals(2, tile(main, 0).getChildCount());
		assertEquals(180, ((ImageView) tile(main, 1).getChildAt(0)).getImageAlpha());
		tapItem(main, 1);
		assertEquals(1, tile(main, 0).getChildCount());
		// A long click also enters delete mode, and back leaves it.
		tile(main, 0).performLongClick();
		assertEquals(2, tile(main, 0).getChildCount());
		main.onBackPressed();
		assertEquals(1, tile(main, 0).getChildCount());
		// Two long clicks turn it on and off again.
		tile(main, 0).performLongClick();
		tile(main, 0).performLongClick();
		assertEquals(1, tile(main, 0).getChildCount());
		tile(main, 0).performLongClick();
		// In delete mode a tap deletes the file and clears pdfPath, and the tile shows the
		// download mark again.
		tile(main, 0).performClick();
		assertFalse(pdf.exists());
		assertNull(stored(main, 7).pdfPath);
		assertEquals(2, tile(main, 0).getChildCount());
	}

	@Test
	public void addDocumentToListAppendsTheStoredDocumentsTile() throws Exception {
		MainActivity main = shelf();
		// Appends a tile for the stored row even though id 8 already has one, giving three tiles.
		main.addDocumentToList(8);
		assertEquals(3, tiles(main));
		assertEquals("Review\nSpring", label(main, 2));
		assertEquals(8, tile(main, 2).getId());
		assertEquals(8, download(main, 2).serverId);
	}
}

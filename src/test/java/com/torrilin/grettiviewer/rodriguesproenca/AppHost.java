/*
 * Helpers the tests share, with a JUnit rule that starts the DocumentServer on a fresh temporary
 * folder and logs what it prints, and writeDocument, which lays out one numbered subfolder per
 * document. launch and runStarted drive activities on the main looper: each activity started for a
 * result is built, polled until it finishes, torn down, and its result fed back to its caller.
 * waitFor mixes idle calls with real-time sleeps, so work done on other threads can post to the
 * main looper and then be run. The view helpers walk docList, where each entry is a group holding
 * the tile first and the label second.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.android.internal.view.menu.MenuBuilder;

import documentserver.DocumentServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.sun.net.httpserver.HttpServer;

/**
 * The host's part of a device under Robolectric: it sets activities up as the system would, hands
 * each result back to its caller and waits, bounded, for the app's background tasks. It also
 * starts the document server replacement on a folder and writes documents into that folder.
 */
public class AppHost {

	/** The document server replacement, on a folder of the test's own, for one test. */
	public static class Server extends ExternalResource {
		/**
		 * Created in before and deleted in after, so each test starts with an empty server folder.
		 */
		public final TemporaryFolder tmp = new TemporaryFolder();
		/**
		 * Collects everything the server prints, which tests search through log().
		 */
		public final ByteArrayOutputStream log = new ByteArrayOutputStream();
		public File folder;
		public HttpServer http;

		@Override
		protected void before() throws Throwable {
			tmp.create();
			folder = tmp.getRoot();
			// The fixed port is where the app's base_uri points, as ShelfTest.list() reads the
			// list from the server at base_uri.
			http = DocumentServer.start(folder, DocumentServer.DEFAULT_PORT, new PrintStream(log, true));
		}

		@Override
		protected void after() {
			// stop(0) closes at once, without waiting for exchanges still in flight;
			// ExternalResource runs after even when the test failed.
			http.stop(0);
			tmp.delete();
		}

		public String log() {
			return log.toString();
		}
	}

	/** Writes (or rewrites) a document subfolder for the server replacement. */
	public static void writeDocument(File folder, int id, String name, String edition, String pdf, int coverWidth) throws Exception {
		// The subfolder is named by the id, so writing the same id again rewrites that document;
		// mkdirs does nothing if the folder exists.
		File dir = new File(folder, String.valueOf(id));
		dir.mkdirs();
		// Name on the first line and edition on the second, for example "Review\nSpring\n".
		Files.write(new File(dir, "document.txt").toPath(), (name + "\n" + edition + "\n").getBytes(StandardCharsets.UTF_8));
		// A blank PNG coverWidth pixels wide and 12 high; tests read the stored width back, for
		// example 8 or 20, to tell whether a cover was fetched again.
		ImageIO.write(new BufferedImage(coverWidth, 12, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "cover.png"));
		// Not a real PDF, only a header and the name, which is enough for tests to compare bytes.
		Files.write(new File(dir, pdf).toPath(), ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
	}

	/** Launches the app as its launcher icon does and runs the first refresh it starts. */
	public static MainActivity launch() {
		// setup() takes the activity through create, start and resume and makes it visible.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runStarted(main);
		return main;
	}

	/** Sets up each activity the caller started for a result, runs it to its end, ends it and hands the result back. */
	public static void runStarted(Activity caller) {
		// Runs pending main-thread work first, so anything the caller started is recorded before
		// the loop looks.
		idle();
		IntentForResult started;
		// Each pass takes the next recorded start, including starts made by a result handler on an
		// earlier pass; the loop ends when none is left.
		while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
			ActivityController<? extends Activity> controller;
			try {
				// The class named in the intent is built with that same intent, so its extras
				// reach the child.
				controller = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			Activity child = controller.get();
			// Recurses, so an activity the child starts for a result is run before the child is
			// checked; fails after 20 seconds if the child never finishes.
			waitFor(() -> {
				runStarted(child);
				return child.isFinishing();
			});
			// A finished activity is paused, stopped and destroyed, as on a device
			controller.pause().stop().destroy();
			// The child's result code and data go to the caller's onActivityResult, matched by the
			// intent it was started with.
			shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			// Runs what the result handler posted before the next start is taken.
			idle();
		}
	}

	/** Runs what the main thread has to do, delayed tasks included, moving the clock on to them. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	/**
	 * Checks done after each drain of the main looper, every 20 ms of real time for up to 20
	 * seconds; a timeout or an interrupt throws AssertionError. done runs on the test thread and
	 * may itself run main-thread work, as runStarted does.
	 */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The action bar's items as the window holds them. */
	public static MenuBuilder menu(MainActivity main) throws Exception {
		// getDeclaredField with setAccessible reads myMenu whatever its access; unwrap gives the
		// platform MenuBuilder that the action bar library wraps.
		Field field = MainActivity.class.getDeclaredField("myMenu");
		field.setAccessible(true);
		return (MenuBuilder) ((MenuWrapper) field.get(main)).unwrap();
	}

	/** A tap on an action item, through the window's menu as the action bar does it. */
	public static void tapItem(MainActivity main, int index) throws Exception {
		MenuBuilder menu = menu(main);
		// performItemAction invokes the item as a tap would, and idle then runs what it posted.
		menu.performItemAction(menu.getItem(index), 0);
		idle();
	}

	/** The Refresh item, and the refresh it starts run to its end. */
	public static void refresh(MainActivity main) throws Exception {
		tapItem(main, 0);
		runStarted(main);
	}

	/** A tap on the tile that shows the download mark, and the download waited for. */
	public static TorrilinDocument download(MainActivity main, int index) {
		// A download counts as done once the stored row for this server id has a pdfPath.
		int serverId = tile(main, index).getId();
		tile(main, index).performClick();
		waitFor(() -> stored(main, serverId).pdfPath != null);
		return stored(main, serverId);
	}

	/** Makes a file of the server's folder an hour newer than anything the app has stored. */
	public static void later(File folder, String path) {
		new File(folder, path).setLastModified(System.currentTimeMillis() + 3600000);
	}

	public static int tiles(MainActivity main) {
		// Each child of docList is one entry, holding a tile and its label.
		return ((ViewGroup) main.findViewById(R.id.docList)).getChildCount();
	}

	public static TorrilinDocument stored(Activity activity, int serverId) {
		// Opens a new helper on each call and looks the row up by server id; ShelfTest expects
		// null for a row that is gone.
		return new DocumentsDbHelper(activity).GetByServerId(serverId);
	}

	/** A tile of the shelf: the cover's layout (id: the document's server id) and the label under it. */
	public static ViewGroup tile(MainActivity main, int index) {
		return (ViewGroup) entry(main, index).getChildAt(0);
	}

	public static String label(MainActivity main, int index) {
		// The label is the entry's second child; its text is the name and edition joined by a
		// newline.
		return ((TextView) entry(main, index).getChildAt(1)).getText().toString();
	}

	private static ViewGroup entry(MainActivity main, int index) {
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.docList)).getChildAt(index);
	}
}

package com.torrilin.grettiviewer.rodriguesproenca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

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

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.sun.net.httpserver.HttpServer;

/**
 * The host's part of a device under Robolectric: it sets activities up as the system would, hands
 * each result back to its caller and waits, bounded, for the app's background tasks. It also
 * starts the document server replacement on a folder and writes documents into that folder.
 */
public class AppHost {

	public static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

	public static HttpServer startServer(File folder) throws Exception {
		return DocumentServer.start(folder, DocumentServer.DEFAULT_PORT, new PrintStream(serverLog, true));
	}

	/** Writes (or rewrites) a document subfolder for the server replacement. */
	public static File writeDocument(File folder, int id, String name, String edition, String pdf) throws Exception {
		File dir = new File(folder, String.valueOf(id));
		dir.mkdirs();
		Files.write(new File(dir, "document.txt").toPath(), (name + "\n" + edition + "\n").getBytes(StandardCharsets.UTF_8));
		ImageIO.write(new BufferedImage(8, 12, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "cover.png"));
		Files.write(new File(dir, pdf).toPath(), ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	/** Launches the app as its launcher icon does and runs the first refresh it starts. */
	public static MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runStarted(main);
		return main;
	}

	/** Sets up each activity the caller started for a result, runs it to its end and hands the result back. */
	public static void runStarted(Activity caller) {
		idle();
		IntentForResult started;
		while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
			Activity child;
			try {
				child = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			waitFor(() -> {
				runStarted(child);
				return child.isFinishing();
			});
			shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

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
		Field field = MainActivity.class.getDeclaredField("myMenu");
		field.setAccessible(true);
		return (MenuBuilder) ((MenuWrapper) field.get(main)).unwrap();
	}

	/** A tap on an action item, through the window's menu as the action bar does it. */
	public static void tapItem(MainActivity main, int index) throws Exception {
		MenuBuilder menu = menu(main);
		menu.performItemAction(menu.getItem(index), 0);
		idle();
	}

	/** A tile of the shelf: the cover's layout (id: the document's server id) and the label under it. */
	public static ViewGroup tile(MainActivity main, int index) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.docList)).getChildAt(index)).getChildAt(0);
	}

	public static String label(MainActivity main, int index) {
		return ((TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.docList)).getChildAt(index)).getChildAt(1)).getText().toString();
	}
}

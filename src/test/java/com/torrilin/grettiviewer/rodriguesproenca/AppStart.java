/*
 * Prints the latest toast and, for each shelf tile, its label on one line and whether a tap
 * downloads the PDF or opens it.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: MainActivity launched under Robolectric, the app's host, against the
 * document server at base_uri, printing what the screen then shows. Run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		MainActivity main = AppHost.launch();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < AppHost.tiles(main); i++) {
			// A tile with more than one child carries the download mark; a downloaded tile has
			// only its cover.
			boolean download = AppHost.tile(main, i).getChildCount() > 1;
			System.out.println("Tile " + AppHost.label(main, i).replace('\n', ' ') + ": " + (download ? "download" : "opens its PDF"));
		}
	}
}

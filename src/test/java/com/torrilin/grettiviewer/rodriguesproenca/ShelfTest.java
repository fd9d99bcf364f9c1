package com.torrilin.grettiviewer.rodriguesproenca;

import static com.torrilin.grettiviewer.rodriguesproenca.AppHost.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File folder;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		folder = tmp.newFolder();
		server = AppHost.startServer(folder);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void launchShowsTheServersDocuments() throws Exception {
		writeDocument(folder, 7, "Gazette", "May 2026", "gazette.pdf");
		MainActivity main = launch();
		assertEquals(4, menu(main).size());
		assertEquals("Documents updated", ShadowToast.getTextOfLatestToast());
		assertEquals("Gazette\nMay 2026", label(main, 0));
		assertEquals(7, tile(main, 0).getId());
	}
}

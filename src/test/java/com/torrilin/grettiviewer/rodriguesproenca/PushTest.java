/*
 * Tests the app's cloud messaging through GCMRegistrar, GCMBroadcastReceiver and
 * GCMBaseIntentService. answer plays the messaging service: it broadcasts an intent to the app's
 * package, finds the service start that the receiver made, and runs GCMIntentService itself.
 * Registration is requested only while no id is stored, reported to the server's /devices routes
 * and kept in GCMRegistrar's preferences. A message becomes notification 1, whose intent opens
 * MainActivity with an alert.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import static com.torrilin.grettiviewer.rodriguesproenca.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * One action carries three answers, told apart by extra: registration_id, unregistered or
	 * error.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Rule
	public AppHost.Server server = new AppHost.Server();
	private final Application app = RuntimeEnvironment.getApplication();

	/** Plays the messaging service: its intent goes to the app, whose GCMIntentService then runs. */
	private void answer(Intent intent) {
		// The category and the package send the broadcast to the app alone, as the messaging
		// service addresses it.
		app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		idle();
		// Other started services are passed over until the one for GCMIntentService turns up.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				// An IntentService handles its intent on its own worker thread and stops itself
				// afterwards, so the test polls for that stop.
				GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
				waitFor(() -> shadowOf(service).isStoppedBySelf());
				// Runs what the callbacks posted to the main thread, such as a toast.
				idle();
				return;
			}
		}
		fail("the receiver handed nothing on to GCMIntentService");
	}

	@Test
	public void registrationIsKeptAndReportedToTheServer() {
		// The first MainActivity asks GCMRegistrar to register, which starts the REGISTER request
		// as a service.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("123456789012", register.getStringExtra("sender"));
		answer(new Intent(REGISTRATION).putExtra("registration_id", "device-42"));
		// onRegistered posts the id to /devices/register with user_id 1, and the id is stored
		// before the callback, as the next line checks.
		assertTrue(server.log().contains("POST /devices/register user_id=1&register_id=device-42\n"));
		assertEquals("device-42", GCMRegistrar.getRegistrationId(app));
		Robolectric.buildActivity(MainActivity.class).setup();
		// With an id stored, a second launch sends no REGISTER.
		assertNull(shadowOf(app).getNextStartedService());
		answer(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		assertTrue(server.log().contains("POST /devices/unregister user_id=1&register_id=device-42\n"));
		// The id is cleared to the empty string, and the old id goes to onUnregistered, which
		// reports it.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void registrationErrorShowsAToast() {
		answer(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// onError's toast puts the error id on a second line.
		assertEquals("Google cloud messaging register error\nSERVICE_NOT_AVAILABLE", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageBecomesANotificationThatOpensTheAlert() {
		answer(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "New edition").putExtra("message", "June is out"));
		// The message is posted as notification id 1.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("New edition", shadowOf(notification).getContentTitle());
		// The intent saved in the notification's PendingIntent targets MainActivity, and the
		// activity is built with it.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New edition", shadowOf(alert).getTitle());
		assertEquals("June is out", shadowOf(alert).getMessage());
		// Back from the viewer: the same message is not shown again
		controller.pause().resume();
		// assertSame shows that resuming created no new alert.
		assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
	}
}

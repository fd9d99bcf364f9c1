/*
 * Handles Google Cloud Messaging callbacks in a background service. A push message becomes a
 * notification that opens MainActivity with the message's title and text as extras. Registration
 * and unregistration are reported to the app's server by posting the user id and the registration
 * id as a form. A registration error shows a short toast, and network failures are only printed.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onError(Context context, final String errorId) {
		// This runs on the service's worker thread, whose looper ends with the service, so the toast
		// is shown from the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toastRegisterError = Toast.makeText(getBaseContext(),
						"Google cloud messaging register error\n" + errorId,
						Toast.LENGTH_SHORT);
				toastRegisterError.show();
			}
		});
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The same two strings fill the notification and are forwarded to MainActivity as extras.
		String title = intent.getExtras().getString("title");
		String message = intent.getExtras().getString("message");

		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.putExtra("notification_title", title);
		resultIntent.putExtra("notification_message", message);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(message);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
		// replaced by the newest message's title and text.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		// A fixed id means each new message replaces the previous notification instead of adding
		// another.
		int mNotificationId = 1;

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = mBuilder.build();
		// Assigning the flags after build() overwrites any flags the builder set; auto-cancel
		// removes the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT;
		// Builds the notification and issues it.
		mNotifyMgr.notify(mNotificationId, notification);

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The server URL is two string resources joined together. The response is not read and any
		// failure is only printed, so the server may never learn this registration id.
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getString(R.string.base_uri)
					+ getString(R.string.reg_uri);
			HttpPost postRequest = new HttpPost(new URI(url));
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("user_id", getString(R.string.user_id)));
			parameters.add(new BasicNameValuePair("register_id", registrationId));
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
			postRequest.setEntity(entity);
			httpclient.execute(postRequest);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Mirrors onRegistered but posts to the unregister path, so the server can drop this
		// registration id.
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getString(R.string.base_uri)
					+ getString(R.string.unreg_uri);
			HttpPost postRequest = new HttpPost(new URI(url));
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("user_id", getString(R.string.user_id)));
			parameters.add(new BasicNameValuePair("register_id", registrationId));
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
			postRequest.setEntity(entity);
			httpclient.execute(postRequest);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

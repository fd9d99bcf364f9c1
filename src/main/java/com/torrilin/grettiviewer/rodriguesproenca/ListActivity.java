/*
 * Fetches a document list from a REST endpoint, passes the JSON body to UpdateActivity, and
 * reports the outcome to its caller as a result extra whose key is "Updated", "Error" or "NoNet".
 * The "time" extra chooses between a fullscreen splash layout ("loading") and the main layout with
 * a progress dialog. The response arrives as a broadcast on LIST_ACTION, and the receiver that
 * handles it is registered only between onResume and onPause.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class ListActivity extends Activity {

	private static final int UPDATEDOCS = 2;

	private static final String LIST_ACTION = "com.torrilin.rest.LIST";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null response is taken as "no network" and closes the activity at once; any
			// non-null body is passed on as JSON.
			res = intent.getStringExtra(RestTask.HTTP_RESPONSE);

			if (res != null) {
				updateDocuments(res);
			} else {
				terminate("NoNet", getString(R.string.no_net));
			}
		}
	};

	

	private ProgressDialog progress;

	private int time;

	private String res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(getString(R.string.loading));
		
		// time is 1 for the splash mode and 2 for every other value; the splash mode drops the
		// title bar, and requestWindowFeature must be called before setContentView.
		if (getIntent().getExtras().get("time").equals("loading")) {
			time = 1;
		} else {
			time = 2;
		}

		if (time == 1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.loading);
		} else {
			setContentView(R.layout.activity_main);
		}

		try {

			// The URL is base_uri followed by list_uri with user_id filled into its format
			// placeholder.
			String requestString = getString(R.string.base_uri)
					+ String.format(getString(R.string.list_uri),
							getString(R.string.user_id));

			HttpUriRequest searchRequest = new HttpGet(new URI(requestString));

			RestTask task = new RestTask(this, LIST_ACTION);
			task.execute(searchRequest);

			// Only the non-splash mode shows an indeterminate progress dialog; terminate dismisses
			// it if it exists.
			if (time > 1)

				progress = ProgressDialog.show(this,
						getString(R.string.loading_solo),
						getString(R.string.waiting), true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(LIST_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only RESULT_OK results with request code UPDATEDOCS are handled; the "Error" extra
			// from UpdateActivity decides which tag is sent back.
			case UPDATEDOCS:
				if (data.hasExtra("Error")) {
					terminate("Error", data.getStringExtra("Error"));
				} else {
					terminate("Updated", getString(R.string.update_success));
				}
				break;
			}
		}
	}

	private void updateDocuments(String json) {
		Intent i = new Intent(this, UpdateActivity.class);
		i.putExtra("json", json);
		startActivityForResult(i, UPDATEDOCS);
	}

	private void terminate(String tag, String message) {
		Intent data = new Intent();
		data.putExtra(tag, message);
		setResult(RESULT_OK, data);
		if (null != progress) {
			progress.dismiss();
		}
		// In splash mode the result is set at once, but finishing waits 5000 ms so the loading
		// screen stays visible.
		if (time == 1) {
			// The loading screen stays five seconds more, without holding the main thread
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ListActivity.super.finish();
				}
			}, 5000);
		} else {
			super.finish();
		}
	}

}

/*
 * Sends one HTTP request off the UI thread and broadcasts the response body with the action given
 * to the constructor. The body goes in the HTTP_RESPONSE extra, and the extra is null when the
 * request failed.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class RestTask extends AsyncTask<HttpUriRequest, Void, String> {

	private Context				mContext;
	private String				mAction;
	public static final String	HTTP_RESPONSE	= "httpResponse";
	private HttpClient			mClient;

	public RestTask(Context context, String action) {
		mContext = context;
		mAction = action;
		mClient = new DefaultHttpClient();
	}

	/**
	 * Lets the caller supply the HttpClient instead of a new DefaultHttpClient.
	 */
	public RestTask(Context context, String action, HttpClient client) {
		mContext = context;
		mAction = action;
		mClient = client;
	}

	@Override
	protected String doInBackground(HttpUriRequest... params) {
		String result = null;
		try {
			HttpUriRequest request = params[0];
			HttpResponse serverResponse = mClient.execute(request);
			BasicResponseHandler handler = new BasicResponseHandler();
			// BasicResponseHandler throws for status codes of 300 and above; the catch below then
			// leaves result null.
			result = handler.handleResponse(serverResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		Intent intent = new Intent(mAction);
		intent.putExtra(HTTP_RESPONSE, result);
		// Sent from the UI thread; only receivers registered for mAction get the response.
		mContext.sendBroadcast(intent);
	}
}

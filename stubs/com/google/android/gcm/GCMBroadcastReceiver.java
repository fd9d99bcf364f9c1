/*
 * Stand-in for the cloud messaging client library (com.google.android.gcm): the push service is not
 * on this machine. Declared in the manifest for the service's intents, it hands each one on to the
 * app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Takes no wake lock here, unlike the library.
		context.startService(intent);
	}
}

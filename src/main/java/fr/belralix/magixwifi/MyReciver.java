/*
 * Starts MyService for any broadcast it receives, ignoring the intent's contents.
 */
package fr.belralix.magixwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, MyService.class));
	}
}

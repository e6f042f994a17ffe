/*
 * On each alarm tick, rebuilds Main's shared state if it is not yet set up, then starts a Wi-Fi
 * scan unless ConnexionActivated is true.
 */
package fr.belralix.magixwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarme extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
				if (!Main.ScanStat) {
					Main.InitServiceData(context);
				}

				if(!Main.ConnexionActivated) {
					Main.mainWifi.startScan();
				}
			}
}

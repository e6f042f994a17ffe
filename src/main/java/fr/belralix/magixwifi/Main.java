/*
 * Hosts the main screen and holds the app's shared state in static fields that the dialogs,
 * fragments, receivers and service read and write. onCreate binds four menu buttons, each swapping
 * one of four fragment singletons into the frame container, and on first start calls
 * InitServiceData and launches MyService. InitServiceData resets the connection values, loads
 * options and stored credentials from the default SharedPreferences, and arms a repeating alarm
 * that fires MyAlarme. GetCanal turns a 2.4 GHz frequency into its channel number.
 */
package fr.belralix.magixwifi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

public class Main extends Activity {
	/**
	 * Operator codes. 0 means none connected and is the reset value used by InitServiceData.
	 */
	public final static int OPERATEUR_FREE = 1, OPERATEUR_SFR = 2,
			OPERATEUR_BOUYGUES = 3, OPERATEUR_ORANGE = 4,
			NO_OPERATEUR_CONNECTED = 0;

	public static final int IntervalScan = 5000,Internet_HttpTimeOut = 2000,HttpTimeOut = 10000;
	public static final String FREE = "FREEWIFI",SFR = "SFR WIFI FON",BOUYGUES = "BOUYGUES TELECOM WI-FI",
			ORANGE = "ORANGE",WEP = "WEP",WPA = "WPA",WPA2 = "WPA2",OPEN = "OPEN";
	public static int SelectedOperateur,Value_Operateur_Connecter;
	public static boolean ConnexionActivated,ShowEnableWifiMsg; 
	/**
	 * These are boxed, so HomeIsPresent and VerouExclusion stay null until InitServiceData sets
	 * them false, and unboxing them earlier throws NullPointerException.
	 */
	public static Boolean ScanStat = false,ServiceStat = false,HomeIsPresent,VerouExclusion;
	public static String Val_Option_1,Val_Option_2,Val_Option_3;
	public static WifiManager mainWifi;
	public static LinearLayout Btn_Config,Btn_Reseau,Btn_Operateur,Btn_Plus;
	/**
	 * Created once when the class loads and reused by every menu transaction, so each fragment
	 * object survives switching screens.
	 */
	public static Fragment fragment1 = new Home(),fragment2 = new Settings(),fragment3 = new Scaner(),fragment4 = new Help();
	
	public static ScanResult aOpenwifiListx1,aOpenwifiListx2,aOpenwifiListx3,aOpenwifiListx4;
	public static NotificationManager manager;
	public static Intent intentMain;
	/**
	 * When no preference is stored, the credentials default to the text "null", not a Java null.
	 */
	public static String OpSfrFon_user,OpSfrFon_pwd,OpOrange_user,OpOrange_pwd,
			OpBOUYGUES_user,OpBOUYGUES_pwd,OpFree_user,OpFree_pwd,
			Value_SSID,Value_capabilities,Value_Cannal,Value_level,Value_frequency,Value_Connexion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Btn_Config = (LinearLayout) findViewById(R.id.Btn_Config);
		Btn_Reseau = (LinearLayout) findViewById(R.id.Btn_Reseau);
		Btn_Operateur = (LinearLayout) findViewById(R.id.Btn_Operateur);
		Btn_Plus = (LinearLayout) findViewById(R.id.Btn_Plus);
		
		FragmentManager fragmentManager = getFragmentManager();
		// Home is shown first. As with the button handlers, the replace is not added to the back
		// stack.
		fragmentManager.beginTransaction().replace(R.id.frame_container, fragment1).commit();

		Btn_Config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
			// Settings, Scaner and Home use the left-slide animations, while Help below uses the
			// right-slide pair.
			fragmentManager.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
			fragmentManager.replace(R.id.frame_container, fragment2).commit();
		}});
		
		Btn_Reseau.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
			fragmentManager.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
			fragmentManager.replace(R.id.frame_container, fragment3).commit();
		}});

		Btn_Operateur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
			fragmentManager.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
			fragmentManager.replace(R.id.frame_container, fragment1).commit();
		}});

		Btn_Plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
			fragmentManager.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			fragmentManager.replace(R.id.frame_container, fragment4).commit();
		}});
		
		// ServiceStat starts false. Only while it is false does startup initialise the shared
		// state and start MyService.
		if(!ServiceStat) {
			InitServiceData(Main.this);
			startService(new Intent(getBaseContext(), MyService.class));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set again on every resume, so the flag is true whenever the activity returns to the
		// foreground.
		ShowEnableWifiMsg = true;
	}
	
	@Override
	public void onBackPressed() {
		// Menu transactions never reach the back stack, so with any of the four fragments on
		// screen Back closes the activity. Otherwise it pops the stack.
		if(fragment1.isVisible() || fragment2.isVisible() || fragment3.isVisible() || fragment4.isVisible()) {
			 finish();
		 } else {
		    getFragmentManager().popBackStack();
		  }
	}
	
	/**
	 * Order matters: Val_Option_3 must be loaded before the alarm interval is computed. ScanStat
	 * is set last, so MyAlarme sees the state as ready only once every field, including mainWifi,
	 * is assigned.
	 */
	public static void InitServiceData(Context context) {
		
		SelectedOperateur = NO_OPERATEUR_CONNECTED;
		ConnexionActivated = false;
		HomeIsPresent = false;
		VerouExclusion = false;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Value_Operateur_Connecter = NO_OPERATEUR_CONNECTED;
		Value_SSID = "null";
		Value_capabilities = "null";
		Value_Cannal = "0";
		Value_level = "0";
		Value_frequency = "0";
		Value_Connexion = "";
		 
		aOpenwifiListx1 = null;
		aOpenwifiListx2 = null;
		aOpenwifiListx3 = null;
		aOpenwifiListx4 = null;
		intentMain = new Intent(context, Main.class);
		
		// get startup Prefference data
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults are "OFF" for options 1 and 2 and "10" seconds between alarms for option 3.
		Val_Option_1 = preferences.getString("Val_Option_1", "OFF");
		Val_Option_2 = preferences.getString("Val_Option_2", "OFF");
		Val_Option_3 = preferences.getString("Val_Option_3", "10");

		// Operateurs
		OpSfrFon_user = preferences.getString("OpSfrFon_user", "null");
		OpSfrFon_pwd = preferences.getString("OpSfrFon_pwd", "null");

		OpOrange_user = preferences.getString("OpOrange_user", "null");
		OpOrange_pwd = preferences.getString("OpOrange_pwd", "null");

		OpBOUYGUES_user = preferences.getString("OpBOUYGUES_user", "null"); 
		OpBOUYGUES_pwd = preferences.getString("OpBOUYGUES_pwd", "null"); 

		OpFree_user = preferences.getString("OpFree_user", "null"); 
		OpFree_pwd = preferences.getString("OpFree_pwd", "null"); 

		// Start AlarmManager
		mainWifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		Intent alarmIntent = new Intent(context, MyAlarme.class);
		// Request code 0 and flags 0 mean a later call with an equal intent gets the same
		// PendingIntent. The alarm is then replaced rather than duplicated.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,alarmIntent, 0);
		AlarmManager AlarmeManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Converts seconds to milliseconds. The default "10" gives 10 * 1000L = 10000 ms, and the
		// long literal stops large values from overflowing int. A non-numeric stored value makes
		// Integer.valueOf throw NumberFormatException.
		long interval = (Integer.valueOf(Val_Option_3) * 1000L); // en ms
		// RTC_WAKEUP wakes the device, and the first trigger is due at once. Inexact delivery lets
		// the system shift each tick.
		AlarmeManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), interval, pendingIntent);

		ScanStat = true;
	}
	
	/**
	 * Maps a 2.4 GHz centre frequency in MHz to its Wi-Fi channel. Channels 1 to 13 are 5 MHz
	 * apart starting at 2412, so 2437 gives 6, and 2484 is channel 14. Any other value, including
	 * 5 GHz frequencies, returns 0.
	 */
	public static int GetCanal(int Frequence) {
		
		int Val = 0;
		
		switch(Frequence){
			case  2412: Val = 1;  break; 
			case  2417: Val = 2;  break; 
			case  2422: Val = 3;  break; 
			case  2427: Val = 4;  break;
			case  2432: Val = 5;  break; 
			case  2437: Val = 6;  break; 
			case  2442: Val = 7;  break; 
			case  2447: Val = 8;  break; 
			case  2452: Val = 9;  break; 
			case  2457: Val = 10; break; 
			case  2462: Val = 11; break; 
			case  2467: Val = 12; break; 
			case  2472: Val = 13; break; 
			case  2484: Val = 14; break; 
		}
		return Val;
	}
}

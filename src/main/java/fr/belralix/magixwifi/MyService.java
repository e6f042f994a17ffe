/*
 * Runs in the background to follow the Wi-Fi state and, while Wi-Fi is enabled, scans for networks
 * and keeps in Main's static fields the strongest one classed as Main.OPEN for each of four
 * operator SSIDs. onStartCommand registers WifiStateChangedReceiver; its enabled branch starts a
 * scan and registers a WifiReceiver for scan results, and its disabled or unknown branch removes
 * that receiver and clears the four selections. Every path ends in UpdateData, which writes the
 * status fields, sends the local "wifiStat" broadcast when Main.HomeIsPresent is true, and posts
 * notification 0 unless option 2 is "OFF". BroadCastIsregistred tracks whether the scan receiver
 * is registered, so that onDestroy and the state branches only unregister it when it is.
 */
package fr.belralix.magixwifi;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyService extends Service
{
	/**
	 * The scan-results receiver currently registered; it is unregistered through this reference,
	 * so it must always point at the registered instance.
	 */
	private WifiReceiver receiverWifi;
	/**
	 * Static and null until the first start; true only between registering receiverWifi and
	 * unregistering it.
	 */
	public static Boolean BroadCastIsregistred;

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Binding is not offered, so the service can only be started.
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		
		// Set true here and back to false in onDestroy.
		Main.ServiceStat=true;
		// A new start keeps the flag of a scan receiver that is still registered
		if(BroadCastIsregistred == null) BroadCastIsregistred=false;
		
		if(!Main.ScanStat){
			Main.InitServiceData(MyService.this);
		}
		// Shows the disconnected status with placeholder fields, and the start message with a
		// ticker.
		UpdateData(MyService.this,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",getResources().getString(R.string.str_Val_Deconnected),getResources().getString(R.string.txt_ServiceStart),true);			
		// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so the current state is delivered at
		// once and scanning starts right away if Wi-Fi is already on.
		registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));			
		Toast.makeText(this,getResources().getString(R.string.txt_ServiceStart), Toast.LENGTH_LONG).show();	
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		// Notification 0 is only posted when option 2 is not "OFF", so it is only cancelled in
		// that case.
		if(!Main.Val_Option_2.equals("OFF")){
			Main.manager.cancel(0);
		}
		// The scan receiver is only registered while Wi-Fi is enabled
		if(BroadCastIsregistred != null && BroadCastIsregistred){
			BroadCastIsregistred=false;
			unregisterReceiver(receiverWifi);
		}
		unregisterReceiver(WifiStateChangedReceiver);	
		Main.ServiceStat=false;
		Toast.makeText(this,getResources().getString(R.string.txt_ServiceStop), Toast.LENGTH_LONG).show();
		super.onDestroy();
	}
		
	/**
	 * Carries no extras; listeners read the values UpdateData stored in Main.
	 */
	public static void sendStatusBroadcast(Context c) {		
		Intent intent = new Intent("wifiStat");    
		LocalBroadcastManager.getInstance(c).sendBroadcast(intent);   
	}
	

	/**
	 * Compares case-insensitively by substring in the order WEP, WPA2, WPA, and the first match
	 * wins. Capabilities that match none of them are reported as Main.OPEN.
	 */
	public static String checkSecurity(String capabilities)
	{
		String security = Main.OPEN;

		if (capabilities.toLowerCase().contains(Main.WEP.toLowerCase()))
		{
			security = Main.WEP;
		} else if (capabilities.toLowerCase()	.contains(Main.WPA2.toLowerCase()))
		{
			security = Main.WPA2;
		} else if (capabilities.toLowerCase().contains(Main.WPA.toLowerCase()))
		{
			security = Main.WPA;
		}
		return security;
	}	

	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent)
		{
			int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
			switch (wifiStateExtra) 
			{
			case WifiManager.WIFI_STATE_ENABLED:
				// Results come back later as SCAN_RESULTS_AVAILABLE_ACTION and are handled by the
				// receiver registered below.
				Main.mainWifi.startScan();	
				// Delivered again on each start: the scan receiver registered before is replaced
				if(BroadCastIsregistred){
					unregisterReceiver(receiverWifi);
				}
				receiverWifi = new WifiReceiver();
				registerReceiver(receiverWifi,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
				BroadCastIsregistred=true;
				// Clearing this flag lets WifiReceiver process results again.
				Main.ConnexionActivated=false;
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				if(BroadCastIsregistred){
					BroadCastIsregistred=false;
					unregisterReceiver(receiverWifi);
				}
				Main.aOpenwifiListx1=null;
				Main.aOpenwifiListx2=null;
				Main.aOpenwifiListx3=null;
				Main.aOpenwifiListx4=null;
				UpdateData(MyService.this,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",getResources().getString(R.string.str_Val_WifiDisabled),getResources().getString(R.string.str_Val_WifiDisabled),true);			 
			    break;
			// Handled like DISABLED. ENABLING and DISABLING match no case and change nothing.
			case WifiManager.WIFI_STATE_UNKNOWN:
				if(BroadCastIsregistred){
					BroadCastIsregistred=false;
					unregisterReceiver(receiverWifi);
				}
				Main.aOpenwifiListx1=null;
				Main.aOpenwifiListx2=null;
				Main.aOpenwifiListx3=null;
				Main.aOpenwifiListx4=null;
				UpdateData(MyService.this,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",getResources().getString(R.string.str_Val_WifiDisabled),getResources().getString(R.string.str_Val_WifiDisabled),true);
				break;				
			}
		} 
	};
		
	class WifiReceiver extends BroadcastReceiver
	{

		public void onReceive(Context c, Intent intent)
		{
			// Results are skipped while either flag is set. VerouExclusion is held for the whole
			// pass and released at the end.
			if((!Main.VerouExclusion) && (!Main.ConnexionActivated)){
				Main.VerouExclusion=true;
					List<ScanResult> wifiList = Main.mainWifi.getScanResults();
					// NOT EMPTY SCAN RESULT
					if (!wifiList.isEmpty()){
						Main.aOpenwifiListx1=null;
						Main.aOpenwifiListx2=null;
						Main.aOpenwifiListx3=null;
						Main.aOpenwifiListx4=null;
						// Sorts by level in descending order, so for levels -70, -50 and -80 the
						// order becomes -50, -70, -80. Each operator then keeps its strongest
						// network.
						Collections.sort(wifiList,new Comparator<ScanResult>() {
						    @Override
			                public int compare(final ScanResult object1,final ScanResult object2)
			                {
						    	return object1.level > object2.level ? -1 : (object1.level == object2.level ? 0 : 1);
			                }
			            }
						);
						
						for (ScanResult aWifiList : wifiList)
					    {
							// Only networks that checkSecurity classes as Main.OPEN are
							// considered.
							if(checkSecurity(aWifiList.capabilities).equals(Main.OPEN)){
								
								// The SSID is upper-cased before it is compared with each operator
								// constant. With no match, Operat keeps NO_OPERATEUR_CONNECTED and
								// the switch below ignores the network.
								int Operat=Main.NO_OPERATEUR_CONNECTED;								
								if (aWifiList.SSID.toUpperCase().equals(Main.FREE)){Operat=Main.OPERATEUR_FREE;}								
								if (aWifiList.SSID.toUpperCase().equals(Main.SFR)){Operat=Main.OPERATEUR_SFR;}							
								if (aWifiList.SSID.toUpperCase().equals(Main.BOUYGUES)){Operat=Main.OPERATEUR_BOUYGUES;}								
								if (aWifiList.SSID.toUpperCase().equals(Main.ORANGE)){Operat=Main.OPERATEUR_ORANGE;}
								
								switch (Operat) { 
								case Main.OPERATEUR_FREE: 
									// A slot is filled only once, by the first and therefore
									// strongest match, and only when that operator's user value is
									// not the string "null".
									if((Main.aOpenwifiListx1==null) && (!Main.OpFree_user.equals("null")))
									Main.aOpenwifiListx1=aWifiList; 
									break; 
								case Main.OPERATEUR_SFR:  
									if((Main.aOpenwifiListx2==null) && (!Main.OpSfrFon_user.equals("null")))
									Main.aOpenwifiListx2=aWifiList; 
									break; 
								case Main.OPERATEUR_BOUYGUES:  
									if((Main.aOpenwifiListx3==null) && (!Main.OpBOUYGUES_user.equals("null")))
									Main.aOpenwifiListx3=aWifiList;
									break; 
								case Main.OPERATEUR_ORANGE:  
									if((Main.aOpenwifiListx4==null) && (!Main.OpOrange_user.equals("null")))
									Main.aOpenwifiListx4=aWifiList; 
									break; 
								}
							}
						}					 
						// false leaves out the ticker, so repeated scans update the notification
						// quietly.
						UpdateData(c,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",c.getResources().getString(R.string.str_Val_Deconnected),c.getResources().getString(R.string.txt_msg0),false);

					}
					
					//EMPTY SCAN RESULT
					else{
						// With no results, all four selections are cleared and the no-Wi-Fi status
						// is shown.
						Main.aOpenwifiListx1=null;
						Main.aOpenwifiListx2=null;
						Main.aOpenwifiListx3=null;
						Main.aOpenwifiListx4=null;
						UpdateData(c,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",c.getResources().getString(R.string.str_Val_NoWifi),c.getResources().getString(R.string.txt_msg0),false);		  
					}
					Main.VerouExclusion=false;
				}
		}
	}

	 /**
	  * Static and taking a Context, so both the service and its receivers can call it. It stores
	  * the seven status values in Main before broadcasting, so listeners read the new values.
	  */
	 public static void UpdateData(Context c,int Operateur,String SSID,String Capabilities,String Level,String Canal,String Frequency,String Connexion,String MsgNotification,Boolean ShowNotificationTxt){
	
		 	Main.Value_Operateur_Connecter=Operateur;
		    Main.Value_SSID=SSID;
		    Main.Value_capabilities=Capabilities;
		    Main.Value_level=Level;
		    Main.Value_Cannal=Canal;
		    Main.Value_frequency=Frequency;					
		    Main.Value_Connexion=Connexion;		    
		 
			 if(Main.HomeIsPresent==true){
				 sendStatusBroadcast(c); 
			 }
			 
			 if(!Main.Val_Option_2.equals("OFF")){				  
					int iconNotification = 0;
					// Chooses the icon by matching the message against string resources.
					// getIdentifier returns 0 when the drawable is not found.
					if (	MsgNotification.equals(c.getResources().getString(R.string.txt_msg1)) ||
							MsgNotification.equals(c.getResources().getString(R.string.txt_msg2)) ||
							MsgNotification.equals(c.getResources().getString(R.string.txt_msg3)) ||
							MsgNotification.equals(c.getResources().getString(R.string.txt_msg4))) 
					{
						iconNotification =  c.getResources().getIdentifier("ic_launcher_on", "drawable", c.getPackageName());
					}else if (	MsgNotification.equals(c.getResources().getString(R.string.str_Val_Connexion)) ||
							MsgNotification.equals(c.getResources().getString(R.string.str_Val_Authenfication))) 
					{
						iconNotification =  c.getResources().getIdentifier("ic_launcher_co", "drawable", c.getPackageName());
					}else if (	MsgNotification.equals(c.getResources().getString(R.string.str_Val_Err_Authenfication))) 
					{
						iconNotification =  c.getResources().getIdentifier("ic_launcher_er", "drawable", c.getPackageName());
					}else{
						iconNotification =  c.getResources().getIdentifier("ic_launcher", "drawable", c.getPackageName());			  
					}			
					
					if(ShowNotificationTxt){
						// Request code 0 with no flags gives the same PendingIntent on every
						// update.
						PendingIntent pending = PendingIntent.getActivity(c, 0,	Main.intentMain, 0); 	
						Notification notification = new Notification.Builder(c)
				        .setTicker(MsgNotification)
				        .setContentTitle(c.getResources().getString(R.string.app_name))
				        .setContentText(MsgNotification)
				        .setSmallIcon(iconNotification)
				        .setContentIntent(pending)
				        .build();
						// The ongoing flag keeps the notification from being swiped away;
						// onDestroy removes it with cancel(0).
						notification.flags |= Notification.FLAG_ONGOING_EVENT;				       
						// Reusing id 0 replaces the previous notification instead of adding
						// another.
						Main.manager.notify(0, notification);		 					 
					}else{
						PendingIntent pending = PendingIntent.getActivity(c, 0,	Main.intentMain, 0); 	
						Notification notification = new Notification.Builder(c)						  
				        .setContentTitle(c.getResources().getString(R.string.app_name))
				        .setContentText(MsgNotification)
				        .setSmallIcon(iconNotification)
				        .setContentIntent(pending)
				        .build();
						notification.flags |= Notification.FLAG_ONGOING_EVENT;
						Main.manager.notify(0, notification);		  	
					}					 
				}
		
	 }    
}

/*
 * Lists the Wi‑Fi networks in range and refreshes the list on a repeating timer while Wi‑Fi is on.
 * onResume registers a receiver for Wi‑Fi state changes. When Wi‑Fi turns on, the receiver starts
 * a Timer whose task hops to the UI thread and reads the scan results. It sorts them by signal
 * strength, fills the parallel arrays and installs a new CustomList adapter. When Wi‑Fi is off or
 * unknown, the timer stops and a notice replaces the list. onPause stops the timer and unregisters
 * the receiver, so both must stay paired with onResume.
 */
package fr.belralix.magixwifi;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Scaner extends Fragment {

	View rootView;
	WifiManager mainWifi;
	ListView list;
	CustomList adapter;
	Timer timer;

	/**
	 * Parallel arrays with one slot per scan result, in the sorted order. Index i of each array
	 * describes the same network, and the click listener reads mSSID by list position.
	 */
	String[] mSSID;
	String[] mCHANNEL;
	String[] mFREQUENCE;
	String[] mSIGNAL;
	Integer[] imageId;
	
	/**
	 * Drives the scan loop from Wi‑Fi state broadcasts: only the ENABLED state starts the timer,
	 * while DISABLED and UNKNOWN stop it.
	 */
	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            TextView Wifi_Disabled = (TextView) rootView.findViewById(R.id.Wifi_Disabled);
            ListView Frame = (ListView) rootView.findViewById(R.id.list);
            switch (extraWifiState)
            {
                case WifiManager.WIFI_STATE_DISABLED:
                    if ( timer != null ) {
            			timer.cancel();
            		}
                	Frame.setVisibility(View.INVISIBLE);
                	Wifi_Disabled.setVisibility(View.VISIBLE);
                	break;
                // A cancelled Timer cannot schedule again, so a fresh one replaces it. Cancelling
                // first also keeps repeated ENABLED broadcasts from leaving two scan loops
                // running. The first tick comes after 1000 ms, then every Main.IntervalScan ms.
                case WifiManager.WIFI_STATE_ENABLED:
                	if ( timer != null ) {
            			timer.cancel();
            		}
            		timer = new Timer();
            		MyUpdaterTimerTask myUpdaterTimerTask= new MyUpdaterTimerTask();
            		timer.schedule(myUpdaterTimerTask,1000, Main.IntervalScan);
                	Frame.setVisibility(View.VISIBLE);
                	Wifi_Disabled.setVisibility(View.INVISIBLE);
                    
                    break;
                // UNKNOWN is handled like DISABLED. Transitional states such as enabling or
                // disabling fall to default and leave the timer and views as they are.
                case WifiManager.WIFI_STATE_UNKNOWN:
                	if ( timer != null ) {
            			timer.cancel();
            		}
                	Frame.setVisibility(View.INVISIBLE);
                	Wifi_Disabled.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_scaner, container, false);
		Main.Btn_Config.setBackgroundResource(R.color.Home_Menu_Up);
		Main.Btn_Reseau.setBackgroundResource(R.color.Home_Menu_Down);
		Main.Btn_Operateur.setBackgroundResource(R.color.Home_Menu_Up);
		Main.Btn_Plus.setBackgroundResource(R.color.Home_Menu_Up);
		
		list = (ListView) rootView.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // mSSID is replaced on each tick together with the adapter, so the position
                // clicked still matches the row shown.
                Toast.makeText(getActivity(), "SSID : " + mSSID[position], Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }
    @Override
    public void onPause(){
    	// The scan loop is not restarted in onResume; it resumes only when the receiver sees an
    	// ENABLED state again.
    	if ( timer != null ) {
			timer.cancel();
		}
    	getActivity().unregisterReceiver(WifiStateChangedReceiver);
    	super.onPause();
    }
    @Override
    public void onResume(){
    	// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
    	// state at once and starts the loop if Wi‑Fi is already on.
    	getActivity().registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    	super.onResume();
    }
	/**
	 * Runs on the Timer's background thread, so all view and Wi‑Fi work is posted to the UI
	 * thread.
	 */
	class MyUpdaterTimerTask extends TimerTask {
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The fragment may have been removed since the timer posted this task.
					if (!isAdded()) return;
					mainWifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
					// startScan only requests a scan. getScanResults returns the latest results
					// the system holds, so each tick may show the previous scan's networks. An
					// empty list leaves the current rows untouched.
					mainWifi.startScan();
					List<ScanResult> wifiList = mainWifi.getScanResults();
					if (!wifiList.isEmpty()) {
						// Strongest signal first
						Collections.sort(wifiList, new Comparator<ScanResult>() {
		    				@Override
		    			    public int compare(ScanResult lhs, ScanResult rhs) {
		    			          // Sorts descending by level: a network at -50 dBm comes before
		    			          // one at -70 dBm, and equal levels compare as 0.
		    			          return (lhs.level > rhs.level ? -1 : (lhs.level==rhs.level ? 0 : 1));
		    			    }
		    			});
						Integer Compteur = 0;
						Integer TailleTab = wifiList.size();
						mSSID = new String[TailleTab];
						mCHANNEL = new String[TailleTab];
						mFREQUENCE = new String[TailleTab];
						mSIGNAL = new String[TailleTab];
						imageId = new Integer[TailleTab];
						
						for (ScanResult aWifiList : wifiList) {
							mSSID[Compteur] = aWifiList.SSID;
							mCHANNEL[Compteur] = String.valueOf(Main.GetCanal(aWifiList.frequency));
							mFREQUENCE[Compteur] = String.valueOf(aWifiList.frequency);
							mSIGNAL[Compteur] = String.valueOf(aWifiList.level);
							Integer SignalIcon;
							// Picks a bar icon from the level in dBm. For example, -75 is above
							// -80 but at most -70, so it gets ic_s2; anything above -60 gets
							// ic_s4.
							if (aWifiList.level <= -90){SignalIcon = getResources().getIdentifier("ic_s0", "drawable", getActivity().getPackageName());}
							else if (aWifiList.level <= -80){SignalIcon = getResources().getIdentifier("ic_s1", "drawable", getActivity().getPackageName());}
							else if (aWifiList.level <= -70){SignalIcon = getResources().getIdentifier("ic_s2", "drawable", getActivity().getPackageName());}
							else if (aWifiList.level <= -60){SignalIcon = getResources().getIdentifier("ic_s3", "drawable", getActivity().getPackageName());}
							else{SignalIcon = getResources().getIdentifier("ic_s4", "drawable", getActivity().getPackageName());}
							
							imageId[Compteur]=SignalIcon;
							Compteur = Compteur+1;
						}
						
						// A new adapter is built from the fresh arrays on every tick rather than
						// updating the old one.
						if (list != null) {
							list.invalidateViews();
							adapter = new CustomList(getActivity(), mSSID, mCHANNEL, mFREQUENCE, mSIGNAL,imageId);		
							list.setAdapter(adapter);
						}
					}
				}
			});

		}
	}
}

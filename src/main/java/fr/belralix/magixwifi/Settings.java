/*
 * Binds three settings controls to static option strings in Main and writes each change to the
 * default SharedPreferences under the same key. The startup switch stores ON or OFF and enables or
 * disables the MyReciver component. The notification switch either calls MyService.UpdateData with
 * a message chosen by the connected operator, or calls cancel(0) on Main.manager. The interval
 * field takes seconds and, for values of 5 or more, reschedules a repeating alarm that broadcasts
 * to MyAlarme.
 */
package fr.belralix.magixwifi;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

public class Settings extends Fragment {

	Context LocalContext;
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		LocalContext = getActivity();
		Main.Btn_Config.setBackgroundResource(R.color.Home_Menu_Down);
		Main.Btn_Reseau.setBackgroundResource(R.color.Home_Menu_Up);
		Main.Btn_Operateur.setBackgroundResource(R.color.Home_Menu_Up);
		Main.Btn_Plus.setBackgroundResource(R.color.Home_Menu_Up);
		
		Switch Sw_OpeningAtStartup = (Switch)rootView.findViewById(R.id.SwitchOpeningAtStatrup);
		Switch Sw_SwitchShowNotification = (Switch)rootView.findViewById(R.id.SwitchShowNotification);
		EditText Edit_TxtUpdateInterval = (EditText)rootView.findViewById(R.id.TxtUpdateInterval);
		
		// Any stored value other than "OFF" shows as checked. These are set before the listeners
		// are attached, so loading the screen writes nothing back.
		if (Main.Val_Option_1.equals("OFF")){Sw_OpeningAtStartup.setChecked(false);}else{Sw_OpeningAtStartup.setChecked(true);}
		if (Main.Val_Option_2.equals("OFF")){Sw_SwitchShowNotification.setChecked(false);}else{Sw_SwitchShowNotification.setChecked(true);}
		Edit_TxtUpdateInterval.setText(Main.Val_Option_3);
		
		Sw_OpeningAtStartup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Main.Val_Option_1 = "ON";
					ActivateRestart();
				}else{
					Main.Val_Option_1 = "OFF";
					DesactivateRestart();
				}
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("Val_Option_1", Main.Val_Option_1).apply();	
			}
			
		});
		
		Sw_SwitchShowNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Main.Val_Option_2 = "ON";
					String MsgNotification;
					// Picks the notification text from the connected operator constant; an
					// unmatched value falls back to the same text as no operator.
					switch (Main.Value_Operateur_Connecter) {
					case Main.NO_OPERATEUR_CONNECTED:
						MsgNotification = getResources().getString(R.string.txt_msg0);
						break;
					case Main.OPERATEUR_FREE:
						MsgNotification = getResources().getString(R.string.txt_msg1);
						break;
					case Main.OPERATEUR_SFR:
						MsgNotification = getResources().getString(R.string.txt_msg2);
						break;
					case Main.OPERATEUR_BOUYGUES:
						MsgNotification = getResources().getString(R.string.txt_msg3);
						break;
					case Main.OPERATEUR_ORANGE:
						MsgNotification = getResources().getString(R.string.txt_msg4);
						break;
					default:
						MsgNotification = getResources().getString(R.string.txt_msg0);
						break;
					}
					// Passes the connection details cached in Main together with the chosen
					// message, so the notification reflects the last known state.
					MyService.UpdateData(getActivity().getApplicationContext(), Main.Value_Operateur_Connecter, Main.Value_SSID, Main.Value_capabilities, Main.Value_level, Main.Value_Cannal, Main.Value_frequency, Main.Value_Connexion,MsgNotification,true);		
				}else{
					Main.Val_Option_2 = "OFF";
					Main.manager.cancel(0);
				}
				// The preference key matches the Main field name; the value is written
				// asynchronously by apply().
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("Val_Option_2", Main.Val_Option_2).apply();	
			}
			
		});
		
		Edit_TxtUpdateInterval.addTextChangedListener(mTextEditorWatcher);
		
		return rootView;
	}
	
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable s) {
        	TextView Txt = (TextView)rootView.findViewById(R.id.TxtUpdateInterval);
        	// Runs on every keystroke, and an empty field is ignored. Typing "12" first sees "1",
        	// which is below 5 and leaves the old interval, then sees "12" and reschedules.
        	if (!Txt.getText().toString().equals(""))
        	{
        		Integer Limiter = Integer.parseInt(Txt.getText().toString());
            	if(Limiter >= 5){
            		
            		Main.Val_Option_3 = Txt.getText().toString();
            		Intent alarmIntent = new Intent(LocalContext, MyAlarme.class);
            		// The same intent and request code 0 yield a matching PendingIntent, so the
            		// new repeating alarm replaces the previous one instead of adding a second.
            		PendingIntent pendingIntent = PendingIntent.getBroadcast(LocalContext, 0, alarmIntent, 0);
					AlarmManager AlarmeManager = (AlarmManager)LocalContext.getSystemService(Context.ALARM_SERVICE);
					// The field holds seconds: "30" becomes 30000 ms. The first alarm is due
					// immediately, at the current time.
					long interval = Integer.valueOf(Main.Val_Option_3) * 1000L;
					AlarmeManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), interval, pendingIntent );
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("Val_Option_3", Main.Val_Option_3).apply();
            	}
        	}
        	
        }
    };
    
    /**
     * The component's enabled state persists across restarts, and that state is what the startup
     * switch actually controls. DONT_KILL_APP keeps the running process alive while the state
     * changes.
     */
    public void ActivateRestart(){
		PackageManager pm  = getActivity().getPackageManager();
		ComponentName componentName = new ComponentName(getActivity(), MyReciver.class);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	public void DesactivateRestart(){
		PackageManager pm  = getActivity().getPackageManager();
		ComponentName componentName = new ComponentName(getActivity(), MyReciver.class);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}

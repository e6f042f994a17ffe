/*
 * Shows a Yes/No dialog asking the user to turn Wi-Fi on, built from an Activity by the static
 * ShowMsgBox. onCreate fills the two-button layout with localized strings and sends both buttons
 * to onClick. Yes switches Wi-Fi on through the system WifiManager. No hands placeholder values
 * and the Wi-Fi-disabled text to MyService.UpdateData. Either choice closes the dialog, and since
 * it cannot be cancelled, the buttons are the only way out.
 */
package fr.belralix.magixwifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DlgBox_EnableWifi extends Dialog implements android.view.View.OnClickListener {
	
    /**
     * Owner Activity, used both for string lookups and for reaching the Wi-Fi system service.
     */
    Activity c;
    Button BTN_Yes , BTN_No;
	
    public DlgBox_EnableWifi(Activity a) {
        super(a);
        this.c = a;
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dlgbox_multiple);

        TextView MsgBox_Title= (TextView) findViewById(R.id.MsgBox_Title);
        TextView MsgBox_Body= (TextView) findViewById(R.id.MsgBox_Body);
        BTN_Yes = (Button) findViewById(R.id.BTN_Yes);
        BTN_No = (Button) findViewById(R.id.BTN_No);
        
        MsgBox_Title.setText(c.getString(R.string.Msgbox_Title_1));
        MsgBox_Body.setText(c.getString(R.string.str_EnableWifi));
        BTN_Yes.setText(c.getString(R.string.Yes));
        BTN_No.setText(c.getString(R.string.No));
        
		// rendre la boite de dialog non annulable
        setCancelable(false);
        setCanceledOnTouchOutside(false);
		 
        BTN_Yes.setOnClickListener(this);
        BTN_No.setOnClickListener(this);
    }
	@Override
    public void onClick(View v) {
		if (v.getId() == R.id.BTN_Yes) {
			WifiManager wifiManager;
			wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(true);
		} else if(v.getId() == R.id.BTN_No) {
			// No leaves Wi-Fi off and passes MyService the no-operator code, dash placeholders, a
			// "0", and the Wi-Fi-disabled message twice.
			MyService.UpdateData(c, Main.NO_OPERATEUR_CONNECTED, "-", "-", "-",
					"-", "0",c.getString(R.string.str_Val_WifiDisabled),c.getString(R.string.str_Val_WifiDisabled),true);
		}
		// Reached for both buttons, so the dialog closes after either choice.
		dismiss();
    }
	public static void ShowMsgBox(Activity activity)
    {
        DlgBox_EnableWifi cdd = new DlgBox_EnableWifi(activity);
        cdd.show();
    }	
}

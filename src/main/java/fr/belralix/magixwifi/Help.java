/*
 * Fragment for the info screen. It inflates its layout, marks the fourth menu button of Main as
 * the active one, and fills in a version line and a tappable website link.
 */
package fr.belralix.magixwifi;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Help extends Fragment {

	View rootView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_help, container, false);
		
		// Main's static buttons are assigned in its onCreate, so this must only run after that.
		// The other three get the Up colour and Btn_Plus the Down one.
		Main.Btn_Config.setBackgroundResource(R.color.Home_Menu_Up);
		Main.Btn_Reseau.setBackgroundResource(R.color.Home_Menu_Up);
		Main.Btn_Operateur.setBackgroundResource(R.color.Home_Menu_Up);
		Main.Btn_Plus.setBackgroundResource(R.color.Home_Menu_Down);

		TextView version = (TextView) rootView.findViewById(R.id.TxT_2);
		version.setText(getResources().getText(R.string.str_Info_2) + " 1.4");
		
		TextView website = (TextView) rootView.findViewById(R.id.TxT_3);
		website.setText(Html.fromHtml("<a href=\"http://www.vendor.example\">"+getString(R.string.str_Info_4)+"</a>"));
		// Without LinkMovementMethod, the anchor built by fromHtml is drawn but tapping it does
		// nothing.
		website.setMovementMethod(LinkMovementMethod.getInstance());
		
		return rootView;
	}
}

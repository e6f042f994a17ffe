/*
 * Displays a one-button message dialog whose title and body come from ShowMsgBox. The text travels
 * through two static fields that are written just before show() and read in onCreate, so every
 * instance shares them.
 */
package fr.belralix.magixwifi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DlgBox_Simple extends Dialog implements android.view.View.OnClickListener {

	Activity c;
	Button BTN_Yes;
	/**
	 * Class-wide: onCreate reads whatever was stored last, so they must be assigned before the
	 * dialog is first shown.
	 */
	static String Titre,Body;
	
	public DlgBox_Simple(Activity a) {
		super(a);
		this.c = a;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dlgbox_simple);

		TextView MsgBox_Title= (TextView) findViewById(R.id.MsgBox_Title);
		TextView MsgBox_Body= (TextView) findViewById(R.id.MsgBox_Body);
		BTN_Yes = (Button) findViewById(R.id.BTN_Yes);

		MsgBox_Title.setText(Titre);
		MsgBox_Body.setText(Body);

		BTN_Yes.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The single button only closes the dialog.
		dismiss();
	}
	
	public static void ShowMsgBox(String TitreMsg,String BodyMsg,Activity activity)
	{
		Titre = TitreMsg;
		Body = BodyMsg;
		DlgBox_Simple cdd = new DlgBox_Simple(activity);
		cdd.show();
	}	
}

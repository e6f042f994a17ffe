/*
 * A settings form for one credential pair, kept in Main.OpFree_user and Main.OpFree_pwd and copied
 * into the default SharedPreferences under keys with the same names. onCreateView inflates the
 * layout, loads the form from the static fields and attaches the listeners. The save button and
 * the password box's keyboard action both lead to Validation, which checks, stores and then leaves
 * the screen. The string "null" means no stored value: the reset button writes it, and the form
 * checks for it when it is filled. A successful save puts Main.fragment1 into frame_container.
 */
package fr.belralix.magixwifi;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class Config_FREE extends Fragment {
    /**
     * Stored so the listeners and Validation can still find the text boxes by id after
     * onCreateView has returned.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_free, container, false);

        final EditText Txt1 = (EditText) rootView.findViewById(R.id.TXT_USERNAME);
        final EditText Txt2 = (EditText) rootView.findViewById(R.id.TXT_PASSOWRD);

        final Button Btn_Enregistrer = (Button) rootView.findViewById(R.id.Btn_Enregistrer);
        final Button Btn_Initialiser = (Button) rootView.findViewById(R.id.Btn_Initialiser);
        final CheckBox CheckBoxDisplayPassword = (CheckBox) rootView.findViewById(R.id.CheckBoxDisplayPassword);

        // Only the user name is checked against the "null" marker, and the password is copied
        // whenever the user name differs. Main.OpFree_user must not be a null reference, because
        // equals is called on it.
        if(!Main.OpFree_user.equals("null")){
            Txt1.setText(Main.OpFree_user);
            Txt2.setText(Main.OpFree_pwd);
        }
        else {
            Txt1.setText("");
            Txt2.setText("");
        }
        // The check listener is not attached yet, so this triggers nothing. For that reason the
        // masking is set directly on the next line, and every new view starts with the password
        // hidden.
        CheckBoxDisplayPassword.setChecked(false);
        Txt2.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Btn_Enregistrer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Validation();
            }
        });

        Txt2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles a hardware Enter key, which comes with a KeyEvent, as well as the soft
                // keyboard Done action, where event can be null.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Validation();
                }
                // Returning false leaves the action unconsumed, so the default handling still runs
                // after Validation.
                return false;
            }
        });

        Btn_Initialiser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText Txt1 = (EditText) rootView.findViewById(R.id.TXT_USERNAME);
                EditText Txt2 = (EditText) rootView.findViewById(R.id.TXT_PASSOWRD);

                Txt1.setText("");
                Txt2.setText("");

                // Resets to the "null" marker, not to "", so onCreateView later shows an empty
                // form.
                Main.OpFree_user = "null";
                Main.OpFree_pwd = "null";

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                // apply changes the in-memory preferences immediately and saves them to disk in
                // the background.
                editor.putString("OpFree_user", Main.OpFree_user).apply();
                editor.putString("OpFree_pwd", Main.OpFree_pwd).apply();
            }
        });

        CheckBoxDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText Txt2 = (EditText) rootView.findViewById(R.id.TXT_PASSOWRD);

                // HideReturnsTransformationMethod only alters line breaks, so the password shows
                // as plain text; clearing the box masks it again.
                if (isChecked) {
                    Txt2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Txt2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        return rootView;
    }

    /**
     * Both boxes must be non-empty. For example, user "" with password "x" only shows the warning,
     * and nothing changes; a space alone still counts as content. A valid form is stored in Main,
     * then in preferences, confirmed, and followed by a change of screen.
     */
    private void Validation() {

        EditText Txt1 = (EditText) rootView.findViewById(R.id.TXT_USERNAME);
        EditText Txt2 = (EditText) rootView.findViewById(R.id.TXT_PASSOWRD);

        if ((Txt1.getText().toString().equals("")) || (Txt2.getText().toString().equals(""))){
            DlgBox_Simple.ShowMsgBox(getResources().getString(R.string.str_msgbox_title_warning),
                    getResources().getString(R.string.str_msgbox_body_FormEmpty), getActivity());
        } else {

            // The static fields are updated before the preferences, so readers of Main get the new
            // values at once.
            Main.OpFree_user = Txt1.getText().toString();
            Main.OpFree_pwd = Txt2.getText().toString();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("OpFree_user",Main.OpFree_user).apply();
            editor.putString("OpFree_pwd",Main.OpFree_pwd).apply();

            DlgBox_Simple.ShowMsgBox(getString(R.string.str_titre_Registration),
                    getString(R.string.str_body_Registration), getActivity());

            // Reuses the existing Main.fragment1 instance and adds no back-stack entry.
            FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
            fragmentManager.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
            fragmentManager.replace(R.id.frame_container, Main.fragment1).commit();
        }
    }
}

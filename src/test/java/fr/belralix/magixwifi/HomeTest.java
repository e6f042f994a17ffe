/*
 * Drives Main's Home screen through its buttons and checks what it shows and stores: operator
 * selection and frame sizes, saving and clearing each operator's account, every case of the
 * connect button, and the drawables that follow the status. Each test builds its situation first
 * (account in preferences, scan results, saved network, Wi-Fi state) and only then launches,
 * because Main and the service read that state as they start. Status changes then come from
 * clicks, from running the service that launch asked for, or from calling MyService.UpdateData
 * directly, as the login would.
 */
package fr.belralix.magixwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * Same order as USER_KEYS, so index op picks both a button and the preference key its account
     * is saved under; operators are numbered from 1 in this order, as SelectedOperateur and
     * Value_Operateur_Connecter show.
     */
    private static final int[] OPERATORS = {R.id.Btn_Free, R.id.Btn_Sfr, R.id.Btn_Bouygues, R.id.Btn_Orange};
    private static final String[] USER_KEYS = {"OpFree_user", "OpSfrFon_user", "OpBOUYGUES_user", "OpOrange_user"};

    /** FREE has an account and its hotspot is in range: the service has seen it. */
    private void freeDetected(boolean saved) throws Exception {
        account("OpFree", "jean", "pw");
        scanFinds(network("FREEWIFI", "[ESS]", -55, 2437));
        if (saved) savedNetwork("FREEWIFI");
        // Sent as a sticky broadcast before launch, so the receivers that Main and the service
        // register later still get it.
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        launch();
        // Launch only records the startService request; creating and starting the service here
        // lets it act on the scan results set above, which is what marks the operator detected.
        runStartedService();
    }

    /**
     * Layout sizes and margins are held in pixels, so the expected dp values go through the same
     * display density before being compared.
     */
    private int px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, app.getResources().getDisplayMetrics());
    }

    /**
     * Checks a square frame's size and its left and top margins, all given in dp.
     */
    private void assertFrame(int id, int size, int left, int top) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) main.findViewById(id).getLayoutParams();
        assertEquals(px(size), params.width);
        assertEquals(px(size), params.height);
        assertEquals(px(left), params.leftMargin);
        assertEquals(px(top), params.topMargin);
    }

    /**
     * The drawable resource the background was inflated from, so tests compare resource ids rather
     * than images.
     */
    private int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The portal login succeeded, as WifiReceiver reports it. */
    private void connected() {
        // Reuses the detected network's SSID, level, channel and frequency that Main already
        // holds, so a details box shown afterwards carries the values from freeDetected.
        MyService.UpdateData(app, 1, Main.Value_SSID, "OPEN", Main.Value_level, Main.Value_Cannal, Main.Value_frequency,
                app.getString(R.string.str_Val_Connected), app.getString(R.string.txt_msg1), true);
        idle();
    }

    @Test
    public void pickingAnOperatorEnlargesItAndShrinksThePreviousOne() throws Exception {
        launch();
        click(R.id.Btn_Free);
        assertFrame(R.id.Frame_Free, 90, 190, 190);
        assertEquals(main.getString(R.string.str_button_free_titre), text(main.getWindow().getDecorView(), R.id.Label_SelectedOperateur));

        click(R.id.Btn_Sfr);
        assertFrame(R.id.Frame_Free, 70, 210, 210);
        assertFrame(R.id.Frame_Sfr, 90, 190, 20);
        // Second in OPERATORS, so numbered 2.
        assertEquals(2, Main.SelectedOperateur);

        // Clicking the operator already selected keeps it enlarged instead of toggling it back.
        click(R.id.Btn_Sfr);
        assertFrame(R.id.Frame_Sfr, 90, 190, 20);
        assertEquals(main.getString(R.string.str_button_sfr_titre), text(main.getWindow().getDecorView(), R.id.Label_SelectedOperateur));
    }

    @Test
    public void eachOperatorAccountIsSavedShownAgainAndReloaded() throws Exception {
        launch();
        for (int op = 0; op < 4; op++) {
            click(OPERATORS[op]);
            click(R.id.Btn_Configuration);
            ((EditText) main.findViewById(R.id.TXT_USERNAME)).setText("user" + op);
            ((EditText) main.findViewById(R.id.TXT_PASSOWRD)).setText("pass" + op);
            // Saving shows the registration box and returns to Home, which is where the next
            // operator's button lives.
            click(R.id.Btn_Enregistrer);

            assertEquals(main.getString(R.string.str_body_Registration), lastBox());
            assertTrue(Main.fragment1.isVisible());
            assertEquals("user" + op, PreferenceManager.getDefaultSharedPreferences(app).getString(USER_KEYS[op], null));
            // Derives the password key, e.g. "OpFree_user" becomes "OpFree_pwd".
            assertEquals("pass" + op, PreferenceManager.getDefaultSharedPreferences(app).getString(USER_KEYS[op].replace("user", "pwd"), null));

            // Reopening the form must prefill both fields from what was saved.
            click(R.id.Btn_Configuration);
            assertEquals("user" + op, ((EditText) main.findViewById(R.id.TXT_USERNAME)).getText().toString());
            assertEquals("pass" + op, ((EditText) main.findViewById(R.id.TXT_PASSOWRD)).getText().toString());
            // Back from the form to Home before the next operator is picked.
            main.onBackPressed();
            idle();
        }
        // "null" is the text the app keeps for an absent account (see
        // anEmptyFieldWarnsAndStoresNothing), so overwriting the fields proves InitServiceData
        // reloads every one of them from preferences.
        Main.OpFree_user = Main.OpSfrFon_user = Main.OpBOUYGUES_user = Main.OpOrange_user = "null";
        Main.InitServiceData(app);
        assertEquals("user0", Main.OpFree_user);
        assertEquals("pass1", Main.OpSfrFon_pwd);
        assertEquals("user2", Main.OpBOUYGUES_user);
        assertEquals("pass3", Main.OpOrange_pwd);
    }

    @Test
    public void configurationWithoutOperatorShowsTheNoOperatorBox() throws Exception {
        launch();
        click(R.id.Btn_Configuration);
        // With no operator selected the form does not open and Home stays shown.
        assertEquals(main.getString(R.string.str_msgbox_body_no_opeator_selected), lastBox());
        assertTrue(Main.fragment1.isVisible());
    }

    @Test
    public void anEmptyFieldWarnsAndStoresNothing() throws Exception {
        launch();
        click(R.id.Btn_Orange);
        click(R.id.Btn_Configuration);
        ((EditText) main.findViewById(R.id.TXT_USERNAME)).setText("paul");
        click(R.id.Btn_Enregistrer);
        assertEquals(main.getString(R.string.str_msgbox_body_FormEmpty), lastBox());
        // Main's field keeps its "null" text and the preference key is never written.
        assertEquals("null", Main.OpOrange_user);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("OpOrange_user"));
    }

    @Test
    public void initialiserClearsTheAccountToNull() throws Exception {
        account("OpBOUYGUES", "luc", "pw");
        launch();
        click(R.id.Btn_Bouygues);
        click(R.id.Btn_Configuration);
        click(R.id.Btn_Initialiser);
        assertEquals("", ((EditText) main.findViewById(R.id.TXT_USERNAME)).getText().toString());
        assertEquals("null", Main.OpBOUYGUES_user);
        // The cleared password is stored as the text "null" rather than removed; the default ""
        // would come back only if the key were gone.
        assertEquals("null", PreferenceManager.getDefaultSharedPreferences(app).getString("OpBOUYGUES_pwd", ""));
    }

    @Test
    public void theCheckboxShowsAndHidesThePassword() throws Exception {
        launch();
        click(R.id.Btn_Sfr);
        click(R.id.Btn_Configuration);
        EditText password = (EditText) main.findViewById(R.id.TXT_PASSOWRD);
        CheckBox show = (CheckBox) main.findViewById(R.id.CheckBoxDisplayPassword);
        // Hidden by default; each click on the box flips the transformation.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void doneOnThePasswordSavesAndBackReturnsHome() throws Exception {
        launch();
        click(R.id.Btn_Free);
        click(R.id.Btn_Configuration);
        // Back from the form without saving also returns to Home.
        main.onBackPressed();
        idle();
        assertTrue(Main.fragment1.isVisible());

        click(R.id.Btn_Configuration);
        ((EditText) main.findViewById(R.id.TXT_USERNAME)).setText("anne");
        EditText password = (EditText) main.findViewById(R.id.TXT_PASSOWRD);
        password.setText("pw");
        // The keyboard's Done action on the password field saves as the save button does and
        // returns Home too.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("anne", Main.OpFree_user);
        assertTrue(Main.fragment1.isVisible());
    }

    @Test
    public void connectWithoutOperatorShowsTheNoOperatorBox() throws Exception {
        launch();
        click(R.id.Btn_Connexion);
        assertEquals(main.getString(R.string.str_msgbox_body_no_opeator_connexion), lastBox());
    }

    @Test
    public void connectToAnUndetectedOperatorTellsWhetherItHasAnAccount() throws Exception {
        // Operator 2 has an account but nothing in range; operator 3 has neither, and each case
        // gets its own box.
        account("OpSfrFon", "zoe", "pw");
        launch();
        click(R.id.Btn_Bouygues);
        click(R.id.Btn_Connexion);
        assertEquals(main.getString(R.string.str_msgbox_body_no_connexion_bouygues), lastBox());
        click(R.id.Btn_Sfr);
        click(R.id.Btn_Connexion);
        assertEquals(main.getString(R.string.str_msgbox_body_no_detectionn_sfr), lastBox());
        // Neither attempt starts a connection.
        assertFalse(Main.ConnexionActivated);
    }

    @Test
    public void connectJoinsTheDetectedSavedNetwork() throws Exception {
        // The hotspot is saved on the device, so connect can join it.
        freeDetected(true);
        click(R.id.Btn_Free);
        click(R.id.Btn_Connexion);
        // Connect copies the detected network into Main: level -55 is kept as text, and the test
        // expects channel "6" from frequency 2437.
        assertEquals(main.getString(R.string.str_Val_Connexion), Main.Value_Connexion);
        assertEquals(1, Main.Value_Operateur_Connecter);
        assertEquals("FREEWIFI", Main.Value_SSID);
        assertEquals("-55", Main.Value_level);
        assertEquals("6", Main.Value_Cannal);
        assertEquals("2437", Main.Value_frequency);
        assertTrue(Main.ConnexionActivated);
        // While the attempt runs, the button's label shows the connecting status.
        assertEquals(main.getString(R.string.str_Val_Connexion), ((Button) main.findViewById(R.id.Btn_Connexion)).getText().toString());
    }

    @Test
    public void connectWithoutASavedNetworkEndsInAConnectionError() throws Exception {
        freeDetected(false);
        click(R.id.Btn_Free);
        // Clicked without idle(), so the error is read before queued main-looper work runs; once
        // that work runs the status moves on, as the rotation test shows.
        main.findViewById(R.id.Btn_Connexion).performClick();
        assertEquals(main.getString(R.string.str_Val_Err_Connexion), Main.Value_Connexion);
        // The failed attempt resets the connected operator to 0.
        assertEquals(0, Main.Value_Operateur_Connecter);
        assertFalse(Main.ConnexionActivated);
    }

    @Test
    public void afterARotationHomeStillShowsTheNextStatus() throws Exception {
        freeDetected(false);
        // Recreating the activity acts as a rotation; Main's fragments are static fields, so Home
        // must still receive status updates after its views are rebuilt.
        controller.recreate();
        main = controller.get();
        idle();
        click(R.id.Btn_Free);
        click(R.id.Btn_Connexion);
        // The connection error sends Home to a new scan, whose result it shows.
        assertEquals(main.getString(R.string.str_Val_Deconnected), ((Button) main.findViewById(R.id.Btn_Connexion)).getText().toString());
    }

    @Test
    public void whileConnectedOnlyItsButtonAnswersAndConnectDisconnects() throws Exception {
        freeDetected(true);
        click(R.id.Btn_Free);
        click(R.id.Btn_Connexion);
        connected();

        // While connected, tapping the connected operator shows its network details instead of
        // selecting it, with the signal followed by a percent sign.
        click(R.id.Btn_Free);
        assertEquals("SSID : FREEWIFI\nSIGNAL : -55%\nFREQUENCE : 2437\nCANAL : 6", lastBox());
        Dialog shown = ShadowDialog.getLatestDialog();
        // Another operator's button does nothing while connected: no new dialog, and the selection
        // stays 1.
        click(R.id.Btn_Orange);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(1, Main.SelectedOperateur);

        assertTrue(main.findViewById(R.id.Btn_Connexion).isEnabled());
        // Connect now disconnects: the status returns to disconnected and the connected operator
        // to 0.
        click(R.id.Btn_Connexion);
        assertFalse(Main.ConnexionActivated);
        assertEquals(main.getString(R.string.str_Val_Deconnected), Main.Value_Connexion);
        assertEquals(0, Main.Value_Operateur_Connecter);
    }

    @Test
    public void homeFollowsTheStatus() throws Exception {
        // Operator 4 has an account but is out of range and operator 2 has no account, so the scan
        // yields three different backgrounds.
        account("OpOrange", "eve", "pw");
        freeDetected(true);
        assertEquals(R.drawable.ic_operateur_detected, background(R.id.Btn_Free));
        assertEquals(R.drawable.ic_operateur_not_configured, background(R.id.Btn_Sfr));
        assertEquals(R.drawable.ic_operateur_not_detected, background(R.id.Btn_Orange));
        assertEquals(R.drawable.button_green_selector, background(R.id.Btn_Connexion));
        assertEquals(R.drawable.ic_main_no_connexion, background(R.id.Frame_Main_Circle));
        assertTrue(main.findViewById(R.id.Btn_Connexion).isEnabled());

        // During the attempt the other operators, configuration and connect itself are all
        // disabled.
        click(R.id.Btn_Free);
        click(R.id.Btn_Connexion);
        assertEquals(R.drawable.ic_operateur_connected, background(R.id.Btn_Free));
        assertEquals(R.drawable.ic_operateur_disabled, background(R.id.Btn_Orange));
        assertEquals(R.drawable.container_dropshadow_gray, background(R.id.Btn_Connexion));
        assertEquals(R.drawable.uc_btn_config_disable, background(R.id.Btn_Configuration));
        assertEquals(R.drawable.ic_main_co_connexion, background(R.id.Frame_Main_Circle));
        assertFalse(main.findViewById(R.id.Btn_Connexion).isEnabled());
        assertFalse(main.findViewById(R.id.Btn_Configuration).isEnabled());

        // Once connected, connect turns red, shows the connected label and acts as the disconnect
        // button.
        connected();
        assertEquals(R.drawable.button_red_selector, background(R.id.Btn_Connexion));
        assertEquals(R.drawable.ic_main_ok_connexion, background(R.id.Frame_Main_Circle));
        assertEquals(app.getColor(R.color.LightWhite), ((Button) main.findViewById(R.id.Btn_Connexion)).getCurrentTextColor());
        assertEquals(app.getString(R.string.str_Val_Connected), ((Button) main.findViewById(R.id.Btn_Connexion)).getText().toString());
    }

    @Test
    public void theEnableWifiPromptShowsOnceEachTimeMainResumes() throws Exception {
        // Disabled before launch, so Main shows its prompt as it starts.
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Yes turns Wi-Fi on and dismisses the prompt.
        prompt.findViewById(R.id.BTN_Yes).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertFalse(prompt.isShowing());

        // Wi-Fi goes off again, yet switching screens must not ask again: the latest dialog is
        // still the first prompt.
        wifi.setWifiEnabled(false);
        click(R.id.Btn_Plus);
        click(R.id.Btn_Operateur);
        assertSame(prompt, ShadowDialog.getLatestDialog());

        // Only a new resume asks again, with a new dialog.
        controller.pause().resume();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(prompt, again);
        // No leaves Wi-Fi off, reports it disabled, and disables connect while keeping
        // configuration usable.
        again.findViewById(R.id.BTN_No).performClick();
        idle();
        assertEquals(app.getString(R.string.str_Val_WifiDisabled), Main.Value_Connexion);
        assertFalse(again.isShowing());
        assertFalse(main.findViewById(R.id.Btn_Connexion).isEnabled());
        assertTrue(main.findViewById(R.id.Btn_Configuration).isEnabled());
        assertFalse(wifi.isWifiEnabled());
    }
}

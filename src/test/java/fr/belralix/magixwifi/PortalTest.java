/*
 * Runs Home's connect against a captive portal served by a separate Java process, then has the
 * device report that it joined Wi-Fi so WifiReceiver performs the login. Each test starts its own
 * portal, holding one account per operator, before the app launches, and kills it afterwards. The
 * login runs off the main thread, so its result is read from the posted notification after polling
 * until it leaves the in-progress statuses.
 */
package fr.belralix.magixwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Home's connect, then the portal login through the stand-in portal of stubs/, started fresh for each test. */
@RunWith(AppTestRunner.class)
public class PortalTest extends AppTestBase {

    private Process portal;

    @Before
    public void startPortal() throws Exception {
        // Runs the portal's source file directly with the same Java installation; it takes a
        // keystore path and its password, then one operator=user:password account each, which the
        // credentials used by the tests must match.
        portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CaptivePortal.java",
                System.getProperty("portal.keystore"), "changeit",
                "FREE=jean:free-pw", "SFR=zoe:sfr-pw", "BOUYGUES=luc:bytel-pw", "ORANGE=eve:orange-pw")
                .redirectErrorStream(true).start();
        // Blocks until the portal prints its ready line; with stderr merged into stdout, a start
        // failure shows up as the failing value here.
        assertEquals("portal ready", new BufferedReader(new InputStreamReader(portal.getInputStream())).readLine());
    }

    @After
    public void stopPortal() throws Exception {
        portal.destroy();
        // Waits for the process to end, so it is gone before the next test starts another.
        portal.waitFor();
    }

    /** With this account saved, the user connects to the operator's detected hotspot and the device joins it. */
    private void connect(String key, String user, String password, String ssid, int button) throws Exception {
        // Turns the notification on, since joined() and assertConnected read the login's result
        // from it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Val_Option_2", "ON").commit();
        account(key, user, password);
        scanFinds(network(ssid, "[ESS]", -60, 2437));
        savedNetwork(ssid);
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        launch();
        runStartedService();
        click(button);
        click(R.id.Btn_Connexion);
        joined();
    }

    /** The device reports that it has joined the Wi-Fi network. */
    private void joined() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected Wi-Fi one and the supplicant completed;
        // CONNECTIVITY_ACTION then tells the app.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The login runs in the background: its last step posts the notification of its result.
        for (int waited = 0; waited < 200 && (notified(R.string.str_Val_Connexion) || notified(R.string.str_Val_Authenfication)); waited++) {
            Thread.sleep(100);
        }
    }

    private boolean notified(int message) {
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // Reads the notification with id 0, the one the app replaces on each update.
        return posted != null && app.getString(message).equals(posted.extras.getString(Notification.EXTRA_TEXT));
    }

    private void assertConnected(int operator, int message) {
        assertEquals(app.getString(R.string.str_Val_Connected), Main.Value_Connexion);
        assertEquals(operator, Main.Value_Operateur_Connecter);
        assertTrue(notified(message));
    }

    @Test
    public void freeLogsIn() throws Exception {
        connect("OpFree", "jean", "free-pw", "FREEWIFI", R.id.Btn_Free);
        // Operators 1 to 4 each report their own number and their own message, txt_msg1 to
        // txt_msg4.
        assertConnected(1, R.string.txt_msg1);
    }

    @Test
    public void sfrLogsInWithTheChallengeResponse() throws Exception {
        connect("OpSfrFon", "zoe", "sfr-pw", "SFR WIFI FON", R.id.Btn_Sfr);
        assertConnected(2, R.string.txt_msg2);
    }

    @Test
    public void bouyguesLogsIn() throws Exception {
        connect("OpBOUYGUES", "luc", "bytel-pw", "BOUYGUES TELECOM WI-FI", R.id.Btn_Bouygues);
        assertConnected(3, R.string.txt_msg3);
    }

    @Test
    public void orangeLogsIn() throws Exception {
        connect("OpOrange", "eve", "orange-pw", "ORANGE", R.id.Btn_Orange);
        assertConnected(4, R.string.txt_msg4);
    }

    @Test
    public void aWrongPasswordEndsInTheAuthenticationError() throws Exception {
        connect("OpSfrFon", "zoe", "not-the-password", "SFR WIFI FON", R.id.Btn_Sfr);
        assertEquals(app.getString(R.string.str_Val_Err_Authenfication), Main.Value_Connexion);
        assertFalse(Main.ConnexionActivated);
    }

    @Test
    public void joiningWifiWithoutAConnectRequestLogsNothingIn() throws Exception {
        account("OpFree", "jean", "free-pw");
        launch();
        runStartedService();
        joined();
        // Without a connect request nothing logs in and the status stays disconnected; the
        // notification is off here, so joined() returns without waiting.
        assertEquals(app.getString(R.string.str_Val_Deconnected), Main.Value_Connexion);
        assertFalse(WifiReceiver.VerifierConnexion());
    }
}

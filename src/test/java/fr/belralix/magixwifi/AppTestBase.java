package fr.belralix.magixwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Each test starts as in a new process: Main's shared state and the local broadcast hub are fresh. */
public abstract class AppTestBase {

    protected Application app;
    protected WifiManager wifi;
    protected ActivityController<Main> controller;
    protected Main main;

    @Before
    public void freshProcess() throws Exception {
        Main.fragment1 = new Home();
        Main.fragment2 = new Settings();
        Main.fragment3 = new Scaner();
        Main.fragment4 = new Help();
        Main.ScanStat = false;
        Main.ServiceStat = false;
        MyService.BroadCastIsregistred = null;
        Field hub = LocalBroadcastManager.class.getDeclaredField("mInstance");
        hub.setAccessible(true);
        hub.set(null, null);
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** The activity goes away at the end, as it would when the user leaves; the scanner's timer stops with it. */
    @After
    public void leave() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Launches the app as the launcher does: the package's launch intent, resolved to its activity. */
    @SuppressWarnings("unchecked")
    protected Main launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        controller = (ActivityController<Main>) Robolectric.buildActivity(activity, launcher).setup();
        main = controller.get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The body of the dialog box shown last. */
    protected static String lastBox() {
        Dialog box = ShadowDialog.getLatestDialog();
        return box == null ? null : text(box.getWindow().getDecorView(), R.id.MsgBox_Body);
    }

    protected static ScanResult network(String ssid, String capabilities, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    /** Wi-Fi's state as the device reports it: set, then broadcast sticky. */
    protected void wifiState(int state) {
        wifi.setWifiEnabled(state == WifiManager.WIFI_STATE_ENABLED);
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        idle();
    }

    /** The system's part of the startService call that the app made last: create and start it. */
    protected ServiceController<MyService> runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** The user saved this account for the operator whose preference keys start with key. */
    protected void account(String key, String user, String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(key + "_user", user).putString(key + "_pwd", password).commit();
    }

    /** The device has this network among its saved ones. */
    protected void savedNetwork(String ssid) {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + ssid + "\"";
        wifi.addNetwork(saved);
    }

    /** The device's scan finds these networks. */
    protected void scanFinds(ScanResult... results) {
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }
}

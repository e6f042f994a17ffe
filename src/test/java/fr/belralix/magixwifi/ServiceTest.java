/*
 * Exercises MyService and what surrounds it: its start notification, its reaction to Wi-Fi state
 * and scan results, the open network it keeps in Main for each operator, the notification icon per
 * message, the repeating alarm and the boot receiver. Scans are counted by a receiver for the
 * scan-results broadcast, registered after launch so that only later scans count.
 */
package fr.belralix.magixwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(AppTestRunner.class)
public class ServiceTest extends AppTestBase {

    /**
     * Incremented by countScans' receiver; each test gets a new instance, so it starts at 0.
     */
    private int scans;

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void notificationOption(String value) {
        // "ON" turns the notification on; when unset, none is posted (see
        // withTheNotificationOffNoneIsPosted).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Val_Option_2", value).commit();
    }

    /** Counts the scans that the device runs. */
    private void countScans() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans++;
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Test
    public void theServiceReportsItsStartFollowsWifiAndCleansUp() throws Exception {
        notificationOption("ON");
        scanFinds(network("FREEWIFI", "[ESS]", -60, 2412));
        // Only the user name is stored; that is enough for the account to count here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("OpFree_user", "jean").commit();
        launch();
        countScans();
        ServiceController<MyService> service = runStartedService();
        assertTrue(Main.ServiceStat);
        // The first notification the service posts tells that it started.
        assertEquals(app.getString(R.string.txt_ServiceStart), notifications().getNotification(0).extras.getString(Notification.EXTRA_TEXT));

        wifiState(WifiManager.WIFI_STATE_ENABLED);
        // Turning Wi-Fi on triggers exactly one scan, and its open network becomes operator 1's.
        assertEquals(1, scans);
        assertEquals("FREEWIFI", Main.aOpenwifiListx1.SSID);
        assertEquals(app.getString(R.string.str_Val_Deconnected), Main.Value_Connexion);

        wifiState(WifiManager.WIFI_STATE_DISABLED);
        // Off clears the kept network and reports Wi-Fi disabled.
        assertNull(Main.aOpenwifiListx1);
        assertEquals(app.getString(R.string.str_Val_WifiDisabled), Main.Value_Connexion);

        wifiState(WifiManager.WIFI_STATE_ENABLED);
        // Blanked so the next assertion proves UNKNOWN itself sets the disabled status; Wi-Fi was
        // turned on first so UNKNOWN is a change.
        Main.Value_Connexion = "";
        wifiState(WifiManager.WIFI_STATE_UNKNOWN);
        assertNull(Main.aOpenwifiListx1);
        assertEquals(app.getString(R.string.str_Val_WifiDisabled), Main.Value_Connexion);

        wifiState(WifiManager.WIFI_STATE_ENABLED);
        // Destroy clears ServiceStat, removes the notification and unregisters receivers; the
        // prefix check also covers MyService's nested and anonymous classes, whose names start
        // with MyService's name.
        service.destroy();
        assertFalse(Main.ServiceStat);
        assertNull(notifications().getNotification(0));
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver().getClass().getName().startsWith(MyService.class.getName()));
        }
    }

    @Test
    public void eachOperatorKeepsItsStrongestOpenNetworkWhenItHasAnAccount() throws Exception {
        // Operator 3 has no account.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("OpFree_user", "jean").putString("OpSfrFon_user", "zoe").putString("OpOrange_user", "eve").commit();
        ScanResult weakFree = network("FREEWIFI", "[ESS]", -80, 2412);
        ScanResult strongFree = network("FreeWifi", "[ESS]", -45, 2437);
        ScanResult orange = network("orange", "[ESS]", -70, 2462);
        // Both spellings of operator 1's name count and the stronger, -45, wins; operator 2's
        // network is the strongest at -40 but secured, so it keeps none; operator 3's is open but
        // has no account.
        scanFinds(weakFree, strongFree, network("SFR WIFI FON", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                network("BOUYGUES TELECOM WI-FI", "[ESS]", -50, 2412), orange);
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        launch();
        runStartedService();

        // Same object, not a copy: Main keeps the ScanResult itself.
        assertSame(strongFree, Main.aOpenwifiListx1);
        assertNull(Main.aOpenwifiListx2);
        assertNull(Main.aOpenwifiListx3);
        assertSame(orange, Main.aOpenwifiListx4);
        assertEquals(R.drawable.ic_operateur_detected, shadowOf(main.findViewById(R.id.Btn_Orange).getBackground()).getCreatedFromResId());
    }

    @Test
    public void emptyResultsClearTheOperatorsAndReportNoWifi() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("OpOrange_user", "eve").commit();
        scanFinds(network("ORANGE", "[ESS]", -70, 2462));
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        launch();
        runStartedService();
        assertEquals(R.drawable.ic_operateur_detected, shadowOf(main.findViewById(R.id.Btn_Orange).getBackground()).getCreatedFromResId());

        // An empty result list, then the broadcast the device sends when a scan ends.
        scanFinds();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertNull(Main.aOpenwifiListx4);
        assertEquals(app.getString(R.string.str_Val_NoWifi), Main.Value_Connexion);
        assertEquals(R.drawable.ic_operateur_not_detected, shadowOf(main.findViewById(R.id.Btn_Orange).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theNotificationIconFollowsTheMessage() throws Exception {
        notificationOption("ON");
        launch();
        // Paired with icons below: the four success messages give ic_launcher_on, connecting and
        // authenticating give ic_launcher_co, the authentication error ic_launcher_er, and
        // txt_msg0 the plain icon.
        int[] messages = {R.string.txt_msg1, R.string.txt_msg2, R.string.txt_msg3, R.string.txt_msg4,
                R.string.str_Val_Connexion, R.string.str_Val_Authenfication, R.string.str_Val_Err_Authenfication, R.string.txt_msg0};
        int[] icons = {R.drawable.ic_launcher_on, R.drawable.ic_launcher_on, R.drawable.ic_launcher_on, R.drawable.ic_launcher_on,
                R.drawable.ic_launcher_co, R.drawable.ic_launcher_co, R.drawable.ic_launcher_er, R.drawable.ic_launcher};
        for (int i = 0; i < messages.length; i++) {
            // The last argument alternates; neither the icon nor the ongoing flag may depend on
            // it.
            MyService.UpdateData(app, 0, "-", "-", "-", "-", "0", app.getString(R.string.str_Val_Deconnected), app.getString(messages[i]), i % 2 == 0);
            Notification posted = notifications().getNotification(0);
            assertEquals(app.getString(messages[i]), posted.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(icons[i], posted.getSmallIcon().getResId());
            assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        }
        // Every post reuses id 0, so eight updates leave a single notification.
        assertEquals(1, notifications().size());
    }

    @Test
    public void withTheNotificationOffNoneIsPosted() throws Exception {
        launch();
        runStartedService();
        MyService.UpdateData(app, 0, "-", "-", "-", "-", "0", app.getString(R.string.str_Val_Deconnected), app.getString(R.string.txt_msg1), true);
        // Not even the service-start notification is posted.
        assertEquals(0, notifications().size());
    }

    @Test
    public void theAlarmRebuildsLostStateAndScansUnlessConnecting() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("OpFree_user", "jean").commit();
        scanFinds(network("FREEWIFI", "[ESS]", -60, 2412));
        launch();
        countScans();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Launch scheduled a repeating alarm every 10000 ms.
        assertEquals(10000, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // Clearing these statics mimics a process that lost Main's state while the alarm stayed
        // scheduled.
        Main.ScanStat = false;
        Main.OpFree_user = null;
        // Firing the alarm's PendingIntent sets ScanStat again, reloads the user from preferences
        // and runs one scan.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();
        assertTrue(Main.ScanStat);
        assertEquals("jean", Main.OpFree_user);
        assertEquals(1, scans);

        // While a connection is active the alarm skips its scan, so the count stays 1.
        Main.ConnexionActivated = true;
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();
        assertEquals(1, scans);
    }

    @Test
    public void bootStartsTheServiceOnceOpenAtStartupEnablesIt() throws Exception {
        ComponentName boot = new ComponentName(app, MyReciver.class);
        // The boot receiver ships disabled.
        assertFalse(app.getPackageManager().getReceiverInfo(boot, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
        launch();
        // Drops launch's start request, so the one read below can only come from the boot
        // broadcast.
        shadowOf(app).clearStartedServices();
        click(R.id.Btn_Config);
        // The open-at-startup switch enables the boot receiver component.
        main.findViewById(R.id.SwitchOpeningAtStatrup).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

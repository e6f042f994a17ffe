/*
 * Tests the settings screen. Each test writes the three option strings to the default shared
 * preferences, launches the app and opens the settings tab, then changes a switch or the interval
 * field. It checks what was saved and what followed: whether the boot receiver is enabled, the
 * notification with id 0, the static fields on Main, and the repeating alarm as seen through
 * Robolectric's shadow alarm manager.
 */
package fr.belralix.magixwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(AppTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Set only by openSettings, so it is null in any test that reads it before that call.
     */
    private SharedPreferences preferences;

    /**
     * The values are committed before launch so that the activity finds them when it starts;
     * commit writes synchronously, so nothing is still pending when launch runs.
     */
    private void openSettings(String opening, String notification, String interval) throws Exception {
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("Val_Option_1", opening).putString("Val_Option_2", notification)
                .putString("Val_Option_3", interval).commit();
        launch();
        click(R.id.Btn_Config);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theOptionsShowTheirSavedValues() throws Exception {
        openSettings("ON", "OFF", "25");
        // "ON" must show as a checked switch and "OFF" as unchecked, while the interval appears
        // exactly as it was stored.
        assertTrue(((Switch) main.findViewById(R.id.SwitchOpeningAtStatrup)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.SwitchShowNotification)).isChecked());
        assertEquals("25", ((EditText) main.findViewById(R.id.TxtUpdateInterval)).getText().toString());
    }

    @Test
    public void openAtStartupStoresItAndSwitchesTheBootReceiver() throws Exception {
        openSettings("OFF", "OFF", "10");
        ComponentName boot = new ComponentName(app, MyReciver.class);
        Switch opening = (Switch) main.findViewById(R.id.SwitchOpeningAtStatrup);
        // Each click flips the switch: first from OFF to ON, which must store "ON" and enable the
        // boot receiver, then back to OFF, which must store "OFF" and disable it.
        opening.performClick();
        assertEquals("ON", preferences.getString("Val_Option_1", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        opening.performClick();
        assertEquals("OFF", preferences.getString("Val_Option_1", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void showNotificationStoresItAndPostsOrCancels() throws Exception {
        openSettings("OFF", "OFF", "10");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Switch show = (Switch) main.findViewById(R.id.SwitchShowNotification);
        show.performClick();
        assertEquals("ON", preferences.getString("Val_Option_2", null));
        // Turning the switch on must post notification id 0 with the text of txt_msg0.
        assertEquals(app.getString(R.string.txt_msg0), shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        show.performClick();
        assertEquals("OFF", preferences.getString("Val_Option_2", null));
        // After the switch is turned off, the shadow has no notification under id 0, so the
        // notification was cancelled.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void showingTheNotificationWhileConnectedKeepsTheConnection() throws Exception {
        openSettings("OFF", "OFF", "10");
        // Seeds connection data before the toggle. Turning the notification on must leave Main's
        // connection status, operator index 2 and SSID unchanged, and the text must be txt_msg2
        // rather than txt_msg0.
        MyService.UpdateData(app, 2, "SFR WIFI FON", "OPEN", "-60", "6", "2437", app.getString(R.string.str_Val_Connected), app.getString(R.string.txt_msg2), true);
        ((Switch) main.findViewById(R.id.SwitchShowNotification)).performClick();
        assertEquals(app.getString(R.string.str_Val_Connected), Main.Value_Connexion);
        assertEquals(2, Main.Value_Operateur_Connecter);
        assertEquals("SFR WIFI FON", Main.Value_SSID);
        assertEquals(app.getString(R.string.txt_msg2), shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anIntervalOfFiveSecondsOrMoreIsStoredAndResetsTheAlarm() throws Exception {
        openSettings("OFF", "OFF", "10");
        EditText interval = (EditText) main.findViewById(R.id.TxtUpdateInterval);
        // The field is cleared first so that "4" is the whole value. A value below five is
        // rejected: "10" stays stored and the alarm keeps its 10 000 ms period.
        interval.setText("");
        interval.setText("4");
        assertEquals("10", preferences.getString("Val_Option_3", null));
        assertEquals(10000, alarms().peekNextScheduledAlarm().interval);

        interval.setText("30");
        assertEquals("30", preferences.getString("Val_Option_3", null));
        assertEquals("30", Main.Val_Option_3);
        // The stored seconds become the alarm period in milliseconds, so 30 gives 30 000.
        assertEquals(30000, alarms().peekNextScheduledAlarm().interval);
        // Only one alarm is scheduled, so rescheduling replaces the old alarm instead of adding a
        // second one.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}

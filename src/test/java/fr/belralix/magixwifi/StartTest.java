/*
 * Tests app start and navigation. The first test seeds preferences, launches, and checks several
 * results: the home screen shows with the operator tab marked, the settings are loaded into Main's
 * static fields, a repeating alarm aimed at MyAlarme uses the stored interval, and MyService has
 * started. Other tests click every tab, check the help screen's version and link, and check that
 * back leaves the app from each screen.
 */
package fr.belralix.magixwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(AppTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launchShowsHomeLoadsSettingsSetsAlarmAndStartsService() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("Val_Option_3", "30").putString("OpSfrFon_user", "marie").putString("OpSfrFon_pwd", "secret").commit();

        launch();

        assertTrue(Main.fragment1.isVisible());
        assertMarked(Main.Btn_Operateur);
        assertEquals("30", Main.Val_Option_3);
        assertEquals("marie", Main.OpSfrFon_user);
        // An account with no stored value reads as the string "null", not as a Java null.
        assertEquals("null", Main.OpFree_user);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The stored "30" seconds becomes a period of 30 000 ms.
        assertEquals(30000, alarm.interval);
        assertEquals(MyAlarme.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachTabOpensItsScreenAndMarksItself() throws Exception {
        launch();
        LinearLayout[] tabs = {Main.Btn_Config, Main.Btn_Reseau, Main.Btn_Operateur, Main.Btn_Plus};
        // Parallel to tabs: the tab at index i must show screens[i], so the operator tab maps to
        // fragment1.
        Fragment[] screens = {Main.fragment2, Main.fragment3, Main.fragment1, Main.fragment4};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].performClick();
            idle();
            assertTrue(screens[i].isVisible());
            for (LinearLayout tab : tabs) {
                // After each click, only the clicked tab is marked and all the others are
                // unmarked.
                if (tab == tabs[i]) assertMarked(tab); else assertUnmarked(tab);
            }
        }
    }

    @Test
    public void helpShowsVersionAndLink() throws Exception {
        launch();
        click(R.id.Btn_Plus);
        TextView version = (TextView) main.findViewById(R.id.TxT_2);
        // The version label is str_Info_2 followed by a space and "1.4".
        assertEquals(main.getString(R.string.str_Info_2) + " 1.4", version.getText().toString());
        TextView link = (TextView) main.findViewById(R.id.TxT_3);
        // The link text carries a URLSpan. The test reads the first span's URL and checks that the
        // visible text is str_Info_4, not the URL.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), URLSpan.class);
        assertEquals("http://www.vendor.example", spans[0].getURL());
        assertEquals(main.getString(R.string.str_Info_4), link.getText().toString());
    }

    @Test
    public void backOnAnyOfTheFourScreensLeavesTheApp() throws Exception {
        for (int tab : new int[] {R.id.Btn_Operateur, R.id.Btn_Config, R.id.Btn_Reseau, R.id.Btn_Plus}) {
            // Each tab is tried after freshProcess and a new launch, so a single back press must
            // finish the activity from any of the four screens.
            freshProcess();
            launch();
            click(tab);
            main.onBackPressed();
            assertTrue(main.isFinishing());
        }
    }

    private void assertMarked(LinearLayout tab) {
        // The background must be a ColorDrawable; any other drawable type fails the cast before
        // the colour is compared.
        assertEquals(app.getColor(R.color.Home_Menu_Down), ((ColorDrawable) tab.getBackground()).getColor());
    }

    private void assertUnmarked(LinearLayout tab) {
        assertEquals(app.getColor(R.color.Home_Menu_Up), ((ColorDrawable) tab.getBackground()).getColor());
    }
}

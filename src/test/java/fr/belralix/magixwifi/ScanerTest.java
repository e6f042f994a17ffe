/*
 * Opens the scanner screen and checks its list of scan results, its switch to a disabled text when
 * Wi-Fi goes off, and that leaving the screen stops its scans. The scans run on a timer in real
 * time, so tests sleep past the first one before running the main looper.
 */
package fr.belralix.magixwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ScanerTest extends AppTestBase {

    /** The scanner's timer runs its first scan one second after Wi-Fi is seen on. */
    private static void afterFirstScan() throws InterruptedException {
        // 1.5 s covers the timer's one-second first run with margin; idle() then applies the UI
        // updates it posted.
        Thread.sleep(1500);
        idle();
    }

    @Test
    public void itListsTheNetworksStrongestFirstAndTellsATappedOne() throws Exception {
        scanFinds(network("far", "[ESS]", -90, 2412), network("near", "[WPA2-PSK-CCMP]", -50, 2437),
                network("fair", "[ESS]", -75, 2462), network("weak", "[ESS]", -85, 5180), network("good", "[ESS]", -65, 2484));
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        launch();
        click(R.id.Btn_Reseau);
        afterFirstScan();

        ListView list = (ListView) main.findViewById(R.id.list);
        // Sorted by level, strongest first: -50, -65, -75, -85, -90. Expected channels by
        // frequency are 2437→6, 2484→14, 2462→11, 5180→0, 2412→1, and icons run from ic_s4 down to
        // ic_s0 in the same order.
        String[] order = {"near", "good", "fair", "weak", "far"};
        String[] channels = {"6", "14", "11", "0", "1"};
        int[] icons = {R.drawable.ic_s4, R.drawable.ic_s3, R.drawable.ic_s2, R.drawable.ic_s1, R.drawable.ic_s0};
        for (int i = 0; i < order.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(order[i], text(row, R.id.SSID));
            assertEquals(channels[i], text(row, R.id.CHANNEL));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        }
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2437", text(first, R.id.FREQUENCE));
        assertEquals("-50", text(first, R.id.SIGNAL));

        // Position 2 is "fair" in the sorted list, not the third network handed to the scan.
        list.performItemClick(first, 2, 2);
        assertEquals("SSID : fair", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withWifiOffTheListGivesWayToTheDisabledText() throws Exception {
        launch();
        click(R.id.Btn_Reseau);
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        // The list becomes INVISIBLE, not GONE, and both views swap back when Wi-Fi is on again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.list).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.Wifi_Disabled).getVisibility());
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(View.VISIBLE, main.findViewById(R.id.list).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.Wifi_Disabled).getVisibility());
    }

    @Test
    public void leavingTheScreenStopsScanning() throws Exception {
        scanFinds(network("near", "[ESS]", -50, 2437));
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        launch();
        click(R.id.Btn_Reseau);
        ListView list = (ListView) main.findViewById(R.id.list);
        // Leaves before the first scan is due; after that time the list still has no adapter, so
        // no scan filled it.
        click(R.id.Btn_Plus);
        afterFirstScan();
        assertNull(list.getAdapter());
    }
}

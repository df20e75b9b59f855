/*
 * Exercises the tracking screen under Robolectric. Before each test, two users are seeded, and
 * only Ann gets codes and measurement rows. Each test opens the screen through the measurements
 * screen's tracking menu item. It then checks the spinner entries, the oldest, newest and
 * percentage texts for each picked measure, and the chart's data set and axes.
 */
package org.zalrora.app3davatarbody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.Database;

import c.b.a.a.d.h;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class UserTrackingActivityTest {

    /**
     * User ids returned by AppRun.addUser, set afresh before each test.
     */
    int ann, bob;

    /** Ann: three status-0 codes (Jan, Feb, Mar) and a trashed one; Bob: none. */
    @Before
    public void users() {
        ann = AppRun.addUser("Ann", "01/01/1990", 0, 165);
        bob = AppRun.addUser("Bob", "01/01/1980", 1, 180);
        // Codes are added out of date order. Weight expects 80 then 76 (jan, then mar), so values
        // are ordered by date, not by insertion or name.
        AppRun.addCode("mar", ann, "2024-03-01 10:00:00", 0, 76);
        AppRun.addCode("jan", ann, "2024-01-01 10:00:00", 0, 80);
        AppRun.addCode("feb", ann, "2024-02-01 10:00:00", 0, 78);
        // This is the status -1 code. Its values (40, 50, 500) never appear in any expectation,
        // and the chart holds only three points.
        AppRun.addCode("apr", ann, "2024-04-01 10:00:00", -1, 50);
        Database database = AppRun.database();
        // 1510 rows are shown divided by 10 in cm: 900 becomes 90 cm. Percent is (850 - 900) / 900
        // = -5.6.
        database.db.execSQL("INSERT INTO t_measurements (me_code, me_mm_code, me_mm_value) VALUES "
                + "('jan', '1510', 900), ('jan', 'volume', 78.0), ('feb', '1510', 880), ('feb', 'volume', 76.5), "
                + "('mar', '1510', 850), ('mar', 'volume', 74.2), ('apr', '1510', 500), ('apr', 'volume', 40)");
        database.helper.close();
        AppRun.app().showInfo = false;
    }

    static UserTrackingActivity tracking(int user) {
        // The stored id decides whose data the opened screen shows, for example the title
        // "Evolution of Ann".
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putInt("avatar_last_user", user).commit();
        UserMeasurementsActivity screen = AppRun.next(AppRun.start());
        AppRun.click(screen, R.string.lb_tracking);
        return AppRun.next(screen);
    }

    /**
     * Idling the looper lets the spinner's selection handler refresh the three texts before they
     * are read and joined with " | ".
     */
    static String pick(UserTrackingActivity tracking, int position) {
        ((Spinner) tracking.findViewById(R.id.spinner)).setSelection(position);
        AppRun.idle();
        return ((TextView) tracking.findViewById(R.id.tb_tracking_init_value)).getText() + " | "
                + ((TextView) tracking.findViewById(R.id.tb_tracking_final_value)).getText() + " | "
                + ((TextView) tracking.findViewById(R.id.tb_tracking_percentage)).getText();
    }

    @Test
    public void opensWithTheUsersNameAndTheMeasures() {
        UserTrackingActivity tracking = tracking(ann);
        assertEquals("Evolution of Ann", tracking.getTitle().toString());
        // Entry 0 is the prompt, 1 is Weight, and 2 to 9 are measures prefixed with "m".
        assertEquals(10, tracking.spinnerAdapter.getCount());
        assertEquals("Select a measure", tracking.spinnerAdapter.getItem(0).label);
        assertEquals("Weight", tracking.spinnerAdapter.getItem(1).label);
        assertEquals("m1510", tracking.spinnerAdapter.getItem(2).label);
        assertEquals("mvolume", tracking.spinnerAdapter.getItem(9).label);
        tracking.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(tracking.isFinishing());
    }

    @Test
    public void showsOldestAndNewestValuesWithUnitsAndPercent() {
        UserTrackingActivity tracking = tracking(ann);
        assertEquals("No data | No data | No data", pick(tracking, 0));
        // Weight shows one decimal: (76 - 80) / 80 = -5.0.
        assertEquals("80.0 kg | 76.0 kg | -5.0", pick(tracking, 1));
        assertEquals("90 cm | 85 cm | -5.6", pick(tracking, 2));
        // Nothing above inserts rows for the measure at position 3, yet it shows zeros rather than
        // "No data".
        assertEquals("0 cm | 0 cm | 0.0", pick(tracking, 3));
        // Volume is shown rounded to whole litres. Its percent is (74.2 - 78) / 78 = -4.9.
        assertEquals("78 l | 74 l | -4.9", pick(tracking, 9));
        // Bob has no codes, so every field falls back to "No data".
        assertEquals("No data | No data | No data", pick(tracking(bob), 1));
    }

    @Test
    public void chartDrawsTheMeasureOverTheCodesWithTheirDates() {
        UserTrackingActivity tracking = tracking(ann);
        pick(tracking, 2);
        h set = (h) tracking.chart.getData().b(0);
        assertEquals(3, set.o.size());
        // Point 1 is February: 880 divided by 10.
        assertEquals(88f, set.o.get(1).y, 1e-4);
        assertEquals(75f, tracking.chart.getAxisLeft().D, 0);
        assertEquals(100f, tracking.chart.getAxisLeft().C, 0);
        // The x formatter maps index 1 back to February's code date, so x indices follow date
        // order.
        assertEquals("2024-02-01 10:00:00", tracking.chart.getXAxis().f_3.getFormattedValue(1));
        pick(tracking, 1);
        // Picking Weight rebuilds the set, so point 1 is now February's weight.
        assertEquals(78f, ((h) tracking.chart.getData().b(0)).o.get(1).y, 0);
    }
}

/*
 * Starts the launcher activity under Robolectric and checks where it leads. With no users it opens
 * selection with info on top. With a stored last-user id matching a row it opens that user's
 * measurements. With an id of nobody it opens selection and leaves no current user. Offline it
 * shows a toast and finishes without starting anything. The stored id lives in default shared
 * preferences under "avatar_last_user".
 */
package org.zalrora.app3davatarbody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    @Test
    public void onlineWithoutUsersOpensSelectionWithInfoOverIt() {
        Activity start = AppRun.start();
        // The start has fetched a non-empty access token before moving on.
        assertTrue(AppRun.app().authResponse.getAccess_token().length() > 0);
        Activity selection = AppRun.next(start);
        assertTrue(selection instanceof UserSelectionActivity);
        // Info is started from the selection screen, not from the launcher.
        assertTrue(AppRun.next(selection) instanceof InfoActivity);
    }

    @Test
    public void storedLastUserOpensTheirMeasurements() {
        AppRun.addUser("Ann", "01/01/1990", 0, 165);
        int bob = AppRun.addUser("Bob", "01/01/1980", 1, 180);
        // commit writes synchronously, so the id is stored before the start reads it.
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putInt("avatar_last_user", bob).commit();
        Activity next = AppRun.next(AppRun.start());
        assertTrue(next instanceof UserMeasurementsActivity);
        assertEquals("Bob", AppRun.app().currentUser.nickname);
    }

    @Test
    public void storedIdOfNobodyOpensSelection() {
        AppRun.addUser("Ann", "01/01/1990", 0, 165);
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putInt("avatar_last_user", 99).commit();
        Activity next = AppRun.next(AppRun.start());
        assertTrue(next instanceof UserSelectionActivity);
        assertNull(AppRun.app().currentUser);
    }

    @Test
    public void offlineShowsMessageAndCloses() {
        ConnectivityManager manager = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the device counts as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity start = AppRun.start();
        assertEquals(start.getString(R.string.msg_device_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}

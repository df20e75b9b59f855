/*
 * Robolectric tests for the measurements screen, its navigation drawer and the trash screen, all
 * starting from the fixed set of codes built in users(). AppRun.start leads to Ann's list because
 * her id is saved as the last user. The list shows only status-0 codes, newest first; the trash
 * screen shows status -1 and -2 codes, and only status -1 rows can be selected and restored.
 * Moving codes to and from the trash goes through an action mode, a confirm dialog and an idle
 * looper, after which both the database and the adapter counts are checked.
 */
package org.zalrora.app3davatarbody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.data.Code;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserMeasurementsActivityTest {

    int ann;

    /** Ann has three status-0 codes, two in trash and one incorrect; Bob has one. */
    @Before
    public void users() {
        // Height 165.7 shows in the drawer header as 165 cm, so the fraction is cut rather than
        // rounded.
        ann = AppRun.addUser("Ann", "01/01/1990", 0, 165.7f);
        // The status-0 codes are added out of date order (Jan, Mar, Feb) so that the newest-first
        // order of the list is really tested.
        AppRun.addCode("a-jan", ann, "2024-01-10 09:30:00", 0, 60);
        AppRun.addCode("a-mar", ann, "2024-03-10 09:30:00", 0, 61);
        AppRun.addCode("a-feb", ann, "2024-02-10 09:30:00", 0, 62);
        AppRun.addCode("a-trash1", ann, "2024-04-10 09:30:00", -1, 63);
        AppRun.addCode("a-trash2", ann, "2024-05-10 09:30:00", -1, 64);
        AppRun.addCode("a-bad", ann, "2024-06-10 09:30:00", -2, 65);
        // Clears the current user so the start screen loads a user from the saved preference.
        AppRun.app().currentUser = null;
        app.data.Database database = AppRun.database();
        // a-mar is in the list and a-trash1 is in the trash, so the alias and description show up
        // on both screens.
        database.db.execSQL("UPDATE t_codes SET co_alias = 'after run', co_description = 'knee hurt' WHERE co_code IN ('a-mar', 'a-trash1')");
        database.helper.close();
        int bob = AppRun.addUser("Bob", "01/01/1980", 1, 181);
        AppRun.addCode("b-1", bob, "2024-07-10 09:30:00", 0, 80);
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putInt("avatar_last_user", ann).commit();
    }

    static UserMeasurementsActivity measurements() {
        return AppRun.next(AppRun.start());
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(AppRun.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    static String header(UserMeasurementsActivity screen) {
        return AppRun.texts(((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0));
    }

    @Test
    public void listsTheUsersCodesNewestFirstWithTheDrawerHeader() {
        UserMeasurementsActivity screen = measurements();
        // The rows run Mar, Feb, Jan with dates formatted as MM/dd/yyyy HH:mm; codes without an
        // alias show the placeholder, and the trashed and incorrect codes are left out.
        assertEquals(List.of("03/10/2024 09:30 | after run", "02/10/2024 09:30 | Tap to enter a nickname",
                "01/10/2024 09:30 | Tap to enter a nickname"), rows(screen.listView));
        assertEquals("Ann | Female, 165 cm", header(screen));
        // With showInfo still on, the measurements screen starts InfoActivity; once it is off,
        // nothing is started.
        assertTrue(AppRun.next(screen) instanceof InfoActivity);
        AppRun.app().showInfo = false;
        assertNull(AppRun.next(measurements()));
    }

    /** Runs the drawer's slide to its end, as frames would. */
    static void settle(DrawerLayout drawer) {
        // 40 steps of 20 ms advance 800 ms of looper time, and computeScroll moves the drawer's
        // slide on at each step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerChangesTheUserAndBackClosesItFirst() {
        UserMeasurementsActivity screen = measurements();
        // Throws away the InfoActivity intent, so the next AppRun.next returns the user selection
        // screen.
        shadowOf(screen).getNextStartedActivity();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar's ImageButton is the drawer toggle; clicking it opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open only closes the drawer; the screen stays.
        screen.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(screen.isFinishing());

        screen.onNavigationItemSelected(((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_change_user));
        UserSelectionActivity selection = AppRun.next(screen);
        ((ListView) selection.findViewById(R.id.list)).performItemClick(null, 1, 1);
        assertTrue(selection.isFinishing());
        AppRun.comeBack(screen);
        // After coming back, the list and the header both show Bob, whose one code is the July
        // one.
        assertEquals(List.of("07/10/2024 09:30 | Tap to enter a nickname"), rows(screen.listView));
        assertEquals("Bob | Male, 181 cm", header(screen));

        // With the drawer closed, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sendToTrashTakesTheRowOutOfTheList() {
        UserMeasurementsActivity screen = measurements();
        // Layout is needed so getChildAt(0) returns a row; row 0 is a-mar, the newest code.
        screen.listView.measure(0, 0);
        screen.listView.layout(0, 0, 480, 800);
        View row = screen.listView.getChildAt(0);
        assertTrue(screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, row, 0, 0));
        // The long click makes the row's fourth child visible and opens the action mode with the
        // send-to-trash item.
        assertEquals(View.VISIBLE, ((ViewGroup) row).getChildAt(3).getVisibility());
        assertNotNull(screen.actionMode.getMenu().findItem(R.id.option_send_trash));
        screen.actionModeCallback.onActionItemClicked(screen.actionMode, new RoboMenuItem(R.id.option_send_trash));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(-1, AppRun.database().getCode("a-mar").status);
        assertEquals(2, screen.listView.getAdapter().getCount());
    }

    @Test
    public void trashListsTrashedAndIncorrectCodesAndRestoresOnlyTrashed() {
        UserMeasurementsActivity screen = measurements();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_send_trash));
        UserTrashActivity trash = AppRun.next(screen);
        assertEquals(trash.getString(R.string.lb_trash_title), trash.getSupportActionBar().getTitle());
        // The trash holds the June incorrect code, then the May and April trashed ones, newest
        // first; rows without a description show the placeholder.
        assertEquals(List.of("a-bad | Incorrect | Tap to enter a description",
                "a-trash2 | In trash | Tap to enter a description",
                "a-trash1 | In trash | knee hurt"), rows(trash.listView));
        // Passing row 0's view as the convertView for position 1 checks that a reused view is
        // filled with the new row's text.
        View fresh = trash.listView.getAdapter().getView(0, null, trash.listView);
        assertEquals("a-trash2 | In trash | Tap to enter a description", AppRun.texts(trash.listView.getAdapter().getView(1, fresh, trash.listView)));
        TextView status = trash.listView.getAdapter().getView(0, null, trash.listView).findViewById(R.id.measurement_status);
        // Incorrect status is drawn in dark red and the in-trash status in dark gray.
        assertEquals(trash.getResources().getColor(android.R.color.holo_red_dark), status.getCurrentTextColor());
        status = trash.listView.getAdapter().getView(1, null, trash.listView).findViewById(R.id.measurement_status);
        assertEquals(trash.getResources().getColor(android.R.color.darker_gray), status.getCurrentTextColor());

        trash.listView.measure(0, 0);
        trash.listView.layout(0, 0, 480, 800);
        // Long-clicking the incorrect code returns false and opens no action mode, so only trashed
        // codes can be selected.
        assertFalse(trash.listView.getOnItemLongClickListener().onItemLongClick(trash.listView, trash.listView.getChildAt(0), 0, 0));
        assertNull(trash.actionMode);
        // Row 2 is a-trash1; selecting it makes its third child visible.
        View row = trash.listView.getChildAt(2);
        assertTrue(trash.listView.getOnItemLongClickListener().onItemLongClick(trash.listView, row, 2, 2));
        assertEquals(View.VISIBLE, ((ViewGroup) row).getChildAt(2).getVisibility());
        trash.actionModeCallback.onActionItemClicked(trash.actionMode, new RoboMenuItem(R.id.option_restore_trash));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // Restoring a-trash1 leaves a-bad and a-trash2 in the trash.
        assertEquals(2, trash.listView.getAdapter().getCount());
        trash.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(trash.isFinishing());
        AppRun.comeBack(screen);
        // The list grows to 4 codes, with the restored April code on top, so index 1 is a-mar with
        // its knee-hurt description.
        assertEquals(4, screen.listView.getAdapter().getCount());
        assertEquals("knee hurt", ((Code) screen.listView.getAdapter().getItem(1)).description);
    }

    @Test
    public void trashTapOpensTheResultWhenSignedIn() {
        AppRun.app().showInfo = false;
        UserMeasurementsActivity screen = measurements();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_send_trash));
        UserTrashActivity trash = AppRun.next(screen);
        trash.listView.measure(0, 0);
        trash.listView.layout(0, 0, 480, 800);
        trash.listView.performItemClick(trash.listView.getChildAt(0), 0, 0);
        android.content.Intent render = shadowOf(trash).getNextStartedActivity();
        assertEquals(User3DRenderActivity.class.getName(), render.getComponent().getClassName());
        // The tap opens the render with the tapped code and origin 1.
        assertEquals("a-bad", render.getStringExtra("3d_rendering_req_code"));
        assertEquals(1, render.getIntExtra("3d_rendering_origin", 0));
        trash.onStop();
        // Without an auth response, a tap starts nothing and shows the auth-in-progress message.
        AppRun.app().authResponse = null;
        trash.listView.performItemClick(trash.listView.getChildAt(0), 0, 0);
        assertNull(shadowOf(trash).getNextStartedActivity());
        assertEquals(trash.getString(R.string.msg_auth_in_progress), ShadowToast.getTextOfLatestToast());
    }
}

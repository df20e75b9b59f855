/*
 * Robolectric tests for the user selection screen. AppRun.start lands here when no last user is
 * saved, and openForm goes through the privacy policy dialog before the creation form, both found
 * as fragments tagged by class name after the looper runs. fill sets the form's fields and
 * submits, so each check shows its error as a red hint or a toast. Other tests cover choosing a
 * user, which saves the last-user preference and the current user, deleting through an action mode
 * and confirm dialog, the thousand-user limit, the info screen and the options menu.
 */
package org.zalrora.app3davatarbody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.camera.instruction.PrivacyPolicyDialogFragment;
import app.camera.instruction.UserCreationFragment;
import app.data.Database;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSelectionActivityTest {

    /**
     * No test here saves a last user before calling this, so the start screen goes on to user
     * selection.
     */
    static UserSelectionActivity selection() {
        Activity start = AppRun.start();
        return AppRun.next(start);
    }

    static DialogFragment dialog(UserSelectionActivity selection, Class<?> type) {
        // Idling first lets the pending fragment transaction commit, so findFragmentByTag can see
        // the dialog.
        AppRun.idle();
        return (DialogFragment) selection.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    static UserCreationFragment openForm(UserSelectionActivity selection) {
        AppRun.click(selection, R.string.lb_add_user);
        DialogFragment privacy = dialog(selection, PrivacyPolicyDialogFragment.class);
        // Only accepting the policy leads on to the creation form.
        privacy.requireView().findViewById(R.id.btn_privacy_accept).performClick();
        return (UserCreationFragment) dialog(selection, UserCreationFragment.class);
    }

    static void fill(UserCreationFragment form, String nickname, String year, String height, boolean male) {
        form.nicknameInput.setText(nickname);
        form.birthDateInput.setText(year);
        form.heightInput.setText(height);
        (male ? form.maleCheckBox : form.femaleCheckBox).setChecked(true);
        form.createButton.performClick();
        // Idle lets the dialog dismissal and the list refresh happen before the caller checks
        // them.
        AppRun.idle();
    }

    static String row(UserSelectionActivity selection, int position) {
        ListView list = selection.findViewById(R.id.list);
        return AppRun.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void addUsersThroughPrivacyPolicyAndForm() {
        UserSelectionActivity selection = selection();
        UserCreationFragment form = openForm(selection);
        fill(form, "", "1990", "170", true);
        // An empty nickname puts the error into the hint in red and creates nothing; the same form
        // is then submitted again with a name.
        assertEquals(selection.getString(R.string.msg_nickname_needed), form.nicknameInput.getHint().toString());
        assertEquals(Color.RED, form.nicknameInput.getCurrentHintTextColor());
        form.nicknameInput.setText("Ann");
        form.createButton.performClick();
        AppRun.idle();
        // Bob is born 40 years before the current year and created with female checked, which the
        // row text below shows.
        fill(openForm(selection), "Bob", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 40), "181", false);
        assertEquals(2, selection.users.size());
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // The birth year 1990 is shown as 01/01/1990, with the age counted from the current year.
        assertEquals("Ann | 01/01/1990 (age " + age + ") | Male", row(selection, 0));
        assertTrue(row(selection, 1).startsWith("Bob | 01/01/"));
        assertTrue(row(selection, 1).endsWith("(age 40) | Female"));
    }

    @Test
    public void privacyPolicyCannotBeCancelledAndDeclineCreatesNothing() {
        UserSelectionActivity selection = selection();
        AppRun.click(selection, R.string.lb_add_user);
        DialogFragment privacy = dialog(selection, PrivacyPolicyDialogFragment.class);
        // The policy dialog cannot be cancelled, so it closes only by accepting or declining.
        assertFalse(privacy.isCancelable());
        assertTrue(AppRun.texts(privacy.requireView()).contains(selection.getString(R.string.privacy_policy_text)));
        privacy.requireView().findViewById(R.id.btn_privacy_decline).performClick();
        assertNull(dialog(selection, PrivacyPolicyDialogFragment.class));
        assertNull(dialog(selection, UserCreationFragment.class));
        assertEquals(0, selection.users.size());
    }

    @Test
    public void formChecksEachFieldInOrder() {
        UserSelectionActivity selection = selection();
        UserCreationFragment form = openForm(selection);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // 73 matches the years for ages 18 through 90; the year-17 and year-91 cases below fall
        // just outside that range.
        assertEquals(73, form.birthDateInput.getAdapter().getCount());
        fill(form, "Ann", "", "170", true);
        assertEquals(selection.getString(R.string.msg_birthdate_needed), form.birthDateInput.getHint().toString());
        fill(form, "Ann", String.valueOf(year - 17), "170", true);
        assertEquals(selection.getString(R.string.msg_birthdate_needed), ShadowToast.getTextOfLatestToast());
        fill(form, "Ann", String.valueOf(year - 91), "170", true);
        assertEquals(selection.getString(R.string.msg_birthdate_needed), ShadowToast.getTextOfLatestToast());
        // Resets the toasts so the next check sees the toast for the overlong year, not an earlier
        // one.
        ShadowToast.reset();
        fill(form, "Ann", "19900000000", "170", true);
        assertEquals(selection.getString(R.string.msg_birthdate_needed), ShadowToast.getTextOfLatestToast());
        fill(form, "Ann", "1990", "", true);
        assertEquals(selection.getString(R.string.msg_enter_height), form.heightInput.getHint().toString());
        // Heights 99 and 251 are rejected, one just outside each end of the 100 to 250 cm range.
        fill(form, "Ann", "1990", "99", true);
        assertEquals("The height must be between 100 and 250 cm", ShadowToast.getTextOfLatestToast());
        fill(form, "Ann", "1990", "251", true);
        assertEquals("The height must be between 100 and 250 cm", ShadowToast.getTextOfLatestToast());
        // Checking female unchecks male; unchecking female then leaves no gender, which gives the
        // gender message.
        form.femaleCheckBox.setChecked(true);
        assertFalse(form.maleCheckBox.isChecked());
        form.femaleCheckBox.setChecked(false);
        form.heightInput.setText("170");
        form.createButton.performClick();
        assertEquals(selection.getString(R.string.msg_enter_gender), ShadowToast.getTextOfLatestToast());
        // None of the failed submissions stored a user.
        assertEquals(0, AppRun.database().getUsers(-1).size());
    }

    @Test
    public void atAThousandUsersOnlyTheMessageShows() {
        Database database = AppRun.database();
        // Inserts 1000 users with only a nickname, directly in the database, to reach the limit.
        for (int i = 0; i < 1000; i++) {
            ContentValues values = new ContentValues();
            values.put("us_nickname", "user" + i);
            database.db.insert("t_users", null, values);
        }
        database.helper.close();
        UserSelectionActivity selection = selection();
        AppRun.click(selection, R.string.lb_add_user);
        // At 1000 users the add button shows only the limit message and no privacy dialog opens.
        assertEquals(selection.getString(R.string.max_users_reached), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(selection, PrivacyPolicyDialogFragment.class));
    }

    @Test
    public void tapMakesTheUserCurrentAndTheNextStartGoesToThem() {
        AppRun.addUser("Ann", "01/01/1990", 0, 165);
        int bob = AppRun.addUser("Bob", "01/01/1980", 1, 180);
        UserSelectionActivity selection = selection();
        ListView list = selection.findViewById(R.id.list);
        // Position 1 is Bob; with no current user the tap saves his id, makes him current, opens
        // his measurements and finishes the selection.
        list.performItemClick(null, 1, 1);
        assertEquals(bob, PreferenceManager.getDefaultSharedPreferences(AppRun.app()).getInt("avatar_last_user", -1));
        assertEquals("Bob", AppRun.app().currentUser.nickname);
        assertTrue(AppRun.next(selection) instanceof UserMeasurementsActivity);
        assertTrue(selection.isFinishing());
        // Clearing the current user shows that the next start finds Bob from the saved preference
        // alone.
        AppRun.app().currentUser = null;
        assertTrue(AppRun.next(AppRun.start()) instanceof UserMeasurementsActivity);
        assertEquals("Bob", AppRun.app().currentUser.nickname);
    }

    @Test
    public void tapWithACurrentUserOnlyReplacesIt() {
        AppRun.addUser("Ann", "01/01/1990", 0, 165);
        AppRun.addUser("Bob", "01/01/1980", 1, 180);
        UserSelectionActivity selection = selection();
        // With a current user set, the tap only swaps the current user, starts nothing and
        // finishes.
        AppRun.app().currentUser = selection.users.get(0);
        ((ListView) selection.findViewById(R.id.list)).performItemClick(null, 1, 1);
        assertEquals("Bob", AppRun.app().currentUser.nickname);
        assertNull(shadowOf(selection).getNextStartedActivity());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void deleteRemovesTheUserTheirCodesAndMeasurements() {
        int ann = AppRun.addUser("Ann", "01/01/1990", 0, 165);
        AppRun.addCode("c1", ann, "2024-01-01 10:00:00", 0, 60);
        AppRun.addCode("c2", ann, "2024-02-01 10:00:00", -1, 61);
        Database database = AppRun.database();
        // Measurement rows for both codes, so the delete can be checked to remove them too.
        database.db.execSQL("INSERT INTO t_measurements (me_code, me_mm_code, me_mm_value) VALUES ('c1', '1510', 900), ('c2', '1510', 910)");
        database.helper.close();
        UserSelectionActivity selection = selection();
        AppRun.app().currentUser = selection.users.get(0);
        ListView list = selection.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        // The long click shows the row's fourth child and the delete item; choosing delete hides
        // that child again before the confirm dialog opens.
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) row).getChildAt(3).getVisibility());
        assertNotNull(selection.actionMode.getMenu().findItem(R.id.option_delete));
        selection.actionModeCallback.onActionItemClicked(selection.actionMode, new RoboMenuItem(R.id.option_delete));
        assertEquals(View.GONE, ((android.view.ViewGroup) row).getChildAt(3).getVisibility());
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The database is fetched again after the helper was closed above.
        database = AppRun.database();
        assertEquals(0, database.getUsers(-1).size());
        // The user, both codes (including the trashed one) and their measurements are gone, and
        // the current user is cleared.
        assertEquals(0, database.getCodes(ann, 1).size());
        assertEquals(0, database.getMeasurement("c1").size() + database.getMeasurement("c2").size());
        assertEquals(0, list.getAdapter().getCount());
        assertNull(AppRun.app().currentUser);
    }

    @Test
    public void infoOpensFromItsButtonAndClosesWithAFade() {
        AppRun.addUser("Ann", "01/01/1990", 0, 165);
        UserSelectionActivity selection = selection();
        // With a user present, this screen starts nothing by itself; InfoActivity opens only from
        // its button.
        assertNull(shadowOf(selection).getNextStartedActivity());
        AppRun.click(selection, R.string.lb_info);
        InfoActivity info = AppRun.next(selection);
        assertTrue(AppRun.texts(info.getWindow().getDecorView()).contains(info.getString(R.string.lb_info_text)));
        AppRun.click(info, R.string.lb_close);
        assertTrue(info.isFinishing());
        // Closing the info screen finishes it with the fade-in enter animation.
        assertEquals(R.anim.fade_in, shadowOf(info).getPendingTransitionEnterAnimationResourceId());
    }

    static Menu menu(Activity activity) {
        // Filling a RoboMenu through onCreateOptionsMenu shows which items the screen offers.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void exitAndHomeCloseTheScreen() {
        UserSelectionActivity selection = selection();
        // The exit item is there only while there are no users; once a user exists it is gone, and
        // home still finishes the screen.
        assertNotNull(menu(selection).findItem(R.id.option_exit));
        selection.onOptionsItemSelected(new RoboMenuItem(R.id.option_exit));
        assertTrue(selection.isFinishing());
        AppRun.addUser("Ann", "01/01/1990", 0, 165);
        selection = selection();
        assertNull(menu(selection).findItem(R.id.option_exit));
        selection.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(selection.isFinishing());
    }
}

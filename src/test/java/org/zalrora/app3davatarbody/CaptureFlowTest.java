/*
 * Robolectric tests that walk the measurement and capture flow. They cover the weight dialog and
 * its input filter, the fifty-code limit, the pre-capture help and camera permission, the help
 * pages across a rotation, the picture popups, and the full-screen camera screen. The last test
 * runs front then side capture through to the UserProfile and the render intent. Each test starts
 * with Ann (born 1 January 1990, 172 tall) stored as last user and camera id 0 registered, so
 * starting the app leads to her measurements.
 */
package org.zalrora.app3davatarbody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.camera.instruction.FrontInstructionsFragment;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureFlowTest {

    /**
     * Ann's row id from addUser.
     */
    int ann;

    @Before
    public void user() {
        ann = AppRun.addUser("Ann", "01/01/1990", 0, 172);
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putInt("avatar_last_user", ann).commit();
        AppRun.app().showInfo = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // A default CameraInfo has facing 0, the back camera, so Camera.open in the fragment finds
        // it.
        ShadowCamera.addCameraInfo(0, info);
    }

    static UserMeasurementsActivity.WeightDialog weightDialog(UserMeasurementsActivity screen) {
        // The click opens the dialog, which is then the latest dialog.
        AppRun.click(screen, R.string.lb_start_measurement);
        return (UserMeasurementsActivity.WeightDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(UserMeasurementsActivity.WeightDialog dialog, String weight) {
        dialog.weightField.setText(weight);
        // Validation runs in the OK click, on the text just set.
        dialog.okButton.performClick();
    }

    @Test
    public void weightDialogChecksTheWeightThenOpensTheInstructions() {
        UserMeasurementsActivity screen = AppRun.next(AppRun.start());
        UserMeasurementsActivity.WeightDialog dialog = weightDialog(screen);
        // The height field is filled from Ann's height of 172, shown without decimals.
        assertEquals("172", dialog.heightField.getText().toString());
        ok(dialog, "");
        assertEquals(screen.getString(R.string.msg_enter_weight), ShadowToast.getTextOfLatestToast());
        // 29.9 is below the 30 kg minimum, so a toast appears and the dialog stays.
        ok(dialog, "29.9");
        assertEquals("The weight must be between 30 and 200 kg", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ok(dialog, "81.5");
        assertFalse(dialog.isShowing());
        // A valid weight leaves the height text, weight text and age on the app for the capture's
        // UserProfile.
        assertEquals("172", AppRun.app().heightText);
        assertEquals("81.5", AppRun.app().weightText);
        // With a 1 January birthday, whole years equal the plain year difference on any day.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, AppRun.app().userAge);
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(InstructionsPreCaptureActivity.class.getName(), next.intent.getComponent().getClassName());
        // The instructions are started for a result under request code 101.
        assertEquals(101, next.requestCode);

        // A second dialog's cancel only closes it.
        weightDialog(screen).cancelButton.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weightInputFilterRules() {
        UserMeasurementsActivity.WeightInputFilter filter = AppRun.<UserMeasurementsActivity>next(AppRun.start()).new WeightInputFilter(3, 1, 200.0);
        // In InputFilter, null keeps the typed text and "" drops it. Here "9" into an empty field
        // is kept, as is "9" after "19".
        assertNull(filter.filter("9", 0, 1, new SpannableStringBuilder(""), 0, 0));
        assertNull(filter.filter("9", 0, 1, new SpannableStringBuilder("19"), 2, 2));
        // "20" plus "1" would give 201, over 200, so the digit is dropped.
        assertEquals("", filter.filter("1", 0, 1, new SpannableStringBuilder("20"), 2, 2));
        // "1000" is dropped.
        assertEquals("", filter.filter("0", 0, 1, new SpannableStringBuilder("100"), 3, 3));
        // One decimal is allowed: "72.5" is kept, while "72.45" next is dropped.
        assertNull(filter.filter("5", 0, 1, new SpannableStringBuilder("72."), 3, 3));
        assertEquals("", filter.filter("5", 0, 1, new SpannableStringBuilder("72.4"), 4, 4));
        // A second point, making "7..2", is dropped.
        assertEquals("", filter.filter(".", 0, 1, new SpannableStringBuilder("7.2"), 1, 1));
        // Deleting the last digit of 201 leaves 20, which is kept.
        assertNull(filter.filter("", 0, 0, new SpannableStringBuilder("201"), 2, 3));
        // Replacing all of "80" with "7" is kept.
        assertNull(filter.filter("7", 0, 1, new SpannableStringBuilder("80"), 0, 2));
    }

    @Test
    public void startRefusesAtFiftyCodes() {
        // Fifty codes, 25 at status 0 and 25 at -1, already reach the limit.
        for (int i = 0; i < 50; i++)
            AppRun.addCode("c" + i, ann, "2024-01-01 10:00:00", i % 2 == 0 ? 0 : -1, 70);
        UserMeasurementsActivity screen = AppRun.next(AppRun.start());
        AppRun.click(screen, R.string.lb_start_measurement);
        assertEquals(screen.getString(R.string.max_measurements_reached), ShadowToast.getTextOfLatestToast());
        // No weight dialog was created at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void preCaptureShowsHelpOnceAndAsksForTheCamera() {
        // With the flag set, the pre-capture screen opens the main help popup once and clears the
        // flag.
        AppRun.app().showInstructions = true;
        InstructionsPreCaptureActivity screen = org.robolectric.Robolectric.buildActivity(InstructionsPreCaptureActivity.class).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.imgScreen3A)).getDrawable());
        assertNotNull(((ImageView) screen.findViewById(R.id.imgScreen3C)).getDrawable());
        assertTrue(AppRun.next(screen) instanceof InstructionsMainPopUp);
        assertFalse(AppRun.app().showInstructions);
        // The help menu item opens the popup again whatever the flag.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_help));
        assertTrue(AppRun.next(screen) instanceof InstructionsMainPopUp);

        AppRun.click(screen, R.string.lb_continue);
        // Continue without the camera permission asks for it.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // A denial under request code 100 shows a toast and leaves the screen open.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.msg_request_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // With the permission granted, continue opens CameraActivity and finishes this screen.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        AppRun.click(screen, R.string.lb_continue);
        assertEquals(CameraActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpPagesMoveAndLeaveWithAFadeAlsoAfterTheScreenTurns() {
        org.robolectric.android.controller.ActivityController<InstructionsMainPopUp> controller =
                org.robolectric.Robolectric.buildActivity(InstructionsMainPopUp.class).setup();
        // A landscape configuration made by swapping the width and height in dp;
        // configurationChange recreates the popup with it.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        int width = landscape.screenWidthDp;
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = width;
        InstructionsMainPopUp popUp = controller.configurationChange(landscape).get();
        ViewPager pager = popUp.findViewById(R.id.pager);
        // The pager rebuilt its pages in the recreated activity.
        assertTrue(pager.getChildCount() > 0);
        assertEquals("1/4", ((TextView) popUp.findViewById(R.id.lbPopUpPage)).getText().toString());
        assertEquals(4, pager.getAdapter().getCount());
        // On page 1 of 4, back is hidden.
        assertEquals(View.INVISIBLE, popUp.backButton.getVisibility());
        for (int page = 2; page <= 4; page++) {
            // Each next moves one page; settle lets the scroll finish before the label is read.
            popUp.nextButton.performClick();
            settle(pager);
            assertEquals(page + "/4", ((TextView) popUp.findViewById(R.id.lbPopUpPage)).getText().toString());
        }
        // On the last page, next hides and back shows.
        assertEquals(View.INVISIBLE, popUp.nextButton.getVisibility());
        assertEquals(View.VISIBLE, popUp.backButton.getVisibility());
        popUp.backButton.performClick();
        settle(pager);
        assertEquals("3/4", ((TextView) popUp.findViewById(R.id.lbPopUpPage)).getText().toString());
        assertEquals(View.VISIBLE, popUp.nextButton.getVisibility());
        AppRun.click(popUp, R.string.lb_close);
        assertTrue(popUp.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(popUp).getPendingTransitionEnterAnimationResourceId());
    }

    /**
     * Advances the main looper clock 20 ms at a time, 800 ms in all, calling computeScroll each
     * step so the pager's scroll reaches its target page.
     */
    static void settle(ViewPager pager) {
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    @Test
    public void picturePopUpsShowPictureAndHintAndCloseWithAFade() {
        // Both popups get the same checks: their own picture, a hint mentioning the whole body,
        // and back finishing with a fade-out.
        for (Class<? extends Activity> type : java.util.List.of(InstructionsFrontPicturePopUp.class, InstructionsSidePicturePopUp.class)) {
            Activity popUp = org.robolectric.Robolectric.buildActivity(type).setup().get();
            ImageView picture = popUp.findViewById(type == InstructionsFrontPicturePopUp.class ? R.id.imgPopUpFront : R.id.imgPopUpSide);
            assertNotNull(picture.getDrawable());
            assertTrue(((TextView) popUp.findViewById(R.id.lbPopUpText)).getText().toString().contains("your whole body"));
            // onKeyDown returns true, so the popup handles back itself.
            assertTrue(popUp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(popUp.isFinishing());
            assertEquals(R.anim.fade_out, shadowOf(popUp).getPendingTransitionExitAnimationResourceId());
        }
    }

    @Test
    public void cameraScreenIsFullScreenAndStaysSo() {
        CameraActivity camera = org.robolectric.Robolectric.buildActivity(CameraActivity.class).setup().get();
        View decor = camera.getWindow().getDecorView();
        // The camera screen starts full screen, keeps the screen on and holds
        // FrontInstructionsFragment in its container.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue((camera.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.activity_camera_container) instanceof FrontInstructionsFragment);
        // Clearing the flags and calling the registered listener stands for the bars coming back;
        // the listener sets the flags again, hide-navigation included.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        shadowOf(decor).getOnSystemUiVisibilityChangeListener().onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_VISIBLE);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void frontThenSidePhotoHandOverToTheReconstruction() {
        UserMeasurementsActivity screen = AppRun.next(AppRun.start());
        ok(weightDialog(screen), "81.5");
        InstructionsPreCaptureActivity instructions = AppRun.next(screen);
        // Takes the activity the pre-capture screen started by itself, so the next call sees only
        // what continue starts.
        AppRun.next(instructions);
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        AppRun.click(instructions, R.string.lb_continue);
        CameraActivity camera = AppRun.next(instructions);
        FrontInstructionsFragment front = (FrontInstructionsFragment) camera.getSupportFragmentManager().findFragmentById(R.id.activity_camera_container);
        assertEquals(camera.getString(R.string.lb_front_hint), ((TextView) front.requireView().findViewById(R.id.lbCaptureHint)).getText().toString());
        front.requireView().findViewById(R.id.btnCaptureHelp).performClick();
        assertTrue(AppRun.next(camera) instanceof InstructionsFrontPicturePopUp);
        // Gravity is set by hand; takePicture copies these values.
        front.gravity = new float[]{0.1f, 9.7f, 0.5f};
        AppRun.click(camera, R.string.lb_take_picture);
        assertTrue(new File(AppRun.app().getFilesDir(), "front.jpg").exists());
        // The replace paused the front fragment, which released its camera.
        assertNull(front.camera);

        // The container now holds the new side fragment.
        FrontInstructionsFragment side = (FrontInstructionsFragment) camera.getSupportFragmentManager().findFragmentById(R.id.activity_camera_container);
        assertTrue(side.side);
        assertEquals(camera.getString(R.string.lb_side_hint), ((TextView) side.requireView().findViewById(R.id.lbCaptureHint)).getText().toString());
        side.requireView().findViewById(R.id.btnCaptureHelp).performClick();
        assertTrue(AppRun.next(camera) instanceof InstructionsSidePicturePopUp);
        side.gravity = new float[]{9.6f, 0.3f, 0.2f};
        // The host's camera gives no view angles; a device's camera does.
        Camera.Parameters parameters = side.camera.getParameters();
        // Sets the parameter keys that getHorizontalViewAngle and getVerticalViewAngle read.
        parameters.set("horizontal-view-angle", "62.5");
        parameters.set("vertical-view-angle", "48.0");
        side.camera.setParameters(parameters);
        AppRun.click(camera, R.string.lb_take_picture);
        assertTrue(new File(AppRun.app().getFilesDir(), "side.jpg").exists());

        app.avatar.core.camera.UserProfile profile = AppRun.app().userProfile;
        assertEquals(172f, profile.height, 0);
        assertEquals(81.5f, profile.weight, 0);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, profile.age);
        assertEquals(0, profile.gender);
        // Front gravity comes from the arguments and side gravity from this shot, both widened
        // from float, hence the tolerance.
        assertEquals(9.7f, profile.frontGravityY, 1e-6);
        assertEquals(9.6f, profile.sideGravityX, 1e-6);
        assertEquals(62.5f, profile.horizontalAngle, 0);
        // The profile's picture height is the camera's picture size height.
        assertEquals(parameters.getPictureSize().height, profile.pictureHeight);
        Intent render = shadowOf(camera).getNextStartedActivity();
        assertEquals(User3DRenderActivity.class.getName(), render.getComponent().getClassName());
        // The default of 1 makes a missing extra fail.
        assertEquals(0, render.getIntExtra("3d_rendering_origin", 1));
        assertTrue(camera.isFinishing());
    }
}

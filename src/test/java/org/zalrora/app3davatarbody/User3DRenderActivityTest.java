/*
 * Robolectric tests that drive the 3D render screen against a local ReconstructionServer. Each
 * test either runs the whole capture path (start, weight dialog, instructions, two photos) through
 * reconstruct, or opens the render directly for a stored code through open. The helpers finish and
 * stopTicker wait for the background task and the progress ticker, so later assertions and later
 * screens do not race them. Tests then check the screen, the codes and measurements in the local
 * Database, the files left in the app's files directory, and the token refresh on a model fetch.
 */
package org.zalrora.app3davatarbody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.camera.instruction.FrontInstructionsFragment;
import app.data.Code;
import app.data.Database;

import common.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.zalrora.app3davatarbody.gson.JSONAuthenticationResponse;

import stubs.ReconstructionServer;

@RunWith(RobolectricTestRunner.class)
public class User3DRenderActivityTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own server, started in
     * setUp and stopped in tearDown.
     */
    ReconstructionServer server = new ReconstructionServer();
    /**
     * Ids returned by AppRun.addUser; reconstruct stores one of them as the last user so the app
     * starts on that user's screen.
     */
    int ann, bob;

    @Before
    public void setUp() throws Exception {
        // start is passed 0, and the number it returns becomes the port in serverAddress, so the
        // app's requests reach this server.
        AppUtils.serverAddress = "localhost:" + server.start(0);
        // Registers one camera and grants the camera permission, so the camera screen can open a
        // device without asking.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        ann = AppRun.addUser("Ann", "01/01/1990", 0, 165);
        bob = AppRun.addUser("Bob", "01/01/1980", 1, 185);
        // With showInfo false, the measurements screen does not go on to InfoActivity, so
        // AppRun.next(screen) below reaches the instructions screen.
        AppRun.app().showInfo = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the app's start as user, through the weight dialog and both photos, to the reconstruction. */
    static User3DRenderActivity reconstruct(int user, String weight, boolean withHeight) {
        // AppRun.start routes to the measurements screen of the user saved under avatar_last_user,
        // so this pick decides whose reconstruction runs.
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putInt("avatar_last_user", user).commit();
        UserMeasurementsActivity screen = AppRun.next(AppRun.start());
        CaptureFlowTest.ok(CaptureFlowTest.weightDialog(screen), weight);
        InstructionsPreCaptureActivity instructions = AppRun.next(screen);
        AppRun.click(instructions, R.string.lb_continue);
        CameraActivity camera = AppRun.next(instructions);
        for (int photo = 0; photo < 2; photo++) {
            // The fragment and its camera are read again on each pass rather than once before the
            // loop.
            Camera device = ((FrontInstructionsFragment) camera.getSupportFragmentManager().findFragmentById(R.id.activity_camera_container)).camera;
            Camera.Parameters parameters = device.getParameters();
            // Gives the shadow camera fixed view angles before each shot, because the capture
            // reads the camera's parameters.
            parameters.set("horizontal-view-angle", "62.5");
            parameters.set("vertical-view-angle", "48.0");
            device.setParameters(parameters);
            AppRun.click(camera, R.string.lb_take_picture);
        }
        // The failing test relies on a zero profile height to get an incorrect result back from
        // the server.
        if (!withHeight)
            AppRun.app().userProfile.height = 0;
        return finish(AppRun.next(camera));
    }

    /** Waits for the render's task, then stops its progress ticker. */
    static User3DRenderActivity finish(User3DRenderActivity render) {
        // The render's task hides progressDialog when it ends, so waiting for the dialog to close
        // waits for the result.
        AppRun.waitFor(() -> !render.progressDialog.isShowing());
        stopTicker(render);
        return render;
    }

    static void stopTicker(User3DRenderActivity render) {
        // Sets progress to 40 and then waits until the ticker's AsyncTask reports FINISHED, so no
        // ticker is still running when the test goes on or opens another render.
        render.progress = 40;
        AppRun.waitFor(() -> render.progressTicker.getStatus() == android.os.AsyncTask.Status.FINISHED);
    }

    /**
     * One string per adapter row, built from AppRun.texts; the assertions show its cells joined
     * with " | ", as in "Weight | 60.0 | kg".
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(AppRun.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    static String text(User3DRenderActivity render, int id) {
        return ((TextView) render.findViewById(id)).getText().toString();
    }

    @Test
    public void newReconstructionStoresTheCodeAndMeasures() {
        User3DRenderActivity render = reconstruct(ann, "60", true);
        // Ann's status-0 codes; after one successful run the only entry is the new code.
        Code annCode = AppRun.database().getCodes(ann, 0).get(0);
        assertEquals(annCode.code, text(render, R.id.txtCode));
        assertEquals(render.getString(R.string.lb_status_ok), text(render, R.id.txtStatus));
        assertEquals(render.getResources().getColor(android.R.color.holo_green_dark), ((TextView) render.findViewById(R.id.txtStatus)).getCurrentTextColor());
        assertEquals(View.VISIBLE, render.findViewById(R.id.okMsgLayout).getVisibility());
        assertEquals(60f, annCode.weight, 0);
        assertFalse(render.glView.vertices.isEmpty());
        assertTrue(new File(AppRun.app().getFilesDir(), "avatar.obj").exists());
        assertFalse(new File(AppRun.app().getFilesDir(), "front.jpg").exists());
        List<String> rows = rows(render.measuresList);
        // Nine rows are the weight row plus the 8 measurements stored for the code, which the last
        // assertion checks.
        assertEquals(9, rows.size());
        assertEquals("Weight | 60.0 | kg", rows.get(0));
        // The second row starts with measurement code 1510 followed by a whole number of
        // centimetres.
        assertTrue(rows.get(1).matches("1510 \\| \\d+ \\| cm"));
        assertEquals("volume | 59 | l", rows.get(8));
        render.btnMeasuresClick(null);
        assertEquals(View.VISIBLE, render.measuresList.getVisibility());

        Database database = AppRun.database();
        // Reads the code's row directly to check values that the screen does not show.
        android.database.Cursor row = database.db.rawQuery("SELECT co_height, co_age FROM t_codes WHERE co_code = ?", new String[]{annCode.code});
        row.moveToFirst();
        // Ann's profile height of 165 is stored with the code as 1650.
        assertEquals(1650f, row.getFloat(0), 0);
        // Age is the current year minus the 1990 birth year, for example 2030 - 1990 = 40.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990, row.getInt(1));
        row.close();
        assertEquals(8, database.getMeasurement(annCode.code).size());
    }

    @Test
    public void failedReconstructionsShowTheErrorAndStoreOnlyAServerCode() {
        // The zero height makes the run fail; the server still hands out a code, which is stored
        // with status -2 and shown on screen.
        User3DRenderActivity render = reconstruct(ann, "60", false);
        assertEquals(render.getString(R.string.lb_status_incorrect), text(render, R.id.txtStatus));
        assertEquals(View.VISIBLE, render.findViewById(R.id.errorMsgLayout).getVisibility());
        assertFalse(render.findViewById(R.id.btnRendering3DModel).isEnabled());
        assertFalse(render.findViewById(R.id.btnRenderingMeasures).isEnabled());
        List<Code> codes = AppRun.database().getCodes(ann, -2);
        assertEquals(1, codes.size());
        assertEquals(-2, codes.get(0).status);
        assertEquals(codes.get(0).code, text(render, R.id.txtCode));

        // With the server stopped, Bob's run gets no response; the screen shows incorrect and
        // getCodes(bob, 1) finds no code.
        server.stop();
        render = reconstruct(bob, "80", true);
        assertEquals(render.getString(R.string.lb_status_incorrect), text(render, R.id.txtStatus));
        assertFalse(render.findViewById(R.id.btnRendering3DModel).isEnabled());
        assertEquals(0, AppRun.database().getCodes(bob, 1).size());
    }

    static User3DRenderActivity open(String code) {
        // Origin 1 is the same extra the trash list sends when it opens a stored code; setup()
        // takes the activity through create, start and resume.
        Intent intent = new Intent(AppRun.app(), User3DRenderActivity.class).putExtra("3d_rendering_req_code", code).putExtra("3d_rendering_origin", 1);
        return Robolectric.buildActivity(User3DRenderActivity.class, intent).setup().get();
    }

    @Test
    public void storedCodeShowsItsDetailsAndFetchesTheModelOnce() {
        String code = text(reconstruct(ann, "60", true), R.id.txtCode);
        // Deleting the cached model means pressing the 3D button later has to download it again.
        new File(AppRun.app().getFilesDir(), "avatar.obj").delete();
        UserMeasurementsActivity screen = AppRun.next(AppRun.start());
        // Measuring and laying out the list creates its child views, so getChildAt(0) returns a
        // row to click.
        screen.listView.measure(0, 0);
        screen.listView.layout(0, 0, 480, 800);
        screen.listView.performItemClick(screen.listView.getChildAt(0), 0, 0);
        User3DRenderActivity render = AppRun.next(screen);
        assertEquals(code, text(render, R.id.txtCode));
        assertEquals(AppRun.database().getCode(code).date, render.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, render.commentsLayout.getVisibility());
        assertEquals("Weight | 60.0 | kg", rows(render.measuresList).get(0));
        assertEquals("volume | 59 | l", rows(render.measuresList).get(8));

        // Removes the "parameters" key from the entry the server keeps for this code before the
        // model is fetched.
        server.kept.get(code).remove("parameters");
        // A stale access token with the real refresh token: the fetch must refresh the token,
        // which the last assertion of this block checks.
        AppRun.app().authResponse = new JSONAuthenticationResponse("stale", AppRun.app().authResponse.getRefresh_token(), "Bearer", "id");
        render.btn3DModelClick(null);
        finish(render);
        assertTrue(render.avatarLoaded);
        assertFalse(render.glView.vertices.isEmpty());
        assertEquals(View.VISIBLE, render.glView.getVisibility());
        assertNotEquals("stale", AppRun.app().authResponse.getAccess_token());

        render.btnEditCodeClick(null);
        assertEquals(View.VISIBLE, render.commentsLayout.getVisibility());
        render.nicknameInput.setText("morning");
        render.descriptionInput.setText("before training");
        // Coming back to the render stores the edited nickname as the code's alias.
        AppRun.comeBack(render);
        assertEquals("morning", AppRun.database().getCode(code).alias);
        AppRun.comeBack(screen);
        // The second cell of the first list row is the alias.
        assertEquals("morning", AppRun.texts(screen.listView.getAdapter().getView(0, null, screen.listView)).split(" \\| ")[1]);
    }

    @Test
    public void fetchingTheModelFailsOnAStaleRefreshOrOffline() {
        String code = text(reconstruct(ann, "60", true), R.id.txtCode);
        User3DRenderActivity render = open(code);
        // Both tokens are stale here, so the refresh fails and the json_st_2 message is shown
        // instead of a model.
        AppRun.app().authResponse = new JSONAuthenticationResponse("stale", "stale", "Bearer", "id");
        render.btn3DModelClick(null);
        assertEquals(render.getString(R.string.json_st_2), ShadowToast.getTextOfLatestToast());
        assertFalse(render.avatarLoaded);
        // Each failed attempt still starts a ticker, so it is stopped before the next attempt and
        // at the end of the test.
        stopTicker(render);
        ConnectivityManager manager = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, which the next click reports.
        shadowOf(manager).setActiveNetworkInfo(null);
        render.btn3DModelClick(null);
        assertEquals(render.getString(R.string.msg_device_offline), ShadowToast.getTextOfLatestToast());
        stopTicker(render);
    }

    @Test
    public void incorrectCodesSwitchNothingAndUnknownOrSignedOutGoBack() {
        // A stored code with status -2, and a signed-in auth response so the screen stays open.
        AppRun.addCode("bad", ann, "2024-01-01 10:00:00", -2, 70);
        AppRun.app().authResponse = new JSONAuthenticationResponse("a", "r", "Bearer", "id");
        User3DRenderActivity render = open("bad");
        assertEquals(render.getResources().getColor(android.R.color.holo_red_dark), ((TextView) render.findViewById(R.id.txtStatus)).getCurrentTextColor());
        // On an incorrect code the measures and 3D buttons switch nothing: comments stay visible
        // and the GL view stays invisible.
        render.btnMeasuresClick(null);
        render.btn3DModelClick(null);
        assertEquals(View.VISIBLE, render.commentsLayout.getVisibility());
        assertEquals(View.INVISIBLE, render.glView.getVisibility());

        // A code missing from the database finishes the render and starts
        // UserMeasurementsActivity.
        render = open("unknown");
        assertTrue(render.isFinishing());
        assertEquals(UserMeasurementsActivity.class.getName(), shadowOf(render).getNextStartedActivity().getComponent().getClassName());
        // With no auth response, even a known code finishes the screen.
        AppRun.app().authResponse = null;
        render = open("bad");
        assertTrue(render.isFinishing());
    }

    @Test
    public void closeHomeAndConfigurationChange() {
        AppRun.addCode("ok", ann, "2024-01-01 10:00:00", 0, 70);
        AppRun.app().authResponse = new JSONAuthenticationResponse("a", "r", "Bearer", "id");
        User3DRenderActivity render = open("ok");
        // Clears the invalidated flag first, so the assertion below only sees what the
        // configuration change causes after the looper runs.
        shadowOf(render.glView).clearWasInvalidated();
        render.onConfigurationChanged(new Configuration());
        AppRun.idle();
        assertTrue(shadowOf(render.glView).wasInvalidated());
        render.onOptionsItemSelected(new RoboMenuItem(R.id.option_close));
        assertTrue(render.isFinishing());
        render = open("ok");
        render.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(render.isFinishing());
        // ReconstructionProcessActivity is only checked for its in-process label.
        ReconstructionProcessActivity process = Robolectric.buildActivity(ReconstructionProcessActivity.class).setup().get();
        assertTrue(AppRun.texts(process.getWindow().getDecorView()).contains(process.getString(R.string.lb_reconstruction_in_process)));
    }
}

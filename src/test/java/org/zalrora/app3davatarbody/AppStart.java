package org.zalrora.app3davatarbody;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import common.utils.AppUtils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import stubs.ReconstructionServer;

/**
 * The app's start (not part of the test run): boots it under Robolectric as Android does, with the
 * reconstruction server's stand-in on this machine and a camera in the host, follows the screens it
 * opens, prints each one's title and texts and saves a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReconstructionServer server = new ReconstructionServer();
        AppUtils.serverAddress = "localhost:" + server.start(0);
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, camera);
        Activity screen = AppRun.start();
        for (int n = 1; screen != null; n++, screen = AppRun.next(screen)) {
            AppRun.idle();
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen " + n + ": " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"\n  " + AppRun.texts(root));
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-" + n + "-" + screen.getClass().getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        server.stop();
    }
}

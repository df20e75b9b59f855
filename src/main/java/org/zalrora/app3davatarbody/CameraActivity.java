/*
 * Hosts the capture flow in full screen. onCreate hides the status and navigation bars, keeps them
 * hidden through ImmersiveModeListener, keeps the screen on, and places FrontInstructionsFragment
 * in activity_camera_container. onDestroy undoes the system UI changes.
 */
package org.zalrora.app3davatarbody;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.camera.ImmersiveModeListener;
import app.camera.instruction.FrontInstructionsFragment;

public class CameraActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Hide Status/Navigation Bar for full immersive experience.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Set a listener to detect when Status/Navigation bar is back, so
        // it mantain immersive mode.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(this));

        // FLAG_KEEP_SCREEN_ON only applies while this window is visible, so no matching clear call
        // is needed when it closes.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container, including one restored after
        // recreation, before adding a new FrontInstructionsFragment.
        fragmentTransaction.replace(R.id.activity_camera_container,new FrontInstructionsFragment());
        // Add this transaction to the back stack
        fragmentTransaction.addToBackStack(FrontInstructionsFragment.class.getName());
        // Commit the transaction.
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before visibility is reset, so restoring SYSTEM_UI_FLAG_VISIBLE
        // is not answered by re-entering immersive mode.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity instead of popping the fragment back stack, so it never
        // steps through earlier fragments.
        finish();
    }

    /**
     * onStart and onStop only delegate to the superclass and add no behavior.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

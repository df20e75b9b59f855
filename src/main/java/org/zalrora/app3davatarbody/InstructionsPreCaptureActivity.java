package org.zalrora.app3davatarbody;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.utils.AppUtils;

import org.zalrora.app3davatarbody.application.Application3DAvatarBody;

/**
 * This Activity is shown before Camera Activity.
 */
public class InstructionsPreCaptureActivity extends AppCompatActivity {

    @Override
    public void onStart() {
        super.onStart();

        // Used as a one-shot flag. It is cleared before the pop-up opens, so onStart running again
        // when the pop-up closes does not open it a second time.
        Application3DAvatarBody app = ((Application3DAvatarBody) getApplication());
        if (app.showInstructions) {
            app.showInstructions = false;
            Intent instructionsIntent = new Intent(InstructionsPreCaptureActivity.this, InstructionsMainPopUp.class);
            InstructionsPreCaptureActivity.this.startActivity(instructionsIntent);
            InstructionsPreCaptureActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public void btnScreen3BackClick(View view) {
        finish();
    }

	/**
	 * Opens the camera screen only when the CAMERA permission is held. Otherwise it asks with
	 * request code 100, and the flow continues in onRequestPermissionsResult.
	 */
	public void btnScreen3ContinueClick(View view) {

		Intent cameraIntent = new Intent(InstructionsPreCaptureActivity.this, CameraActivity.class);

        // Request the permission from the user if Android API is marshmallow or bigger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have CAMERA permission
            int cameraPermission = ContextCompat.checkSelfPermission(InstructionsPreCaptureActivity.this, Manifest.permission.CAMERA);

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // If we don't have the permission, then ask the user for that permission.
                ActivityCompat.requestPermissions(InstructionsPreCaptureActivity.this, new String[] {Manifest.permission.CAMERA}, 100);
            } else {
                // If we have the permission then continue camera activity.
                startActivityForResult(cameraIntent, 101);
                // This screen finishes right after the camera starts, so backing out of the camera
                // does not return here.
                InstructionsPreCaptureActivity.this.finish();
            }
        // If the Android API is below marshmallow then continue camera activity.
        } else {
            startActivityForResult(cameraIntent, 101);
            InstructionsPreCaptureActivity.this.finish();
        }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_pre_capture);

        // Display the ActionBar and its back arrow.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set the header images.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        ImageView front = findViewById(R.id.imgScreen3A);
        ImageView side = findViewById(R.id.imgScreen3C);
        front.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.p3_front, point.x, point.y));
        // Both header images get the current screen size in pixels.
        side.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.p3_side, point.x, point.y));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the help menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        View layout = findViewById(R.id.layout);
        // The root layout is passed to AppUtils.unbindDrawables before the collection request. System.gc() is
        // only a hint to the runtime.
        AppUtils.unbindDrawables(layout);
        // Call Garbage Collector.
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        int id = item.getItemId();
        // The home arrow breaks out to the superclass call. The help item returns true itself.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.option_help:
                // Launching Help Screen
                Intent helpIntent = new Intent(InstructionsPreCaptureActivity.this, InstructionsMainPopUp.class);
                InstructionsPreCaptureActivity.this.startActivity(helpIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * The request Permission event is called automatically.
     * Here it is checked if the permission has been or not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled. Other codes return without calling the superclass.
        switch (requestCode) {
            case 100:
                // If request is cancelled, the result array is empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same launch as the granted branch in btnScreen3ContinueClick, so keep the
                    // two in step.
                    Intent intent = new Intent(InstructionsPreCaptureActivity.this,CameraActivity.class);
                    startActivityForResult(intent, 101);
                    InstructionsPreCaptureActivity.this.finish();
                } else {
                    // If permission has been denied then show ToastMessage.
                    Toast.makeText(InstructionsPreCaptureActivity.this, R.string.msg_request_permission, Toast.LENGTH_SHORT).show();
                }
                // After a denial the user stays on this screen and can press continue again to be
                // asked once more.
                return;
        }
    }

}

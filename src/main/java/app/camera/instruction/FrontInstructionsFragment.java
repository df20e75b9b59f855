/*
 * Runs one capture step from a single fragment class. onResume opens the camera, fits the preview
 * to its size and starts it once the texture is ready, and registers the accelerometer, whose
 * latest reading lands in gravity. onPause unregisters the sensor and releases the camera. The
 * take-picture tap copies gravity, saves the JPEG, then either replaces this fragment with a fresh
 * instance whose arguments carry side=true and the front gravity, or builds a UserProfile from app
 * state and the camera's parameters and starts the render screen.
 */
package app.camera.instruction;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.avatar.core.camera.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.zalrora.app3davatarbody.InstructionsFrontPicturePopUp;
import org.zalrora.app3davatarbody.InstructionsSidePicturePopUp;
import org.zalrora.app3davatarbody.R;
import org.zalrora.app3davatarbody.User3DRenderActivity;
import org.zalrora.app3davatarbody.application.Application3DAvatarBody;
import org.zalrora.app3davatarbody.graphics.AutoFitTextureView;

/**
 * The front photo step, and with the argument "side" the side photo step. Each shows the camera
 * preview, a hint and a help button, writes its photo to the files dir and keeps the gravity at
 * that moment. The front step hands over to the side step; the side step hands the capture to
 * User3DRenderActivity as a new reconstruction.
 */
public class FrontInstructionsFragment extends Fragment implements TextureView.SurfaceTextureListener, SensorEventListener {

	/**
	 * Set in onResume and released and nulled in onPause, so it is non-null only while the
	 * fragment is resumed.
	 */
	public Camera camera;
	public AutoFitTextureView preview;
	public SensorManager sensorManager;
	/**
	 * Latest accelerometer x, y, z, overwritten in place by each event; all zeros until the first
	 * event arrives.
	 */
	public float[] gravity = new float[3];
	/**
	 * Read from the arguments in onViewCreated, so it must be in the arguments before the view is
	 * created.
	 */
	public boolean side;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_front_instructions, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// No arguments, or no "side" key, means the front step.
		side = getArguments() != null && getArguments().getBoolean("side");
		preview = view.findViewById(R.id.texture);
		((TextView) view.findViewById(R.id.lbCaptureHint)).setText(side ? R.string.lb_side_hint : R.string.lb_front_hint);
		view.findViewById(R.id.btnCaptureHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help popup matches the step: the side picture for the side step, the front
				// one otherwise.
				startActivity(new Intent(getActivity(), side ? InstructionsSidePicturePopUp.class : InstructionsFrontPicturePopUp.class));
				requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		view.findViewById(R.id.btnTakePicture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		// Only fetched here; the listener is registered in onResume and removed in onPause.
		sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no id, Camera.open opens the first back-facing camera, and only one client can hold
		// it at a time.
		camera = Camera.open();
		// The preview size is in sensor orientation, for example 1920x1080, which becomes a
		// 1080:1920 ratio below.
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		// The preview shows in portrait, so its height is the width of the view.
		preview.setAspectRatio(previewSize.height, previewSize.width);
		// An existing texture gets no new available callback, so the preview is started directly;
		// otherwise the listener starts it later.
		if (preview.isAvailable())
			onSurfaceTextureAvailable(preview.getSurfaceTexture(), preview.getWidth(), preview.getHeight());
		else
			preview.setSurfaceTextureListener(this);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer, gravity keeps its zeros and the capture hands those on.
		if (accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The sensor goes first so no events arrive after pause; releasing the camera lets the
		// next step's onResume open it again.
		sensorManager.unregisterListener(this);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void takePicture() {
		// Copies the values at the tap, widened to double, so events after the shutter cannot
		// change what is handed on.
		final double[] pictureGravity = {gravity[0], gravity[1], gravity[2]};
		// The shutter and raw callbacks are null; only the JPEG callback does work.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				// Writes front.jpg or side.jpg in the app's files dir, replacing an earlier file
				// of that name.
				try (FileOutputStream out = new FileOutputStream(new File(requireContext().getFilesDir(), side ? "side.jpg" : "front.jpg"))) {
					out.write(data);
				} catch (IOException e) {
					Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					// The flow does not move on when the write fails.
					return;
				}
				// The side step reads picture size and view angles from the camera that took the
				// side photo.
				if (side)
					startReconstruction(cam.getParameters(), pictureGravity);
				else
					showSideStep(pictureGravity);
			}
		});
	}

	public void showSideStep(double[] frontGravity) {
		Bundle arguments = new Bundle();
		arguments.putBoolean("side", true);
		// The front gravity travels in the arguments because this fragment, and its fields, go
		// away with the replace.
		arguments.putDoubleArray("front_gravity", frontGravity);
		FrontInstructionsFragment sideStep = new FrontInstructionsFragment();
		sideStep.setArguments(arguments);
		// Replacing removes this fragment, so its onPause stops the sensor and releases the
		// camera.
		getParentFragmentManager().beginTransaction().replace(R.id.activity_camera_container, sideStep).commit();
	}

	public void startReconstruction(Camera.Parameters parameters, double[] sideGravity) {
		// The weight dialog left the height text in heightText, the weight text in weightText and
		// the age in userAge.
		Application3DAvatarBody app = (Application3DAvatarBody) requireActivity().getApplication();
		Camera.Size pictureSize = parameters.getPictureSize();
		// Height and weight are parsed from the dialog's text. The picture height and width are
		// taken as the camera reports its picture size. The front gravity comes from the arguments
		// and the side gravity from this shot.
		app.userProfile = new UserProfile(app.currentUser.gender, app.userAge, Float.parseFloat(app.heightText),
				Float.parseFloat(app.weightText), pictureSize.height, pictureSize.width, parameters.getHorizontalViewAngle(),
				parameters.getVerticalViewAngle(), getArguments().getDoubleArray("front_gravity"), sideGravity);
		Intent intent = new Intent(getActivity(), User3DRenderActivity.class);
		// This flow sends 0 under this key to the render screen.
		intent.putExtra("3d_rendering_origin", 0);
		startActivity(intent);
		// Finishing the camera screen keeps back on the render screen from returning to the
		// capture.
		requireActivity().finish();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the first three values are copied: the accelerometer's x, y and z in m/s², gravity
		// included.
		System.arraycopy(event.values, 0, gravity, 0, 3);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		try {
			// A 90° rotation shows the landscape sensor image upright on a portrait screen; it is
			// set before the preview starts.
			camera.setDisplayOrientation(90);
			camera.setPreviewTexture(surface);
			camera.startPreview();
		} catch (IOException e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}

/*
 * Shows the result of a body scan: either a stored request code with its status, comments and
 * measurements, or a new 3D reconstruction started as soon as the screen opens. Network work runs
 * in AsyncTasks. Start3DTask uploads a profile JSON and two photos to the "reconstruction"
 * endpoint, and Get3DTask fetches an existing model from "get3d". Both write the returned model to
 * avatar.obj in the app files directory and pass it to the GL view. Before either task starts,
 * requestRender validates the access token and falls back to refreshAndRender, which fetches new
 * tokens. ProgressTicker fills a shared progress dialog, the view buttons switch between four
 * panels, and onStop saves the alias and description back to the local database.
 */
package org.zalrora.app3davatarbody;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import common.utils.AppUtils;

import graphics.render.GlSurfaceTask;

import app.data.Code;
import app.data.Database;
import app.data.Measurement;

import com.kitware.KiwiViewer.KiwiGLSurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.zalrora.app3davatarbody.application.Application3DAvatarBody;
import org.zalrora.app3davatarbody.gson.JSONAuthenticationResponse;
import org.zalrora.app3davatarbody.gson.JSONCheckTokenResponse;
import org.zalrora.app3davatarbody.gson.JSONErrorResponse;
import org.zalrora.app3davatarbody.gson.JSONStart3DInput;
import org.zalrora.app3davatarbody.gson.JSONStart3DResponse;
import org.zalrora.app3davatarbody.gson.JSONUserParameters;
import org.zalrora.app3davatarbody.utilities.Segmentation;

/**
 * Shared state lives in public fields that the inner tasks and adapter read and write directly, so
 * every inner class depends on the activity instance that created it.
 */
public class User3DRenderActivity
		extends AppCompatActivity
{
	/**
	 * Read from the intent extra "3d_rendering_origin", defaulting to 1. With 1, an existing code
	 * is shown and its model is fetched on demand through Get3DTask. Any other value starts a new
	 * reconstruction from onCreate.
	 */
	public int origin;
	/**
	 * Comes from the intent, and after a successful reconstruction it is replaced by the server's
	 * request code. It is the key for the t_codes lookups and for the alias/description update in
	 * onStop.
	 */
	public String requestCode;
	/**
	 * Measurement codes that may be stored and shown; filled in onCreate from a resource array or
	 * from a built-in fallback list.
	 */
	public List<String> allowedMeasurements;

	public KiwiGLSurfaceView glView;

	public ListView measuresList;
	public ListView healthIndicatorsList;

	/**
	 * Modal, non-cancelable dialog with a maximum of 40 steps. Either ProgressTicker reaching 40
	 * or a render task finishing dismisses it.
	 */
	public ProgressDialog progressDialog;

	public RelativeLayout waitingLayout;
	public LinearLayout commentsLayout;
	public TextView     codeText;
	public TextView     dateText;
	public TextView     statusText;
	public EditText     nicknameInput;
	public EditText     descriptionInput;
	public ProgressBar  progressBar;

	/**
	 * Counter written by ProgressTicker's background thread and read in its onProgressUpdate on
	 * the UI thread.
	 */
	public int progress = 0;

	public ProgressTicker progressTicker;

	/**
	 * Copied from the stored code's status in onCreate. A value of -2 makes the measures and 3D
	 * buttons do nothing.
	 */
	public int status = 0;


	/**
	 * Absolute path of avatar.obj, set once a model file exists. onResume and onWindowFocusChanged
	 * reload it while avatarLoaded is true.
	 */
	public String avatarPath  = "";
	public boolean      avatarLoaded = false;

	/**
	 * Adapter that formats each row by position, not by code. Row 0 is shown as kilograms, the
	 * last row as liters, and every other row is scaled down by ten. Callers therefore put the
	 * weight item first.
	 */
	public class MeasureAdapter
			extends
			BaseAdapter
	{
		public List<Measurement>	items;

		public MeasureAdapter(List<Measurement> items)
		{
			this.items = items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are the rounded Measurement ids; the prepended weight row uses -1.
			return Math.round(items.get(position).id);
		}

		@SuppressLint({"ViewHolder", "InflateParams"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater layoutInflater = getLayoutInflater();
			// A fresh row is inflated on every call and convertView is ignored, so each scroll
			// inflates a new layout.
			View view = layoutInflater.inflate(R.layout.list_item_user_measurement, null, true);

			TextView txtName = view.findViewById(R.id.measure_name);
			TextView txtValue = view.findViewById(R.id.measure_value);
			TextView txtUnit = view.findViewById(R.id.measure_unit);

			String strValue;

			// first item is the weight, last item is the volume
			txtName.setText(items.get(position).text);
			// Weight gets one decimal using a US locale, so the separator is always a dot; for
			// example 81.27 is shown as "81.3". A one-item list takes this branch, not the liter
			// one.
			if (position == 0)
			{
				strValue = String.format(Locale.US, "%.1f", items.get(position).value);
				txtUnit.setText(R.string.lb_kg);
			}
			else if (position == items.size() - 1)
			{
				// The last row is rounded to a whole number with the liter label; for example 64.6
				// is shown as "65".
				strValue = String.valueOf(Math.round(items.get(position).value));
				txtUnit.setText(R.string.lb_l);
			}
			else
			{
				// Middle rows are multiplied by 0.1 and then rounded, and no unit text is set
				// here; for example a stored 954 is shown as "95".
				strValue = String.valueOf(Math.round(items.get(position).value * 0.1));
			}

			txtValue.setText(strValue);

			return view;
		}
	}

    /**
     * Fetches the already computed model for a known request code. The constructor touches the
     * progress bar, so the task has to be built on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class Get3DTask
            extends
            AsyncTask<String, Integer, JSONStart3DResponse>
	{
		public String		accessToken;
		public String		requestCode;


		public Get3DTask(String access_token, String request_code)
		{
			this.accessToken  = access_token;
			this.requestCode = request_code;

			User3DRenderActivity.this.progressBar.setProgress(0);

		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();

			// Up navigation is disabled while the request runs and re-enabled in onPostExecute.
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(false);
		}

		@Override
		public JSONStart3DResponse doInBackground(String... params)
		{
			JSONStart3DResponse response = null;

			try
			{
				// The JSON body holds only the request code and is sent as UTF-8 bytes.
				String s = "{\"request_code\" :\"" + this.requestCode + "\"}";
				byte[]	bytes =	s.getBytes(StandardCharsets.UTF_8);

				// AppUtils.buildUrl resolves the "get3d" endpoint; the Bearer header carries the
				// token passed to the constructor.
				URL url = new URL(AppUtils.buildUrl("get3d",false));
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("POST");

				c.setRequestProperty("Content-Type","application/json");

				c.setRequestProperty("Authorization", "Bearer " + this.accessToken);

				c.setDoInput(true);
				c.setDoOutput(true);
				// Only the connect phase is bounded, at 15000 ms.
				c.setConnectTimeout(15000);
				c.connect();
				OutputStream os = c.getOutputStream();
				os.write(bytes);
				os.flush();
				os.close();
				c.connect();

				// A 200 response body is parsed directly. Any other status is read from the error
				// stream and turned into a JSONStart3DResponse that carries only the status and
				// request code, so onPostExecute gets a non-null object that has no output files.
				if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream is = c.getInputStream();

					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					Gson gson = new Gson();
					response = gson.fromJson(reader, JSONStart3DResponse.class);
					is.close();
				}
				else
				{
					InputStream is = c.getErrorStream();
					InputStreamReader reader = new InputStreamReader(is);

					Gson gson = new GsonBuilder().create();
					JSONErrorResponse jerr = gson.fromJson(reader, JSONErrorResponse.class);
					response = new JSONStart3DResponse(jerr.getStatus(), jerr.getRequest_code());
					reader.close();
					is.close();
				}
				c.disconnect();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				// Any failure, including an unparsable body or a missing error stream, is logged
				// here and leaves response null, which onPostExecute treats as a generation error.
				Log.d("3DAvatar Asynctask", "Get3D doInBackGround Exception: " + e.getMessage());
			}

			return response;
		}

		@Override
		public void onProgressUpdate(Integer... value)
		{
			super.onProgressUpdate(value[0]);
			// Drives the inline bar, whose maximum is 40.
			User3DRenderActivity.this.progressBar.setProgress(value[0]);
		}

		@Override
		public void onPostExecute(JSONStart3DResponse response)
		{
			// The three nested null checks mean that a response with no output files or no model
			// entry only restores navigation and dismisses the dialog, with no message shown.
			if (response!= null)
			{
				if (response.getOutput_files() != null)
				{
					if (response.getOutput_files().getF3D_MODEL() != null)
					{
						// write model file
						try {
							File file = new File(getApplicationContext().getFilesDir(), "avatar.obj");
							// The old file is deleted and a new one created before writing. If
							// either step returns false, nothing is written, but any existing
							// avatar.obj is still loaded by the check below.
							boolean deleted = true;
							if (file.exists())
								deleted = file.delete();
							if (deleted) {
								boolean created = file.createNewFile();
								if (created) {
									AppUtils.writeFile(getApplicationContext().getFilesDir() + File.separator + "avatar.obj", response.getOutput_files().getF3D_MODEL().getContent_file());
								}
							}

							if (response.getParameters() != null)
								response.getParameters().getF1D_MES();

							// load the model
							if (new File(User3DRenderActivity.this.getFilesDir(), "avatar.obj").exists())
							{
								avatarPath = new File(User3DRenderActivity.this.getFilesDir(), "avatar.obj").getAbsolutePath();
								avatarLoaded = true;

								glView.loadModel(avatarPath,User3DRenderActivity.this, 3);
								glView.setBackgroundColor(1.0, 1.0, 1.0);
								measuresList.setVisibility(View.INVISIBLE);
								healthIndicatorsList.setVisibility(View.INVISIBLE);
								commentsLayout.setVisibility(View.INVISIBLE);

								glView.setVisibility(View.VISIBLE);
							}

						} catch (IOException e)
						{
							Toast.makeText(User3DRenderActivity.this, "3D writing error: " + e.getMessage(),Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			else
			{
				// With a null response, the user is sent back to UserMeasurementsActivity.
				// CLEAR_TOP removes activities above it in the back stack.
				Toast.makeText(User3DRenderActivity.this, "3D generation error",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(User3DRenderActivity.this,UserMeasurementsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(true);

			// The dialog is dismissed whatever the outcome, even if ProgressTicker is still
			// counting.
			User3DRenderActivity.this.progressDialog.dismiss();

		}
	}

    /**
     * Starts a new reconstruction. onPreExecute gathers everything on the UI thread: device info,
     * the user's oldest code, the access token and native.json. doInBackground uploads
     * native.json, front.jpg and side.jpg. onPostExecute stores the result, both in the database
     * and in the UI.
     */
    @SuppressLint("StaticFieldLeak")
    public class Start3DTask
            extends
            AsyncTask<String, Integer, JSONStart3DResponse>
	{
		public String		accessToken;
		public File        jsonFile;
		public File        frontImageFile;
		public File        sideImageFile;
		public String      deviceInfo;

        /**
         * Starts empty in onPreExecute; onPostExecute replaces it with the server's F1D_MES map,
         * or with null.
         */
        public Map<String,Float> measurementsMap;

		@Override
		public void onPreExecute()
		{
			String jsonContent;
			File jsonFile;

			super.onPreExecute();
			Log.d("3DAvatar Asynctask", "Start3D onPreExecute Started");

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(false);

			User3DRenderActivity.this.progressBar.setProgress(0);

			measurementsMap = new HashMap<>();

			String version;
			// device info
			try {
				// The app's version name, or "" when the package lookup fails.
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				version = "";
			}
			// Builds a string such as "Version: 2.0;Device: <model>". When the user has any stored
			// code, ";User_request_code: <oldest code>" is appended below.
			deviceInfo = "Version: " + version + ";" +
					"Device: " + AppUtils.getDeviceModel();
			// get the oldest request_code of the user
			Database database = new Database(User3DRenderActivity.this);
			Application3DAvatarBody application = (Application3DAvatarBody) getApplication();
			database.openReadableDatabase();

			// The user id is concatenated into the WHERE clause. Ordering by datetime(co_date)
			// ascending with a limit of 1 picks the earliest code.
			String condition = "co_user_id = " + application.currentUser.id;
			String order = "datetime(co_date) ASC";
			String limit = "1";

			Code code;

			// These columns are the ones database.readCode reads from the cursor.
			String[] colNames = new String[]{"co_code", "co_user_id", "co_alias", "co_description", "co_date", "co_status", "co_age", "co_height", "co_weight"};

			Cursor cursor = database.db.query("t_codes", colNames, condition, null, null, null, order, limit);

			if (cursor.moveToFirst())
				code = database.readCode(cursor);
			else
				code = null;

			cursor.close();
			if (code != null)
				deviceInfo += ";User_request_code: " + code.code;

			database.helper.close();

			// The token is read at this point. requestRender and refreshAndRender only start this
			// task after validating or replacing it.
			accessToken = application.authResponse.getAccess_token();

			try {
				Gson gson = new GsonBuilder().create();
				// Serialises the profile values, plus photo size, angles and the gravity vectors
				// of both shots, into the parameters JSON; the last two fields are passed as null.
				jsonContent = gson.toJson(new JSONUserParameters(application.userProfile.gender, application.userProfile.age, application.userProfile.height, application.userProfile.weight, application.userProfile.pictureHeight,application.userProfile.pictureWidth,application.userProfile.horizontalAngle,application.userProfile.verticalAngle,application.userProfile.frontGravityX,application.userProfile.frontGravityY,application.userProfile.frontGravityZ,application.userProfile.sideGravityX,application.userProfile.sideGravityY,application.userProfile.sideGravityZ,null,null));
				Log.d("3DAvatar Asynctask", "Start3D onPreExecute jsonContent " + jsonContent);

				// write json file

				jsonFile = new File(User3DRenderActivity.this.getFilesDir(), "native.json");
				// Same delete-then-create pattern as the model file. The JSON is written only when
				// a new file could be created.
				boolean deleted = true;
				if (jsonFile.exists())
					deleted = jsonFile.delete();
				if (deleted) {
					boolean created = jsonFile.createNewFile();
					if (created) {
						FileOutputStream outputStream = new FileOutputStream(jsonFile);
						outputStream.write(jsonContent.getBytes());
						outputStream.close();
						outputStream.flush();
					}
				}

				this.jsonFile = jsonFile;

				// The photos are only referenced here; this task expects both files to be in the
				// files directory already.
				frontImageFile = new File(User3DRenderActivity.this.getFilesDir(), "front.jpg");
				sideImageFile = new File(User3DRenderActivity.this.getFilesDir(), "side.jpg");

			} catch (Exception e) {
				Log.d("3DAvatar Asynctask", "Start3D onPreExecute Exception: " + e.getMessage());
				this.jsonFile = null;
				frontImageFile = null;
				// After any failure above, all three file references are null when doInBackground
				// encodes them.
				sideImageFile = null;
			}
        }

		@Override
		public JSONStart3DResponse doInBackground(String... params)
		{
			JSONStart3DResponse response = null;
			try
			{
				Log.d("3DAvatar Asynctask", "Start3D doInBackGround Started");

				// The upload body has the device info string and three files tagged "json", "jpg",
				// "jpg", in that order, each encoded through AppUtils.encodeFile.
				JSONStart3DInput json_body = new JSONStart3DInput(deviceInfo);
				json_body.getFiles().setFile1("json", AppUtils.encodeFile(this.jsonFile));
				json_body.getFiles().setFile2("jpg", AppUtils.encodeFile(this.frontImageFile));
				json_body.getFiles().setFile3("jpg", AppUtils.encodeFile(this.sideImageFile));

				Gson gson = new GsonBuilder().create();

				String data_to_send = gson.toJson(json_body);

                byte[]	bytes =	data_to_send.getBytes(StandardCharsets.UTF_8);

				// Same POST, Bearer header and 15000 ms connect timeout as Get3DTask, aimed at the
				// "reconstruction" endpoint.
				URL url = new URL(AppUtils.buildUrl("reconstruction",false));
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("POST");

				c.setRequestProperty("Content-Type", "application/json");
				c.setRequestProperty("Authorization", "Bearer " + accessToken);

				c.setDoInput(true);
				c.setDoOutput(true);
				c.setConnectTimeout(15000);
				c.connect();

				OutputStream outputStream = c.getOutputStream();
				outputStream.write(bytes);
				outputStream.flush();
				outputStream.close();

				c.connect();

				// A 200 body is parsed as the full result. Any other status becomes a response
				// holding only the status and request code.
				if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = c.getInputStream();

					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					response = new Gson().fromJson(reader, JSONStart3DResponse.class);
					is.close();
				} else {
					InputStream is = c.getErrorStream();
					InputStreamReader reader = new InputStreamReader(is);
					gson = new GsonBuilder().create();
					JSONErrorResponse jerr = gson.fromJson(reader, JSONErrorResponse.class);
					response = new JSONStart3DResponse(jerr.getStatus(), jerr.getRequest_code());
					reader.close();
					is.close();
				}

				c.disconnect();
			}

            catch (MalformedURLException e)
            {
                e.printStackTrace();
				Log.d("3DAvatar Asynctask", "Start3D doInBackGround Exception: " + e.getMessage());
			}

            catch (Exception e)
            {
			    // Any exception leaves response null, which onPostExecute reports as responseType
			    // 2.
			    Log.d("3DAvatar Asynctask", "Start3D doInBackGround Exception: " + e.getMessage());
            }

            return response;
		}

		@Override
		public void onProgressUpdate(Integer... value)
		{
			super.onProgressUpdate(value[0]);
			User3DRenderActivity.this.progressBar.setProgress(value[0]);
		}

		@Override
		public void onPostExecute(JSONStart3DResponse response)
		{
			Application3DAvatarBody application = (Application3DAvatarBody) getApplicationContext();

			// Delete temporary files
			try {
				// The three uploaded inputs are deleted whatever the outcome; avatar.obj is kept.
				this.jsonFile = new File(User3DRenderActivity.this.getFilesDir(), "native.json");
				this.frontImageFile = new File(User3DRenderActivity.this.getFilesDir(), "front.jpg");
				this.sideImageFile = new File(User3DRenderActivity.this.getFilesDir(), "side.jpg");
				this.jsonFile.delete();
				this.frontImageFile.delete();
				this.sideImageFile.delete();

			} catch (Exception e) {
				Objects.requireNonNull(e.getMessage());
                Log.e("3Davatarbody", e.getMessage());
			}


			// responseType = 0 for OK
			// responseType = 1 when the 3D model was not produced
			// responseType = 2 when there is no response
			int responseType = 0;
			// responseType ends at 0 when the model was stored, at 1 when the model error code is
			// not 0 or handling threw, and at 2 when there is no response at all.
			if (response != null)
				{
				try {
					// An F3D_MODEL error code of 0 marks a produced model. A null error-code or
					// output-file object throws and ends in the catch below as type 1.
					if (response.getError_code().getF3D_MODEL() == 0) {

						// write model file
						File f = new File(getApplicationContext().getFilesDir(), "avatar.obj");
						boolean deleted = true;
						if (f.exists())
							deleted = f.delete();
						if (deleted) {
							boolean created = f.createNewFile();
							if (created) {
								AppUtils.writeFile(getApplicationContext().getFilesDir() + File.separator + "avatar.obj", response.getOutput_files().getF3D_MODEL().getContent_file());
							}
						}

						// Timestamp in "yyyy-MM-dd HH:mm:ss" with a US locale; it is stored in
						// co_date and is the format the date ordering in onPreExecute parses.
						Date currentTime = Calendar.getInstance().getTime();
						System.out.println("Current time => " + currentTime);
						@SuppressLint("SimpleDateFormat")
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						String formattedDate = df.format(currentTime);

						// write code on database
						Database database = new Database(User3DRenderActivity.this);
						database.openWritableDatabase();
						// Saves the new code with status 0, no alias and no description. Height is
						// stored times ten and rounded; for example 172.4 becomes 1724.
						database.insertCode(response.getRequest_code(), application.currentUser.id, null, null, formattedDate, 0, application.userProfile.age, Math.round(application.userProfile.height * 10f), application.userProfile.weight);
						database.helper.close();

						// Switching to the server's code makes onStop save the alias and
						// description onto this new row.
						requestCode = response.getRequest_code();
						ActionBar actionBar = getSupportActionBar();
						if (actionBar != null)
							actionBar.setTitle(formattedDate);

						// Null when the response has no parameters block, which skips the
						// measurement list.
						measurementsMap = response.getParameters() == null ? null : response.getParameters().getF1D_MES();

						// load the model
						if (new File(User3DRenderActivity.this.getFilesDir(), "avatar.obj").exists()) {
							avatarPath = new File(User3DRenderActivity.this.getFilesDir(), "avatar.obj").getAbsolutePath();
							avatarLoaded = true;

							glView.loadModel(avatarPath, User3DRenderActivity.this, 3);
							glView.setBackgroundColor(1.0, 1.0, 1.0);

							if (measurementsMap != null) {
							    // load measure names
                                Map<String, String> map_names = loadMeasureNames(User3DRenderActivity.this);

                                // adapt measurements to measurement items
                                List<Measurement> items = new ArrayList<>();
								// Holds the id returned by each insert; SQLite returns -1 when an
								// insert fails.
								long rowId;

								// add weight
								items.add(new Measurement(-1L, response.getRequest_code(), "weight", application.userProfile.weight, getString(R.string.lb_weight)));


								// The helper was closed after insertCode, so the database is
								// reopened for the measurement inserts.
								database.openWritableDatabase();
                                for (Map.Entry<String, Float> pair : measurementsMap.entrySet()) {
                                    // Only allowed codes are stored and listed. Each is saved with
                                    // an empty text, and the display name is resolved separately
                                    // below.
                                    if (allowedMeasurements.contains(pair.getKey())) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("me_code", response.getRequest_code());
                                        contentValues.put("me_mm_code", pair.getKey());
                                        contentValues.put("me_mm_value", pair.getValue());
                                        contentValues.put("me_mm_text", "");

                                        rowId = database.db.insert("t_measurements", null, contentValues);

										String measureCode = pair.getKey();
										String measureName = map_names.get(measureCode);
										// When the resource array has no name for a code, the raw
										// code is shown instead.
										if (measureName == null || measureName.equals(""))
											measureName = pair.getKey();

                                        items.add(new Measurement(rowId, response.getRequest_code(), pair.getKey(), pair.getValue(), measureName));
                                    }
                                }
								database.helper.close();

                                // Row order is weight first, then HashMap iteration order, so
                                // which code lands last (and gets the liter format) follows that
                                // order.
                                measureAdapter = new MeasureAdapter(items);

                                // load measures into the list view
                                measureAdapter.notifyDataSetChanged();

                                measuresList.setAdapter(measureAdapter);
                            }

                            // hide the 3D model
                            glView.setVisibility(View.INVISIBLE);

                            // hide the measures
                            measuresList.setVisibility(View.INVISIBLE);

                            // hide the health indicators
                            healthIndicatorsList.setVisibility(View.INVISIBLE);

                            // load the detail layout
                            codeText.setText(response.getRequest_code());
                            // The same timestamp stored in the database is formatted for display.
                            dateText.setText(AppUtils.formatDate(formattedDate));
                            statusText.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                            statusText.setText(R.string.lb_status_ok);
                            nicknameInput.setText("");
                            descriptionInput.setText("");
                            commentsLayout.setVisibility(View.VISIBLE);
                            // The success message stays until btnMeasuresClick or btn3DModelClick
                            // hides it. The GL view stays hidden even though the model is already
                            // loaded.
                            RelativeLayout okMsgLayout = findViewById(R.id.okMsgLayout);
                            okMsgLayout.setVisibility(View.VISIBLE);
                        }
					} else {
						// The server answered but produced no model.
						responseType = 1;
					}
				}
				catch (Exception e)
				{
                    // Any exception while storing or showing the result also counts as "model not
                    // produced".
                    responseType = 1 ;
				}
			}
			else
				responseType = 2;

			// Both failure types share one error screen: red "incorrect" status, empty comment
			// fields and the error message layout.
			if (responseType > 0)
			{
				Date currentTime = Calendar.getInstance().getTime();
				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				String formattedDate = df.format(currentTime);

				// hide the 3D model
                glView.setVisibility(View.INVISIBLE);

                // hide the measures
				measuresList.setVisibility(View.INVISIBLE);

				// hide the health indicators
				healthIndicatorsList.setVisibility(View.INVISIBLE);

                // load the detail layout
				if (response != null && response.getRequest_code() != null && !response.getRequest_code().equals(""))
					codeText.setText(response.getRequest_code());
				dateText.setText(AppUtils.formatDate(formattedDate));
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.lb_status_incorrect);
                nicknameInput.setText("");
                descriptionInput.setText("");
				commentsLayout.setVisibility(View.VISIBLE);

				// A failed request is recorded with status -2 only when the server returned a
				// non-empty request code; otherwise nothing is stored.
				if (response != null && response.getRequest_code() != null && !response.getRequest_code().equals("")) {
					Database database = new Database(User3DRenderActivity.this);
					database.openWritableDatabase();
					database.insertCode(response.getRequest_code(), application.currentUser.id, null, null, formattedDate, -2, application.userProfile.age, Math.round(application.userProfile.height * 10f), application.userProfile.weight);
					database.helper.close();


			    }
				RelativeLayout errorMsgLayout = findViewById(R.id.errorMsgLayout);
				errorMsgLayout.setVisibility(View.VISIBLE);

				// Both view buttons are disabled because an error result has no model or
				// measurements to show.
				ImageButton btnRendering3DModel = findViewById(R.id.btnRendering3DModel);
				btnRendering3DModel.setEnabled(false);
				ImageButton btnRenderingMeasures = findViewById(R.id.btnRenderingMeasures);
				btnRenderingMeasures.setEnabled(false);
			}

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(true);

			// The dialog is dismissed on every path.
			User3DRenderActivity.this.progressDialog.dismiss();
		}
	}

	/**
	 * Simulated progress: it moves the shared counter from 0 to 40, one step per second on the
	 * thread pool, so the dialog fills in about 40 seconds. It runs separately from the network
	 * tasks.
	 */
	public class ProgressTicker extends AsyncTask<Void, Integer, Void> {

		@Override
		public Void doInBackground(Void... params) {
			// Interrupted sleeps are only logged, so the loop still ends after 40 increments.
			while (progress < 40) {
				progress ++;
				try {
					publishProgress(progress);
					Thread.sleep(1000);
				} catch (Exception e) {
					Log.d("Exception", e.toString());
				}
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Uses the shared field rather than the published value, so it shows the latest count.
			progressDialog.setProgress(progress);

		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Closes the dialog after 40 steps even if the render task is still running.
			progressDialog.dismiss();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Resets the counter on the UI thread before the background loop starts, so a second
			// run begins again at 0.
			progress = 0;
		}
	}

	/**
	 * Shows only the measures list. Does nothing for codes with status -2.
	 */
	public void btnMeasuresClick(View v)
	{
		if (status == -2)
			return;

        RelativeLayout okMsgLayout = findViewById(R.id.okMsgLayout);
        okMsgLayout.setVisibility(View.INVISIBLE);

		// hide the 3D model
		this.glView.setVisibility(View.INVISIBLE);

		// show the measures
		this.measuresList.setVisibility(View.VISIBLE);

		// hide the health indicators
		this.healthIndicatorsList.setVisibility(View.INVISIBLE);

		// hide the detail layout
		this.commentsLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the GL view. For a stored code (origin 1) whose model is not loaded yet, and only
	 * while an auth response exists, it also starts the dialog and ticker and requests the model
	 * with responseType 1.
	 */
	public void btn3DModelClick(View v)
	{
		if (status == -2)
			return;

        RelativeLayout okMsgLayout = findViewById(R.id.okMsgLayout);
        okMsgLayout.setVisibility(View.INVISIBLE);

		// show the 3D model
		this.glView.setVisibility(View.VISIBLE);

		// hide the measures
		this.measuresList.setVisibility(View.INVISIBLE);

		// hide the health indicators
		this.healthIndicatorsList.setVisibility(View.INVISIBLE);

		// hide the detail layout
		this.commentsLayout.setVisibility(View.INVISIBLE);

		if (((Application3DAvatarBody) getApplicationContext()).authResponse != null) {
			if (!avatarLoaded && origin == 1) {
				this.progressDialog.show();
				progressTicker = new ProgressTicker();
				progressTicker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				requestRender(requestCode, 1);
			}
		}
	}

	/**
	 * Shows the comments panel, first refilling the alias and description from t_codes when a
	 * request code is set. Fields are left as they are when the stored values are null.
	 */
	public void btnEditCodeClick(View v)
	{
		// hide the 3D model
		this.glView.setVisibility(View.INVISIBLE);

		// hide the measures
		this.measuresList.setVisibility(View.INVISIBLE);

		// hide the health indicators
		this.healthIndicatorsList.setVisibility(View.INVISIBLE);

		// show the detail layout
		if (this.requestCode != null && !this.requestCode.equals(""))
		{
			Database database = new Database(this);
			database.openReadableDatabase();

			Code code = database.getCode(this.requestCode);

			if (code != null && code.description != null)
				this.descriptionInput.setText(code.description);

			if (code != null && code.alias != null)
				this.nicknameInput.setText(code.alias);

			database.helper.close();
		}
		this.commentsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the tokens and then starts a render task. It needs application.authResponse to be
	 * non-null. Segmentation.getNewToken is called on the current thread, so the UI waits for it.
	 */
	public final void refreshAndRender(String requestCode, int responseType)
	{
		boolean isConnected = AppUtils.isOnline(this);

		Toast toast;
		if (isConnected)
		{
			Application3DAvatarBody application =(Application3DAvatarBody) getApplicationContext();
			// Obtain the current tokens
			String access_token = application.authResponse.getAccess_token();
			String refresh_token = application.authResponse.getRefresh_token();

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(false);

			// request a new token
			JSONAuthenticationResponse authResponse = null;
			String data_received = Segmentation.getNewToken(access_token, refresh_token);
			// The reply is expected as four "#;"-separated fields with a non-empty first field;
			// for example "a#;b#;c#;d" splits into four parts and builds a new auth response. Any
			// other shape leaves authResponse null.
			if (data_received != null && data_received.contains("#;"))
			{
				String[] array = data_received.split("#;");
				if (array.length == 4 && array[0].length() > 0)
					authResponse = new JSONAuthenticationResponse(array[0], array[1], array[2], array[3]);
			}

			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(true);

			if (authResponse != null)
			{
				// The new tokens replace the application-wide ones, so later tasks read the
				// refreshed access token.
				application.authResponse = authResponse;

				// Here responseType picks the task: 1 fetches the stored model, any other value
				// starts a new reconstruction.
				if (responseType == 1)
					// call the render request
					new Get3DTask(authResponse.getAccess_token(),requestCode).execute();
				else
					// call the render request
					new Start3DTask().execute();

				return;
			}
			else
			{
				// A failed refresh only shows a toast, and no task starts.
				toast = Toast.makeText(this, R.string.json_st_2, Toast.LENGTH_SHORT);
			}
		}
		else
		{
			toast = Toast.makeText(this, R.string.msg_device_offline,Toast.LENGTH_LONG);
		}

		toast.show();
	}

	/**
	 * Starts a render once the current token is confirmed, otherwise it falls back to
	 * refreshAndRender. It needs application.authResponse to be non-null. Segmentation.checkToken
	 * runs on the current thread.
	 */
	public final void requestRender(String requestCode, int responseType)
	{
		boolean isConnected = AppUtils.isOnline(this);

		Toast toast;
		if (isConnected)
		{
			Application3DAvatarBody application =(Application3DAvatarBody) getApplicationContext();
			// Obtain the access token
			String access_token = application.authResponse.getAccess_token();

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(false);

			// check the access token
			JSONCheckTokenResponse checkTokenResponse = null;
			String data_received = Segmentation.checkToken(access_token);
			if (data_received != null && data_received.contains("#;"))
			{
				String[] array = data_received.split("#;");
				// The reply is expected as "status#;message"; the status must parse as an int, and
				// a non-numeric value throws NumberFormatException. Status 1 means the token is
				// valid.
				if (array.length == 2 && array[0].length() > 0)
					checkTokenResponse = new JSONCheckTokenResponse(Integer.parseInt(array[0]), array[1]);
			}

			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(true);

			if (checkTokenResponse != null && checkTokenResponse.getStatus() == 1)
			{
				// On this path the task is chosen by the origin field; responseType only matters
				// when a refresh is needed.
				if (origin == 1)
					// call the render request
					new Get3DTask(access_token,requestCode).execute();
				else
					// call the render request
					new Start3DTask().execute();

				return;
			}

			// refresh the token and render
			refreshAndRender(requestCode, responseType);
		}
		else
		{
			toast = Toast.makeText(this, R.string.msg_device_offline,Toast.LENGTH_LONG);
			toast.show();
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_close, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Both the Up arrow and the close menu item finish the activity.
		if (id == android.R.id.home || id == R.id.option_close)
			finish();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user3_drender);

		this.glView = findViewById(R.id.glSurfaceView);
        glView.setBackgroundColor(1.0, 1.0, 1.0);

		this.requestCode = "";

		// Measurement codes come from the resource array, and the built-in list is used only when
		// that array is empty.
		String strMeasurements[] = getResources().getStringArray(R.array.allowed_measurements);
		if (strMeasurements.length > 0)
		{
			this.allowedMeasurements = new ArrayList<>();
			this.allowedMeasurements.addAll(Arrays.asList(strMeasurements));
		}
		else
		{
			this.allowedMeasurements = new ArrayList<>(Arrays.asList("1510","4510","4520_mk","6510","7520","8521","9516","volume"));
        }

		this.measuresList = findViewById(R.id.listViewMeasures);

		this.healthIndicatorsList = findViewById(R.id.listViewHealthIndicators);

		ImageButton btnEditCode = findViewById(R.id.btnRenderingEditCode);

		this.waitingLayout = findViewById(R.id.waitingLayout);
		waitingLayout.setVisibility(View.INVISIBLE);

		this.commentsLayout = findViewById(R.id.commentsLayout);
		this.commentsLayout.setVisibility(View.INVISIBLE);

		this.codeText = findViewById(R.id.txtCode);
		this.dateText = findViewById(R.id.txtDate);
		this.statusText = findViewById(R.id.txtStatus);
		this.nicknameInput = findViewById(R.id.txtCodeNickname);
		this.descriptionInput = findViewById(R.id.txtCodeDescription);

		this.progressBar = findViewById(R.id.renderingProgressBar);
		// The inline bar and the dialog both use 40 as the maximum, matching ProgressTicker's 40
		// steps.
		this.progressBar.setMax(40);

		progressDialog = new ProgressDialog(User3DRenderActivity.this);

		progressDialog.setCancelable(false);
		progressDialog.setMax(40);
		// A null number format hides the "n/max" text under the bar.
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getResources().getString(R.string.lb_processing));

        Intent intent_received = getIntent();
		// A missing extra counts as origin 1, meaning an existing code is shown.
		this.origin = intent_received.getIntExtra("3d_rendering_origin", 1);
		this.requestCode = intent_received.getStringExtra("3d_rendering_req_code");

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		Application3DAvatarBody application =(Application3DAvatarBody) getApplicationContext();

		// Without an auth response, the screen closes and returns to UserMeasurementsActivity.
		if (application.authResponse != null)
		{
			if (this.origin == 1)
			{
				Database database = new Database(this);
				database.openReadableDatabase();

				Code code = database.getCode(this.requestCode);

				// An unknown request code closes the screen.
				if (code == null)
				{
					Intent intent = new Intent(this,UserMeasurementsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				else
				{
					if (actionBar != null)
						actionBar.setTitle(code.date);

                    if (code.code != null)
                        this.codeText.setText(code.code);
                    if (code.date != null)
                        this.dateText.setText(AppUtils.formatDate(code.date));

                    // Kept so the measures and 3D buttons can ignore clicks for status -2.
                    this.status = code.status;

					// 0 shows a green "ok", -1 a gray "in trash", and -2 or any other value a red
					// "incorrect".
					switch (code.status)
					{
					case 0:
						this.statusText.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
						this.statusText.setText(R.string.lb_status_ok);
						break;
					case -1:
						this.statusText.setTextColor(getResources().getColor(android.R.color.darker_gray));
						this.statusText.setText(R.string.lb_status_in_trash);
						break;
					case -2:
					default:
						this.statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
						this.statusText.setText(R.string.lb_status_incorrect);
						break;
					}


					if (code.alias != null)
						this.nicknameInput.setText(code.alias);
					if (code.description != null)
						this.descriptionInput.setText(code.description);

					// measurements
					List<Measurement> items_list = database.getMeasurement(this.requestCode);
                    Map<String, String> measure_names = loadMeasureNames(this);

                    // With no stored measurements, no adapter is set and the list stays empty.
                    if (items_list.size() > 0)
					{
						for (Iterator<Measurement> it = items_list.iterator(); it.hasNext(); )
						{
							Measurement element = it.next();
							// continue only skips the renaming; an element with a code that is not
							// allowed stays in items_list with its stored text.
							if (!allowedMeasurements.contains(element.code))
								continue;

                            String measureCode = element.code;
                            String measureName = measure_names.get(measureCode);
                            if (measureName == null || measureName.equals(""))
                                measureName = element.code;

                            element.text = measureName;
                        }
						// Weight is put at index 0 so MeasureAdapter formats it as kilograms.
						items_list.add(0, new Measurement(-1L, code.code, "weight", code.weight, getString(R.string.lb_weight)));

						this.measureAdapter = new MeasureAdapter(items_list);
						this.measuresList.setAdapter(this.measureAdapter);
						this.measureAdapter.notifyDataSetChanged();
					}

					// hide the measures
					this.measuresList.setVisibility(View.INVISIBLE);

					// hide the health indicators
					this.healthIndicatorsList.setVisibility(View.INVISIBLE);

					// show the detail layout
					this.commentsLayout.setVisibility(View.VISIBLE);
				}

				// The helper is closed on both the found and not-found paths.
				database.helper.close();
			}
			else
			{
				// A new reconstruction starts at once, with responseType 0 so that a token refresh
				// also leads to Start3DTask.
				this.progressDialog.show();
				progressTicker = new ProgressTicker();
				progressTicker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				requestRender(this.requestCode, 0);
			}
		}
		else
		{
			Intent intent = new Intent(this,UserMeasurementsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds a map from measurement code to display name from the measures_3dbody array. Each
	 * entry is split on ";", so "1510;Name" maps "1510" to "Name". An entry without ";" throws
	 * ArrayIndexOutOfBoundsException, and a repeated code keeps its last name.
	 */
	public Map<String, String> loadMeasureNames(Context context)
	{
		HashMap<String, String> measureNames = new HashMap<>();
		String[] names = context.getResources().getStringArray(R.array.measures_3dbody);
		// each entry is "code;name"
		for (String item: names)
		{
			String[] parts = item.split(";");
			measureNames.put(parts[0],parts[1]);
		}
		return measureNames;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Saves the two text fields onto the t_codes row whose co_code matches requestCode, with
		// two separate updates. When no row matches, nothing changes.
		if (this.requestCode != null) {
			final Database database = new Database(User3DRenderActivity.this);
			if (nicknameInput != null && descriptionInput != null) {
				database.openWritableDatabase();

				String code = this.requestCode;
				ContentValues aliasValues = new ContentValues();
				aliasValues.put("co_alias", nicknameInput.getText().toString());
				database.db.update("t_codes", aliasValues, "co_code = ?", new String[]{code});

				ContentValues descriptionValues = new ContentValues();
				descriptionValues.put("co_description", descriptionInput.getText().toString());
				database.db.update("t_codes", descriptionValues, "co_code = ?", new String[]{code});

				database.helper.close();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The GlSurfaceTask is queued so it runs on the GL view's render thread, not on the UI
		// thread.
		glView.queueEvent(new GlSurfaceTask(glView));
	}

	/**
	 * Set in onCreate for stored codes, or in Start3DTask after a successful reconstruction; stays
	 * null when neither builds a list.
	 */
	public MeasureAdapter measureAdapter;

	 @Override
	public void onResume() {
		super.onResume();

		// GL rendering resumes first. A previously loaded avatar.obj is then loaded again from the
		// files directory.
		this.glView.onResume();
		if (avatarLoaded) {
			avatarPath = new File(this.getFilesDir(), "avatar.obj").getAbsolutePath();
			avatarLoaded = true;

			glView.loadModel(avatarPath, this, 3);
			glView.setBackgroundColor(1.0, 1.0, 1.0);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses the GL view's rendering to match onResume.
		this.glView.onPause();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// When the window regains focus, a loaded model is reloaded from avatarPath with a white
		// background.
		if (hasFocus)
		{
			if (avatarLoaded) {
				glView.loadModel(avatarPath, this, 3);
				glView.setBackgroundColor(1.0, 1.0, 1.0);
			}
		}
	}
}

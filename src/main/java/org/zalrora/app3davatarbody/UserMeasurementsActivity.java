/*
 * Shows the current user's saved measurement codes in a list and lets the user open, trash or
 * start a new measurement. The list is read from the database through getCodes in onCreate,
 * onResume, after a trash confirmation and after a result with request code 101, and each reload
 * replaces both the measurements list and the adapter. A tap starts User3DRenderActivity. A long
 * press opens an action mode whose confirm dialog sets co_status to -1. The start button opens
 * WeightDialog, which validates the weight, stores height, weight and age on the application
 * object and starts InstructionsPreCaptureActivity for result 101.
 */
package org.zalrora.app3davatarbody;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.data.Code;
import app.data.Database;
import common.utils.AppUtils;
import org.zalrora.app3davatarbody.application.Application3DAvatarBody;

public class UserMeasurementsActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	public MeasurementAdapter adapter;
	/**
	 * Set when a render screen is started and cleared in onStop, so repeated taps before this
	 * screen stops start only one User3DRenderActivity.
	 */
	public boolean renderLaunched;
	public List<Code> measurements;
	/**
	 * Non-null only while the contextual action bar is open; onDestroyActionMode sets it back to
	 * null, and both list listeners check it.
	 */
	public ActionMode actionMode;
	public ActionMode.Callback actionModeCallback;
	public ListView listView;
	public View navHeader;

	/**
	 * Accepts or rejects each edit to the weight field by building the text the edit would produce
	 * and checking it: values above 200 are refused, as is more than one digit after the point or,
	 * without a point, more than three characters.
	 */
	public class WeightInputFilter implements InputFilter {
		public WeightInputFilter(final int digBeforePoint, final int digAfterPoint, final double maxWeight)
	       {
	           super();
	       }
		@Override
	    public CharSequence filter(CharSequence source, int start, int end,
	            Spanned dest, int dstart, int dend) {
	        // Returning null keeps the typed source as is, while returning an empty string drops
	        // it; for a deletion the source is already empty, so either result lets the deletion
	        // through.
	        String old = dest.toString();
	        String newStr;
	        // When the field is empty newStr stays empty and the method returns null below, so the
	        // first character typed into an empty field is accepted unchecked.
	        if (!old.isEmpty()) {
	        		if (source.toString().isEmpty()) {
	        			// A deletion: the proposed text is the old text with the range
	        			// dstart..dend removed.
	        			StringBuilder finalText = new StringBuilder(dest);
		        		finalText.delete(dstart, dend);
		        		newStr = finalText.toString();	        			
		        	} else {
		        		// An insertion or replacement: the source text is spliced into the old
		        		// text over dstart..dend, e.g. typing "5" at the end of "19" gives "195".
		        		StringBuilder finalText = new StringBuilder(dest);
		        		finalText.replace(dstart, dend, source.toString());
			       		newStr = finalText.toString();	 
		        	}
	        } else {
	        	newStr = "";
	        }
	        
	        // Characters outside the class are stripped before parsing; the empty check below
	        // still tests newStr, not this stripped value.
	        String finalValue = newStr.replaceAll("[^0-9?!\\.]","");
	        if (newStr.isEmpty())
	        	return null;
	        else {
	        	try {
		            double newVal = Double.parseDouble(finalValue);
		            String backup;
		            // Above 200 the edit is dropped: with "20" in the field, typing "9" gives 209
		            // and nothing is inserted.
		            if (newVal>200) {
		            		return "";
		            }
		            else {
		            		if (finalValue.contains(".")) {
		            			// The substring runs from the point up to but not including the
		            			// last character, so its length equals the number of digits after
		            			// the point: "72.5" yields "." (length 1, accepted) and "72.55"
		            			// yields ".5" (length 2, rejected).
		            			backup = finalValue.substring(finalValue.indexOf("."),finalValue.length()-1);
		            			if (backup.length()<=1)
		        	            	return null;
		            			else
		        	            	return "";
		            		} else {
		            			// Without a point, up to three characters pass, e.g. "195".
		            			if (finalValue.length()<=3)
		        	            	return null;
		            			else
		        	            	return "";
		            		}
		            }
		        } catch (NumberFormatException e) {
		            // Text that does not parse as a double, such as typing a second point to get
		            // "1.2.", is rejected.
		            return "";
		        }
	        }
    }
       
	}
	
	/**
	 * Binds each Code to a list_item_user_reconstructions row, filling the formatted date and
	 * either the alias or the enter_nickname text.
	 */
	public class MeasurementAdapter extends ArrayAdapter<Code> 
	{
		public Context context;
		public List<Code> measurements;
	 
		public MeasurementAdapter(Context context, List<Code> objects) {
			super(context, R.layout.list_item_user_reconstructions, objects);
			this.context = context;
			this.measurements = objects;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row is rebound in place, since its texts still show whatever position it
			// was last used for.
			if ( convertView != null ) {
				RelativeLayout row = (RelativeLayout) convertView;
				TextView dateText = row.findViewById(R.id.measurement_code);
				TextView aliasText = row.findViewById(R.id.measurement_date);
				dateText.setText(AppUtils.formatDate(measurements.get(position).date));
				// A null or empty alias shows the enter_nickname prompt instead.
				if ( measurements.get(position).alias == null || measurements.get(position).alias.equals("")) {
					aliasText.setText(R.string.enter_nickname);
				} else {
					aliasText.setText(measurements.get(position).alias);
				}
			}
	 
			else {
				// No recycled row, so a new one is inflated without attaching it to the parent, as
				// the ListView adds it itself.
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater != null) {
					convertView = inflater.inflate(R.layout.list_item_user_reconstructions, parent, false);
					TextView dateText = convertView.findViewById(R.id.measurement_code);
					TextView aliasText = convertView.findViewById(R.id.measurement_date);
					dateText.setText(AppUtils.formatDate(measurements.get(position).date));
					if ( measurements.get(position).alias == null || measurements.get(position).alias.equals("")) {
						aliasText.setText(R.string.enter_nickname);
					} else {
						aliasText.setText(measurements.get(position).alias);
					}
				}
			}
	 
			return convertView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_measurements);
		this.listView = findViewById(R.id.list);
		this.renderLaunched = false;
		Application3DAvatarBody app = (Application3DAvatarBody) getApplication();
		// Without a current user there is no user to list, so the task is
		// closed before any read.
		if ( app.currentUser == null ) {
			finishAndRemoveTask();
			return;
		}
		// The database is opened only for the read and closed right after; later reloads build a
		// new list and a new adapter rather than changing this one.
		Database db = new Database(UserMeasurementsActivity.this);
		db.openReadableDatabase();
		this.measurements = db.getCodes(app.currentUser.id, 0);
		db.helper.close();
		this.adapter = new MeasurementAdapter(UserMeasurementsActivity.this, this.measurements);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// While the action bar is open a tap only closes it, so leaving selection mode
				// does not also launch rendering.
				if ( actionMode != null ) {
					actionMode.finish();
					return;
				}
				// Only codes whose status is 0 open the render screen, and renderLaunched blocks a
				// second launch until onStop clears it.
				if ( !renderLaunched && adapter.measurements.get(position).status == 0 ) {
					
					// With an active session, go straight to the 3D rendering view
					// Rendering needs an access token. Until one exists, a toast is shown and the
					// flag stays false so the user can tap again.
					if (app.authResponse == null || app.authResponse.getAccess_token() == null) {
						Toast.makeText(getApplicationContext(), R.string.msg_auth_in_progress, Toast.LENGTH_SHORT).show();
					} else {
						// Set before starting the activity so another tap arriving before this
						// screen stops is ignored.
						renderLaunched = true;
						Intent intent = new Intent(view.getContext(), User3DRenderActivity.class);
						// The renderer receives the code under 3d_rendering_req_code and the value
						// 1 under 3d_rendering_origin.
						intent.putExtra("3d_rendering_req_code", adapter.measurements.get(position).code);
						intent.putExtra("3d_rendering_origin", 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UserMeasurementsActivity.this.startActivity(intent);				
					}
				}
			}
		});
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed while an action mode already
                // exists, so only one item can be selected at a time.
                if (actionMode != null) {
                    return false;
                }
                // The row's fourth child serves as the selection marker; it is shown when the
                // action mode is created and hidden when it is destroyed.
                final View selectedIndicator = ((RelativeLayout) view).getChildAt(3);
                // The callback is kept in actionModeCallback and the resulting mode in actionMode,
                // which the tap listener uses to close it.
                actionMode = view.startActionMode(actionModeCallback = new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        MenuInflater menuInflater = mode.getMenuInflater();
                        menuInflater.inflate(R.menu.menu_send_to_trash, menu);
                        selectedIndicator.setVisibility(View.VISIBLE);
                        return true;
                    }
 
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false tells the framework the menu needs no update.
                        return false;
                    }
 
                    @Override
                    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                        if (item.getItemId() == R.id.option_send_trash) {
                            // Position of the long-pressed item
                            final int selectedItemPosition = (Integer) mode.getTag();
                            AlertDialog.Builder builder = new AlertDialog.Builder(UserMeasurementsActivity.this);
                            String text = getResources().getString(R.string.dialog_warning);
                            builder.setTitle(text);
                            text = getResources().getString(R.string.dialog_send_trash_mm);
                            builder.setMessage(text);
                            text = getResources().getString(R.string.dialog_confirm);
                            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                				@Override
                				public void onClick(DialogInterface dialog, int arg1) {
                					// The item is read from whichever adapter is current when the
                					// confirm button is pressed, not when the dialog was built.
                					if ((adapter != null) && (adapter.getItem(selectedItemPosition)!= null)) {
            							Database db = new Database(UserMeasurementsActivity.this);
            							db.openWritableDatabase();
            			                String code = Objects.requireNonNull(adapter.getItem(selectedItemPosition)).code;
            							ContentValues cv = new ContentValues();
            		        			// Trashing sets co_status to -1 on every t_codes row with
            		        			// this co_code instead of deleting it; the start button
            		        			// below still counts such rows.
            		        			cv.put("co_status", -1);
            		        		    int updatedRows = db.db.update("t_codes", cv, "co_code = ?", new String[] { String.valueOf(code) });
            		        		    // Only when a row changed is the list reloaded and a fresh
            		        		    // adapter attached; otherwise the list stays as it was.
            		        		    if (updatedRows > 0) {
            		    					measurements = db.getCodes(app.currentUser.id, 0);
            		    					adapter = new MeasurementAdapter(UserMeasurementsActivity.this, measurements);
            		    					listView.setAdapter(adapter);
            		    					adapter.notifyDataSetChanged();
            		        		    }
            							db.helper.close();
            			        			
                					}
                					dialog.dismiss();
                				}
                            });
                			text = getResources().getString(R.string.dialog_cancel);
                			builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                				@Override
                				public void onClick(DialogInterface dialog, int arg1) {
                					dialog.dismiss();
                				}
                            });
            				builder.show();
                            // The action mode closes right after the dialog is shown; the dialog
                            // keeps working because the position was copied into a final local
                            // first.
                            mode.finish(); // Action picked, so close the CAB
                            return true;
                        }
                        return false;
                    }
 
                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Clearing actionMode here is what lets the next long press start a new
                        // selection.
                        selectedIndicator.setVisibility(View.GONE);
                        actionMode = null;
                    }
                });
                // The position is stored as the mode's tag and read back as an Integer in
                // onActionItemClicked.
                actionMode.setTag(position);
                view.setSelected(true);
                return true;
				}
			});
		Toolbar toolbar = findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);
		if ( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		NavigationView navigationView = findViewById(R.id.nav_view);
		// The toggle links the drawer to the toolbar's navigation icon, and syncState aligns the
		// icon with the drawer's current open or closed state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		// Register the toggle as a drawer listener
		Objects.requireNonNull(drawer);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		navigationView.setNavigationItemSelectedListener(this);
	    // The header view is kept so onStart can refresh the user's nickname and details on each
	    // start.
	    this.navHeader = navigationView.getHeaderView(0);
	    // When showInfo is true, InfoActivity is opened over this screen on every
	    // creation.
	    if (app.showInfo == true) {
	    		Intent intent= new Intent(UserMeasurementsActivity.this, InfoActivity.class);
	    		startActivity(intent);
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		Application3DAvatarBody app = (Application3DAvatarBody) getApplication();
		// Runs each time the screen returns to the foreground, so changes made on other screens
		// show up in the list; with no current user the screen closes instead.
		if ( app.currentUser == null ) {
			finish();
		} else {
			Database db = new Database(UserMeasurementsActivity.this);
			db.openReadableDatabase();
			this.measurements = db.getCodes(app.currentUser.id, 0);
			db.helper.close();
			this.adapter = new MeasurementAdapter(UserMeasurementsActivity.this, this.measurements);
			this.listView.setAdapter(adapter);
			this.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Application3DAvatarBody app = (Application3DAvatarBody) getApplication();
		if ( app.currentUser == null ) {
			finish();
		} else {
			TextView txtNick = navHeader.findViewById(R.id.nav_header_user_nickname);
			txtNick.setText(app.currentUser.nickname);
			TextView txtInfo = navHeader.findViewById(R.id.nav_header_user_data);
			String female = getResources().getString(R.string.lb_female);
			// Gender 1 selects the male label and any other value the female one; the height is
			// truncated to whole centimetres, so 172.6 is shown as the label followed by ", 172
			// cm".
			String selectedInfo = (app.currentUser.gender == 1) ? getResources().getString(R.string.lb_male) : female;
			txtInfo.setText(String.format("%s, %s cm", selectedInfo, String.valueOf((int) app.currentUser.height)));
		}
	}

	/**
	 * Reads every t_codes row with status 0 or -1 only to count them against the limit of 50; the
	 * selection has no user condition, so rows of all users are counted.
	 */
	public void btnStartMeasurementClick(View v) {
	    Database db = new Database(UserMeasurementsActivity.this);
		db.openReadableDatabase();
		List<Code> codes = new ArrayList<Code>();
		// Codes with status 0 or -1
        Cursor cursor = null;
        String columns[] = {
    		"co_code",
    		"co_user_id",
    		"co_alias",
    		"co_description",
    		"co_date",
    		"co_status",
    		"co_age",
    		"co_height",
    		"co_weight"
    	};
        String sortOrder = "datetime(co_date) DESC";
        cursor = db.db.query("t_codes", columns, "co_status = -1 OR co_status = 0", null, null, null, sortOrder, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            Code reconstruction = db.readCode(cursor);
            codes.add(reconstruction);
            cursor.moveToNext();
        }
        cursor.close();
		db.helper.close();
		// Check if we have reached MAX Measurements
		if (codes.size() >= 50) {
			// Trashed rows count toward the limit too, so 30 active and 20 trashed codes already
			// block a new measurement.
			Toast.makeText(UserMeasurementsActivity.this, R.string.max_measurements_reached, Toast.LENGTH_LONG).show();
		} else {
			Dialog dialog = new WeightDialog(UserMeasurementsActivity.this);
			if (dialog.getWindow() != null) {			        
				// requestFeature must run before the dialog's content is set, which happens in its
				// onCreate during show, so it is called here first.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			dialog.show();
		}
	}
	
    @Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode, resultCode, data);
    		// 101 is the request code used by WeightDialog. Other results leave the list as it is.
    		if ( requestCode == 101 && resultCode == RESULT_OK ) {
    			Database db = new Database(UserMeasurementsActivity.this);
    			Application3DAvatarBody app = (Application3DAvatarBody) getApplication();
    			db.openReadableDatabase();
    			this.measurements = db.getCodes(app.currentUser.id, 0);
    			db.helper.close();
    			// The reload mirrors onResume: a new list and a new adapter replace the old ones.
    			this.adapter = new MeasurementAdapter(UserMeasurementsActivity.this, this.measurements);
    			this.listView.setAdapter(adapter);
    			this.adapter.notifyDataSetChanged();	    			
    		}
   	}
	
    @Override
	public void onBackPressed() {
		// A back press first closes an open drawer and leaves the screen only when the drawer is
		// already closed.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}
		else {
			super.onBackPressed();
		}
	}


	/**
	 * Collects the user's weight, shows the stored height, and on OK hands off to the pre-capture
	 * instructions screen through the enclosing activity's application object and
	 * startActivityForResult.
	 */
	public class WeightDialog extends Dialog implements View.OnClickListener {
	    public Button okButton, cancelButton;
	    public EditText weightField;
	    public TextView heightField;
	    public WeightDialog(Activity activity) {
	        super(activity);
	    }
	    public void onClick(View v) {
        		int id = v.getId();
	        switch (id) {
	        case R.id.btnOK:
	        		// An empty field keeps the dialog open, because the return skips the dismiss
	        		// at the end.
	        		if (weightField.getText().toString().equals(""))
		        	{
	        			Toast t = Toast.makeText(v.getContext(), R.string.msg_enter_weight, Toast.LENGTH_SHORT);
		        		t.show();
		        		weightField.requestFocus();
		        		return;
		        	} else {
		        		try {
		        			float weight = Float.parseFloat(weightField.getText().toString());
		        			// The range is inclusive: 30 and 200 pass, 29.9 is refused; the
		        			// message is built from the localized prefix, " 30 ", the "and" label,
		        			// " 200 " and the kg label.
		        			if (weight < 30 || weight > 200) {
		        				String message = getResources().getString(R.string.msg_weight_between);
								message += " 30 ";        				
			        			String and = getResources().getString(R.string.lb_and);
			        			message += and;
			        			message += " 200 ";        						
			        			String kg = getResources().getString(R.string.lb_kg);
			        			message += kg;
		        				Toast t = Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG);
		        		        t.show();
		        		        weightField.requestFocus();
		        		        return;
		        			}
		        		} catch (NumberFormatException e){
		        			// Text the filter let through that is not a number, such as a lone
		        			// ".", shows the same range message.
		        			String message = getResources().getString(R.string.msg_weight_between);
							message += " 30 ";        				
		        			String and = getResources().getString(R.string.lb_and);
		        			message += and;
		        			message += " 200 ";        						
		        			String kg = getResources().getString(R.string.lb_kg);
		        			message += kg;
	        				Toast t = Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG);
			        		t.show();
				        	weightField.requestFocus();
				        return;
		        		}
		        		Application3DAvatarBody app = (Application3DAvatarBody) getApplication();
		        		// The height and weight text are stored on the application object, under
		        		// heightText and weightText, before the capture flow starts.
		        		app.heightText = heightField.getText().toString();
		        		app.weightText = weightField.getText().toString();
		        		// The birthday is parsed as month/day/year in the US locale, e.g.
		        		// "03/15/1990", and the whole years up to now become userAge.
		        		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		        		Date today = new Date();
		        		try {
		        			int age = AppUtils.yearsBetween(simpleDateFormat.parse(app.currentUser.birthday), Calendar.getInstance().getTime());
						app.userAge = age;
						app.showInstructions = true;
			    			Intent intent = new Intent(UserMeasurementsActivity.this, InstructionsPreCaptureActivity.class);
		        			// Request code 101 is what onActivityResult checks to reload the list
		        			// when the capture flow returns RESULT_OK.
		        			startActivityForResult(intent, 101);
						} catch (ParseException e) {
							// If the birthday does not parse, nothing is started and the dialog
							// still closes below.
							e.printStackTrace();
						}
		        		// Leaving the switch after OK reaches the dismiss at the end, so the
		        		// dialog closes once the flow has started.
		        		break;
	                }
	        case R.id.btnCancel:
	            // Cancel dismisses here and again after the switch; a second dismiss on a closed
	            // dialog has no effect.
	            dismiss();
	            break;
	        }
	        dismiss();
	    }
        @Override
        public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setTitle(R.string.msg_enter_weight);
	        setContentView(R.layout.fragment_dialog_height_weight);
	        okButton = findViewById(R.id.btnOK);
	        cancelButton = findViewById(R.id.btnCancel);
	        okButton.setOnClickListener(this);
	        cancelButton.setOnClickListener(this);
	        heightField = findViewById(R.id.txtTextHeightcm);
	        Application3DAvatarBody app = (Application3DAvatarBody) getApplication();
	        // The height is shown as whole centimetres and is read back as text on OK.
	        heightField.setText(String.valueOf((int) app.currentUser.height));
	        weightField = findViewById(R.id.editTextWeightkg);
	        weightField.setInputType( InputType.TYPE_CLASS_NUMBER 
	        		| InputType.TYPE_NUMBER_FLAG_DECIMAL);
	        // The filter limits what can be typed, while the OK handler still enforces the 30 to
	        // 200 range.
	        weightField.setFilters(new InputFilter[] {new WeightInputFilter(3,1,200.0)});
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_trash, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The same id is also used by the contextual action bar's menu; here it opens
		// UserTrashActivity instead of trashing an item.
		if (id == R.id.option_send_trash) {
			Intent intent = new Intent(UserMeasurementsActivity.this, UserTrashActivity.class);
			UserMeasurementsActivity.this.startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag here lets a tap start rendering again once the user comes back.
		this.renderLaunched = false;
	}
	
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Only the change-user item starts an activity; every item closes the drawer, and
		// returning true marks it as selected.
		if (item.getItemId() == R.id.nav_change_user) {
			startActivity(new Intent(UserMeasurementsActivity.this, UserSelectionActivity.class));
		}
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	public void btnTrackingClick(View v) {
		// Opens the tracking screen without passing any data.
		Intent intent = new Intent(UserMeasurementsActivity.this, UserTrackingActivity.class);
		UserMeasurementsActivity.this.startActivity(intent);
	}
}

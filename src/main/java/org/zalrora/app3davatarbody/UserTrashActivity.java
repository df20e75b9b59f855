/*
 * Shows the signed-in user's codes returned by Database.getCodes with the argument -2, lets a tap
 * open the 3D rendering screen for a code with status -1 or -2, and lets a long press restore a
 * status -1 code after confirmation. The list is read in onCreate and again in onStart, each time
 * into a fresh TrashAdapter. A confirmed restore writes co_status 0 to t_codes and rebuilds the
 * adapter the same way. The listeners and lifecycle methods share actionMode and renderLaunched: a
 * non-null actionMode makes a tap only close the contextual bar, and renderLaunched blocks a
 * second launch until onStop clears it.
 */
package org.zalrora.app3davatarbody;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.Code;
import app.data.Database;

import java.util.List;

import org.zalrora.app3davatarbody.application.Application3DAvatarBody;

public class UserTrashActivity extends AppCompatActivity {

    public ListView listView;
    /**
     * Non-null only while the restore contextual bar is shown. It is set from startActionMode on a
     * long press and reset to null in onDestroyActionMode, and both item listeners test it.
     */
    public ActionMode actionMode;
    public ActionMode.Callback actionModeCallback = null;
    /**
     * Replaced, not updated in place, by onStart and by a confirmed restore, so listeners must
     * read this field when the event happens rather than keep an earlier reference.
     */
    public TrashAdapter adapter;
    public List<Code> trashCodes;
    /**
     * Set when a tap starts User3DRenderActivity, so further taps launch nothing until onStop
     * resets it once this screen is hidden.
     */
    public boolean renderLaunched;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_trash);

        // Reference to the list view item
        listView = findViewById(R.id.list);

        // Toolbar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setTitle(R.string.lb_trash_title);

            // Show the BACK button on the ActionBar
            actionBar.setDisplayHomeAsUpEnabled(true);

        }


        // Open, query, then close the helper; the returned list is kept after the connection
        // closes and becomes the adapter's backing list.
        Database db = new Database(this);
        Application3DAvatarBody application3DAvatarBody = (Application3DAvatarBody)getApplication();

        db.openReadableDatabase();
        // currentUser is null right after the application starts, so this screen needs it to have
        // been set before it is opened.
        trashCodes = db.getCodes(application3DAvatarBody.currentUser.id, -2);
        db.helper.close();

        // Adapter
        adapter = new TrashAdapter(this, trashCodes);
        listView.setAdapter(adapter);

        renderLaunched = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // While the restore bar is open, a tap only closes it and the tapped row is not
                // opened.
                if(actionMode != null){
                    // Finish the action mode, when clicking to another item
                    actionMode.finish();
                }
                else
                {
                    // Only rows with status -1 or -2 open the renderer, and only once until
                    // renderLaunched is cleared.
                    if(!renderLaunched && (adapter.items.get(position).status == -1 || adapter.items.get(position).status == -2)) {

                        Application3DAvatarBody application3DAvatarBody = (Application3DAvatarBody) getApplication();

                        // The renderer starts only once an access token is present. Otherwise a
                        // toast is shown and renderLaunched stays false, so a later tap tries
                        // again.
                        if (application3DAvatarBody.authResponse != null && application3DAvatarBody.authResponse.getAccess_token() != null) {
                            renderLaunched = true;

                            // Launch the 3D rendering explorator
                            Intent intent = new Intent(view.getContext(), User3DRenderActivity.class);
                            intent.putExtra("3d_rendering_req_code", adapter.items.get(position).code);
                            intent.putExtra("3d_rendering_origin", 1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else
                            Toast.makeText(getApplicationContext(), R.string.msg_auth_in_progress, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


        // A long press opens the restore bar only when none is open and the row's status is -1;
        // returning false otherwise leaves the event unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long id) {

                // Capture long click event on codes in trash
                if (actionMode == null && adapter.getItem(position) != null && adapter.getItem(position).status == -1) // Only codes with status -1 can be restored
                {

                    // Get the icon of restore from trash
                    final RelativeLayout layout = (RelativeLayout) view;
                    // The row layout must be a RelativeLayout whose third child is the restore
                    // indicator; it is made visible when the bar is created and hidden again in
                    // onDestroyActionMode.
                    final View indicator = layout.getChildAt(2);

                    // Start the contextual action bar
                    actionMode = view.startActionMode(actionModeCallback = new ActionMode.Callback() {

                        // Called when the action mode is first created. The menu supplied will be used to generate action buttons for the action mode.
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu){

                            // Inflate a menu resource providing context menu items
                            MenuInflater inflater = mode.getMenuInflater();
                            inflater.inflate(R.menu.menu_restore_from_trash, menu);

                            // Button is displayed
                            indicator.setVisibility(View.VISIBLE);

                            return true;
                        }

                        // Has not been used
                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            return false;  // Return false if nothing is done
                        }

                        // Called when the user selects a contextual menu item
                        @Override
                        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                            switch (item.getItemId()) {

                                case R.id.option_restore_trash:

                                    // The row position was stored as the mode tag right after
                                    // startActionMode. It is copied here before mode.finish()
                                    // below, so the dialog can still use it after the bar closes.
                                    final int position = (int)mode.getTag();
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserTrashActivity.this);
                                    dialogBuilder.setTitle(getResources().getString(R.string.dialog_warning));
                                    dialogBuilder.setMessage(getResources().getString(R.string.dialog_restore_trash_mm));

                                    dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // The item is looked up by position in the adapter
                                            // that is current when the user confirms, not the one
                                            // shown when the bar was opened.
                                            if (adapter != null && adapter.getItem(position) != null) {
                                                Database db = new Database(UserTrashActivity.this);
                                                db.openWritableDatabase();
                                                String codeToRestore = adapter.getItem(position).code;
                                                ContentValues values = new ContentValues();
                                                values.put("co_status", 0);
                                                // Sets co_status to 0 on every t_codes row whose
                                                // co_code equals the selected code; rows receives
                                                // the number of rows changed.
                                                int rows = db.db.update("t_codes", values, "co_code = ?", new String[]{codeToRestore});

                                                // Only when a row changed is the list queried again
                                                // and shown in a fresh adapter, reusing the
                                                // still-open writable connection.
                                                if (rows > 0) {

                                                    Application3DAvatarBody application3DAvatarBody = (Application3DAvatarBody) getApplication();
                                                    trashCodes = db.getCodes(application3DAvatarBody.currentUser.id, -2);
                                                    adapter = new TrashAdapter(UserTrashActivity.this, trashCodes);
                                                    listView.setAdapter(adapter);
                                                    adapter.notifyDataSetChanged();
                                                }

                                                // The helper is closed whether or not a row was
                                                // updated.
                                                db.helper.close();
                                            }

                                            dialogInterface.dismiss();
                                        }});
                                    dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    dialogBuilder.show();
                                    // The bar closes as soon as the dialog is shown, which runs
                                    // onDestroyActionMode and clears actionMode before the user
                                    // answers.
                                    mode.finish(); // Action picked, so close the CAB
                                    return true;

                                default:
                                    return false;
                            }

                        }

                        // Called when the user exits the action mode
                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Button is hide
                            indicator.setVisibility(View.GONE);

                            // Clearing the field lets the next long press open a new bar and lets
                            // taps open rows again.
                            actionMode = null;

                        }



                    });

                    // Stored so that onActionItemClicked can recover the row position from the
                    // mode.
                    actionMode.setTag(position);
                    view.setSelected(true);

                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
                else
                    return false;
            }
        });

    }

    /**
     * Runs after onCreate and on every return to this screen, so status changes made while it was
     * hidden appear in the list.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Update the list of codes in trash
        Database db = new Database(this);
        Application3DAvatarBody application3DAvatarBody = (Application3DAvatarBody)getApplication();

        db.openReadableDatabase();
        trashCodes = db.getCodes(application3DAvatarBody.currentUser.id, -2);
        db.helper.close();

        adapter = new TrashAdapter(this, trashCodes);
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch(id){
            // Back button of the ActionBar
            case android.R.id.home:

                // The Up arrow only finishes this activity, returning to whatever screen lies
                // below it.
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Re-enables tap-to-render once the screen is no longer visible, for example after
        // User3DRenderActivity has covered it.
        renderLaunched = false;
    }



    /**
     * An inner, non-static adapter, so getView can call the activity's getResources(). It keeps
     * its own reference to the same list passed to ArrayAdapter, so items and getItem return the
     * same rows.
     */
    public class TrashAdapter extends ArrayAdapter<Code> {

        public List<Code> items;
        public Context context;

        public TrashAdapter(Context context, List<Code> items) {
            super(context, R.layout.list_item_user_trash_codes, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null convertView means there is no recycled row, so a new one is inflated and
            // filled here.
            if (convertView == null) {

                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {
                    convertView = layoutInflater.inflate(R.layout.list_item_user_trash_codes, parent, false);
                    TextView codeTextView = convertView.findViewById(R.id.measurement_code);
                    TextView statusTextView = convertView.findViewById(R.id.measurement_status); // Status labels
                    TextView detailTextView = convertView.findViewById(R.id.measurement_date); // Description or reason when trashed


                    codeTextView.setText(this.items.get(position).code);
                    // Status -1 gets a gray in-trash label and -2 a dark red incorrect label; any
                    // other status leaves the label as inflated.
                    if(this.items.get(position).status == -1)
                    {
                        statusTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        statusTextView.setText(R.string.lb_status_in_trash);
                    }
                    else if(this.items.get(position).status == -2)
                    {
                        statusTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        statusTextView.setText(R.string.lb_status_incorrect);
                    }


                    // Get the description (or comment) about the measurement code
                    if(this.items.get(position).description != null && !this.items.get(position).description.equals(""))
                        detailTextView.setText(this.items.get(position).description);
                    else
                        detailTextView.setText(R.string.enter_description);

                }

            }
            else {

                // Get views
                RelativeLayout layout = (RelativeLayout) convertView;
                // A recycled row still shows the previous item's values, so each text is set again
                // below; for a status other than -1 or -2 the previous item's label stays.
                TextView codeTextView = layout.findViewById(R.id.measurement_code);
                TextView statusTextView = convertView.findViewById(R.id.measurement_status); // Status labels
                TextView detailTextView = layout.findViewById(R.id.measurement_date); // Description or reason when trashed

                if(this.items.get(position).status == -1)
                {
                    statusTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    statusTextView.setText(R.string.lb_status_in_trash);
                }
                else if(this.items.get(position).status == -2)
                {
                    statusTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    statusTextView.setText(R.string.lb_status_incorrect);
                }

                // Update the views into the layout from the current item of the ArrayList
                codeTextView.setText(this.items.get(position).code);

                // Get the description (or comment) about the measurement code
                if(this.items.get(position).description != null && !this.items.get(position).description.equals(""))
                    detailTextView.setText(this.items.get(position).description);
                else
                    detailTextView.setText(R.string.enter_description);

            }

            return convertView;
        }

    }


}

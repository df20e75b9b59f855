/*
 * Shows the users stored in the Database as a list, lets a tap make one of them the current user,
 * and lets a long press open a contextual action mode that deletes one user along with their codes
 * and measurements. Each reload reads getUsers(-1), builds a new UserAdapter, and sets it on the
 * ListView. Reloads happen in onCreate, onStart, onResume, after a delete and in onUserCreated.
 * The chosen user's id is saved in default SharedPreferences under "avatar_last_user" and the user
 * is stored in the Application object's currentUser. The actionMode field is shared by the tap and
 * long-press handlers so that only one delete mode is open at a time.
 */
package org.zalrora.app3davatarbody;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import androidx.fragment.app.FragmentManager;

import app.camera.instruction.PrivacyPolicyDialogFragment;
import app.camera.instruction.UserCreationFragment;
import app.data.Code;
import app.data.Database;
import app.data.User;

import common.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.zalrora.app3davatarbody.application.Application3DAvatarBody;

/**
 * Implements UserCreationListener so that a user-creation fragment can ask this screen to reload
 * its list through onUserCreated.
 */
public class UserSelectionActivity extends AppCompatActivity implements UserCreationFragment.UserCreationListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_selection);

        // Must be assigned here because onStart, which runs after onCreate, calls setAdapter on
        // it.
        listView = findViewById(R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // While a delete action mode is open, a tap only closes that mode and selects no
                // one.
                if (actionMode != null) {
                    actionMode.finish();
                }else {
                    // Guards against an empty list, where there is no row to read an id from.
                    if ((adapter != null) && (adapter.items.size() > 0)) {
                        Application3DAvatarBody app3DAvatarBody = (Application3DAvatarBody) UserSelectionActivity.this.getApplication();

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        // requireNonNull throws if the adapter has no item at this position, so
                        // the id is never written as a null user.
                        editor.putInt("avatar_last_user", Objects.requireNonNull(adapter.getItem(position)).id);
                        editor.apply();

                        // If a user was already current, this only switches users and returns to
                        // the screen below. On the first selection it opens
                        // UserMeasurementsActivity, and CLEAR_TOP removes any copy of it already
                        // on the back stack.
                        if (app3DAvatarBody.currentUser != null) {
                            app3DAvatarBody.currentUser = adapter.getItem(position);
                        } else {
                            app3DAvatarBody.currentUser = adapter.getItem(position);
                            Intent intent = new Intent(UserSelectionActivity.this, UserMeasurementsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        // Runs in both branches, so picking a user always closes this list.
                        finish();   //close user selection activity
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so a second action mode cannot
                // start while one is open.
                if (actionMode != null) {
                    return false;
                }

                // Relies on the row root being a RelativeLayout whose fourth child (index 3) is
                // the delete icon. Changing the row layout would break this cast or show the wrong
                // view.
                RelativeLayout element = (RelativeLayout) view;
                final View deleteIcon = element.getChildAt(3);

                // Built fresh on each long press so that it captures this row's view and delete
                // icon.
                actionModeCallback = new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.menu_delete_permanently, menu);

                        // show delete icon
                        deleteIcon.setVisibility(View.VISIBLE);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // False tells the framework the menu needs no update.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        if (item.getItemId() == R.id.option_delete) {
                            // The position tag is set right after startActionMode returns, which
                            // is before any menu item can be clicked.
                            final int tagPosition = (Integer) mode.getTag();

                            AlertDialog.Builder builder = new AlertDialog.Builder(UserSelectionActivity.this);
                            // dialog title and message
                            builder.setTitle(getResources().getString(R.string.dialog_warning));
                            builder.setMessage(getResources().getString(R.string.dialog_delete_user));
                            builder.setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // tagPosition was captured when the dialog was built,
                                            // so the user deleted is the one long-pressed, even
                                            // though the action mode has already ended.
                                            if ((adapter != null) && (adapter.getItem(tagPosition) != null)) {
                                                Database database = new Database(UserSelectionActivity.this);
                                                int user_id = Objects.requireNonNull(adapter.getItem(tagPosition)).id;

                                                //erase measurements for all codes
                                                database.openWritableDatabase();
                                                // Each code's measurement rows are deleted before
                                                // the code row itself, and only after all codes are
                                                // gone is the user row deleted.
                                                List<Code> codes = database.getCodes(user_id, 1);
                                                for (Code code : codes) {
                                                    database.db.delete("t_measurements", "me_code = ?", new String[]{code.code});
                                                    database.db.delete("t_codes", "co_code = ?", new String[]{code.code});
                                                }
                                                //then erase user
                                                int affectedUsers = database.db.delete("t_users", "us_id = " + user_id, null);
                                                // The list is rebuilt only if the delete on us_id
                                                // actually removed a row; if nothing was removed,
                                                // the old adapter stays.
                                                if (affectedUsers > 0) {
                                                    users = database.getUsers(-1);
                                                    database.helper.close();
                                                    adapter = new UserAdapter(UserSelectionActivity.this, users);
                                                    listView.setAdapter(adapter);
                                                    adapter.notifyDataSetChanged();
                                                }
                                                database.helper.close();
                                                // When the last user is deleted, currentUser is
                                                // cleared so the application is left with no
                                                // selected user. users holds the reloaded list only
                                                // when a row was removed, which is why affectedUsers
                                                // is checked first.
                                                if ((affectedUsers > 0) && (users != null) && (users.size() == 0)) {
                                                    Application3DAvatarBody app3DAvatarBody = (Application3DAvatarBody) UserSelectionActivity.this.getApplication();
                                                    app3DAvatarBody.currentUser = null;
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                            // The mode ends as soon as the dialog shows. This hides the delete
                            // icon and deselects the row while the confirmation is still pending.
                            mode.finish();
                            return true;
                        }else {
                            return false;
                        }
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // hide delete icon
                        deleteIcon.setVisibility(View.GONE);
                        // Resetting actionMode to null lets taps select users again and lets a new
                        // long press start another mode.
                        view.setSelected(false);
                        actionMode = null;
                    }
                };

                // startActionMode calls onCreateActionMode synchronously, which inflates the
                // delete menu and shows the icon.
                actionMode = view.startActionMode(actionModeCallback);
                // Stores the row position so onActionItemClicked knows which user to delete.
                actionMode.setTag(position);

                view.setSelected(true);
                return true;
            }
        });

        // On the first load with no users, InfoActivity opens on top with a fade, and this screen
        // remains underneath it.
        Database database = new Database(this);
        database.openReadableDatabase();
        users = database.getUsers(-1);
        database.helper.close();
        if (users.size() == 0) {
            startActivity(new Intent(UserSelectionActivity.this, InfoActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        ActionBar actionBar = this.getSupportActionBar();
        // The user-list title and the Up arrow appear only when at least one user exists.
        if((actionBar != null) && (users.size() > 0)){
            setTitle(R.string.user_list);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart always assigns a new adapter before onResume runs, so this reload happens on
        // every resume. It also updates the hint label, showing the add-user prompt for an empty
        // list and the select prompt otherwise.
        if (adapter != null) {
            Database database = new Database(UserSelectionActivity.this);
            database.openReadableDatabase();
            users = database.getUsers(-1);
            database.helper.close();
            adapter = new UserAdapter(UserSelectionActivity.this, users);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            TextView lbOtherUsers = findViewById(R.id.lbUS_otherUsers);
            if (lbOtherUsers != null) { lbOtherUsers.setText((users == null) || (users.size() == 0) ? R.string.lb_add_new_user : R.string.click_to_select); }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // setAdapter makes the ListView redraw from the new adapter, so no notifyDataSetChanged
        // call is needed here.
        Database database = new Database(UserSelectionActivity.this);
        database.openReadableDatabase();
        users = database.getUsers(-1);
        database.helper.close();
        adapter = new UserAdapter(UserSelectionActivity.this, users);
        listView.setAdapter(adapter);
    }

    public void btnUS_infoClick(View view) {
        startActivity(new Intent(UserSelectionActivity.this, InfoActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void btnUS_addUserClick(View view) {
        Database database = new Database(UserSelectionActivity.this);
        database.openReadableDatabase();
        // This local list shadows the users field, so the field and adapter are not updated by
        // this count check.
        List<User> users = database.getUsers(-1);
        database.helper.close();
        // The number of users is capped at 1000: at 1000 or more, only a toast is shown, and the
        // privacy policy dialog, which comes before user creation, is not opened.
        if (users.size() >= 1000) {
            Toast.makeText(UserSelectionActivity.this, R.string.max_users_reached, Toast.LENGTH_LONG).show();
        } else {
            FragmentManager fragmentManager = UserSelectionActivity.this.getSupportFragmentManager();
            PrivacyPolicyDialogFragment dialogFragment = new PrivacyPolicyDialogFragment();
            // make the dialog not cancelable
            dialogFragment.setCancelable(false);
            // Before show() the fragment normally has not built its dialog yet, so this is usually
            // null, and setCancelable on the fragment is what takes effect.
            Dialog dialog = dialogFragment.getDialog();
            if (dialog != null) {
                dialog.setCancelable(false);
            }
            dialogFragment.show(fragmentManager, PrivacyPolicyDialogFragment.class.getName());
        }
    }

    /**
     * The ListView that every reload sets a new adapter on.
     */
    public ListView listView;
    public ActionMode.Callback actionModeCallback;
    /**
     * Non-null only while a delete action mode is open; onDestroyActionMode resets it.
     */
    public ActionMode actionMode;
    /**
     * Replaced by a new instance on every reload, never updated in place.
     */
    public UserAdapter adapter;
    public List<User> users;

    @Override
    public void onUserCreated(boolean dismiss) {
        // Reloads only when the callback reports dismiss as true; otherwise the list is left as it
        // is.
        if (dismiss) {
            Database database = new Database(UserSelectionActivity.this);
            database.openReadableDatabase();
            users = database.getUsers(-1);
            database.helper.close();
            adapter = new UserAdapter(UserSelectionActivity.this, users);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders each user as a row with nickname, birthday plus age, and gender. items is the same
     * list passed to the constructor, which is the list the tap handler checks for emptiness.
     */
    public class UserAdapter extends ArrayAdapter<User> {
        public List<User> items;
        public Context context;

        public UserAdapter(Context context, List<User> objects) {
            super(context, R.layout.list_item_user_selection, objects);
            this.context = context;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated and filled in this branch, and a recycled row is refilled in
            // the else branch. The birthday is parsed as MM/dd/yyyy in the US locale; for example,
            // if "03/15/1990" is parsed and yearsBetween returns 34, the text becomes "03/15/1990
            // (age 34)". If parsing fails, the raw string is shown and the error is logged.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.list_item_user_selection, parent, false);
                    TextView nickname = convertView.findViewById(R.id.user_nickname);
                    TextView birthdate = convertView.findViewById(R.id.user_birth_date);
                    TextView gender = convertView.findViewById(R.id.user_gender);

                    SimpleDateFormat sdFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    String birthdayString = items.get(position).birthday;
                    try {
                        Date birthdayDate = sdFormat.parse(items.get(position).birthday);
                        Date todayDate = Calendar.getInstance().getTime();
                        int years = AppUtils.yearsBetween(birthdayDate, todayDate);
                        // New rows use the localized lb_age label in lowercase, while recycled
                        // rows use the literal word "age".
                        birthdayString += " (" + UserSelectionActivity.this.getResources().getString(R.string.lb_age).toLowerCase() + " " + years + ")";
                    }catch (Exception e){
                        Log.e("3Davatarbody", Objects.requireNonNull(e.getMessage()));
                    }

                    nickname.setText(items.get(position).nickname);
                    birthdate.setText(birthdayString);
                    // Gender 0 shows the female label and 1 shows the male label. Any other value
                    // leaves the gender view unchanged and returns early.
                    if (items.get(position).gender == 0) {
                        gender.setText(UserSelectionActivity.this.getResources().getString(R.string.lb_female));
                    } else if (items.get(position).gender == 1) {
                        gender.setText(UserSelectionActivity.this.getResources().getString(R.string.lb_male));
                    } else return convertView;
                }
            }else {
                // Assumes the recycled row is the RelativeLayout inflated from
                // list_item_user_selection.
                RelativeLayout row = (RelativeLayout) convertView;
                TextView nickname = row.findViewById(R.id.user_nickname);
                TextView birthdate = row.findViewById(R.id.user_birth_date);
                TextView gender = row.findViewById(R.id.user_gender);

                nickname.setText(items.get(position).nickname);

                SimpleDateFormat sdFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                String birthdayString = items.get(position).birthday;
                try {
                    Date birthdayDate = sdFormat.parse(items.get(position).birthday);
                    Date todayDate = Calendar.getInstance().getTime();
                    int years = AppUtils.yearsBetween(birthdayDate, todayDate);
                    birthdayString += " (age " + years + ")";
                }catch (Exception e){
                    Log.e("3Davatarbody", Objects.requireNonNull(e.getMessage()));
                }

                nickname.setText(items.get(position).nickname);
                birthdate.setText(birthdayString);
                if (items.get(position).gender == 0) {
                    gender.setText(UserSelectionActivity.this.getResources().getString(R.string.lb_female));
                } else if (items.get(position).gender == 1) {
                    gender.setText(UserSelectionActivity.this.getResources().getString(R.string.lb_male));
                } else return convertView;
            }

            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The exit option is added only when there are no users, which is when the Up arrow is not
        // enabled.
        if ((users == null) || (users.size() == 0)) getMenuInflater().inflate(R.menu.menu_exit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow and the exit option both just close this screen, without clearing
        // currentUser.
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if (id == R.id.option_exit) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}

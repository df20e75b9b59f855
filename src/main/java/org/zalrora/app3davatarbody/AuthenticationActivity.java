/*
 * Gates app start on a connectivity check and an authentication string from Segmentation, then
 * routes to a user screen. onCreate parses the string into the application's authResponse and
 * reads the stored users. It opens UserMeasurementsActivity when the avatar_last_user preference
 * matches a stored user's id, and UserSelectionActivity otherwise. Each failure shows a toast and
 * finishes at once, while each success path only sets finishOnResume, so onResume closes this
 * screen two seconds later with a fade.
 */
package org.zalrora.app3davatarbody;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.data.Database;
import common.utils.AppUtils;
import app.data.User;

import java.util.List;

import org.zalrora.app3davatarbody.application.Application3DAvatarBody;
import org.zalrora.app3davatarbody.gson.JSONAuthenticationResponse;
import org.zalrora.app3davatarbody.utilities.Segmentation;

public class AuthenticationActivity extends AppCompatActivity {

    /**
     * Set to 1 by every path in onCreate that starts another activity; 0 means onResume leaves the
     * activity open. Failure paths finish directly and never set it.
     */
    public int finishOnResume = 0;

    // Load the native library.
    static {System.loadLibrary("Segmentation");}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        // Check if the device is online.
        if(AppUtils.isOnline(AuthenticationActivity.this)){
            // The result must contain "#;" and split into exactly four parts with a non-empty
            // first part; null or any other shape falls to the json_st_20 toast and finish.
            String auth = Segmentation.authenticateUser();

            if ( auth != null && auth.contains("#;") ) {
                // authResponse and currentUser are stored on the shared application object rather
                // than on this activity, which finishes shortly after.
                final Application3DAvatarBody app = (Application3DAvatarBody)getApplicationContext();
                String[] item = auth.split("#;");
                // String.split drops trailing empty strings, so "a#;b#;c#;d" gives four parts and
                // is accepted, while "a#;b#;c#;" gives three and is rejected.
                if ( item.length == 4 && item[0].length() > 0 ) {
                    app.authResponse = new JSONAuthenticationResponse(item[0], item[1], item[2],item[3]);

                    Database db = new Database(AuthenticationActivity.this);
                    db.openReadableDatabase();
                    List<User> userList = db.getUsers(-1);
                    // The database is closed before userList is examined, so only the returned
                    // list is used from here on.
                    db.db.close();

                    // An empty user list skips the preference lookup and goes straight to
                    // UserSelectionActivity.
                    if ( userList.size() > 0 ) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AuthenticationActivity.this);
                        // Both the key's presence and a value of at least 0 are required; a
                        // missing key or a stored -1 both lead to user selection.
                        if ( preferences.contains("avatar_last_user") && preferences.getInt("avatar_last_user",-1) >= 0 ) {
                            boolean userFound = false;
                            for(User user : userList) {
                                // Example: with avatar_last_user = 3 and users with ids 1 and 3,
                                // the second user becomes app.currentUser and the measurement
                                // screen opens; with ids 1 and 2 nothing matches and userFound
                                // stays false.
                                if ( user.id == preferences.getInt("avatar_last_user",-1) ) {
                                    app.currentUser = user;
                                    // 'AL MENU' Screen
                                    Intent iMainMeasurementScreen = new Intent(AuthenticationActivity.this,UserMeasurementsActivity.class);
                                    startActivity(iMainMeasurementScreen);
                                    userFound = true;
                                    finishOnResume = 1;
                                    // break stops at the first match, so only one activity is
                                    // started.
                                    break;
                                }
                            }
                            if(!userFound){
                                // 'SELECCION USUARIO' Screen
                                Intent iSelectionScreen = new Intent(AuthenticationActivity.this,UserSelectionActivity.class);
                                startActivity(iSelectionScreen);
                                finishOnResume = 1;
                            }
                        }else{
                            // 'SELECCION USUARIO' Screen
                            Intent iSelectionScreen = new Intent(AuthenticationActivity.this,UserSelectionActivity.class);
                            startActivity(iSelectionScreen);
                            finishOnResume = 1;
                        }
                    }else{
                        // 'SELECCION USUARIO' Screen
                        Intent iSelectionScreen = new Intent(AuthenticationActivity.this,UserSelectionActivity.class);
                        startActivity(iSelectionScreen);
                        finishOnResume = 1;
                    }
                }else{
                    Toast.makeText(AuthenticationActivity.this, R.string.json_st_20, Toast.LENGTH_LONG).show();
                    finish();
                }
            }else{
                Toast.makeText(AuthenticationActivity.this, R.string.json_st_20, Toast.LENGTH_LONG).show();
                finish();
            }   

        }else{
            Toast.makeText(AuthenticationActivity.this, R.string.msg_device_offline, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler is created on the main thread, so the delayed finish and the fade transition
        // run on the UI thread.
        if ( finishOnResume == 1 ) {
            // Finish this activity after a short delay.
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            };
            // Finishing is deferred by 2000 ms instead of being called in onCreate, and the fade
            // transition is applied right after finish inside run.
            handler.postDelayed(runnable, 2000);
        }
    }


}

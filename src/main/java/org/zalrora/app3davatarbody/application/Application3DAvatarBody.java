/*
 * Holds per-process state that activities reach by casting getApplication(): the logged-in user,
 * the authentication response, the entered age, height and weight texts, and two display flags.
 * onCreate resets these before any activity runs, while authResponse and userProfile keep their
 * default null.
 */
package org.zalrora.app3davatarbody.application;

import android.app.Application;

import app.data.User;
import app.avatar.core.camera.UserProfile;

import org.zalrora.app3davatarbody.gson.JSONAuthenticationResponse;

public class Application3DAvatarBody extends Application {

    public User currentUser;
    public int userAge;
    public UserProfile userProfile;
    public String heightText;
    public JSONAuthenticationResponse authResponse;
    public String weightText;
    public boolean showInstructions;
    public boolean showInfo;


    @Override
    public void onCreate() {

        super.onCreate();

        currentUser = null;
        // -1 until the weight dialog sets the age.
        userAge = -1;
        heightText = "";
        weightText = "";
        showInstructions = true;
        showInfo = true;
    }


}

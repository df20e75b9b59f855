package org.zalrora.app3davatarbody.application;

import android.app.Application;

import app.data.User;
import app.avatar.core.camera.UserProfile;

import org.zalrora.app3davatarbody.gson.JSONAuthenticationResponse;

/**
 * Process-wide state shared by the activities. onCreate sets the defaults before any activity
 * reads them.
 */
public class Application3DAvatarBody extends Application {

    public User database;
    public int currentSessionId;
    public UserProfile settings;
    public String locale;
    public JSONAuthenticationResponse authResponse;
    public String deviceId;
    public boolean analyticsEnabled;
    public boolean notificationsEnabled;


    @Override
    public void onCreate() {

        super.onCreate();

        database = null;
        // -1 means no session has been set yet.
        currentSessionId = -1;
        locale = "";
        deviceId = "";
        analyticsEnabled = true;
        notificationsEnabled = true;
    }


}

package org.zalrora.app3davatarbody;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.data.Database;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.zalrora.app3davatarbody.application.Application3DAvatarBody;

/** Test helper: starts the app as Android does and follows the screens it opens. */
public final class AppRun {

    public static Application3DAvatarBody app() {
        return (Application3DAvatarBody) RuntimeEnvironment.getApplication();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, as background work finishes (10 s at most). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** The launcher activity, through its whole start. */
    public static Activity start() {
        return Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    }

    /** The activity that from started last, created and shown, or null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return null;
        try {
            ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** The screen goes behind another one and comes back to the front, as Android runs it. */
    public static void comeBack(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
    }

    public static Database database() {
        Database database = new Database(app());
        database.openWritableDatabase();
        return database;
    }

    public static int addUser(String nickname, String birthday, int gender, float height) {
        ContentValues values = new ContentValues();
        values.put("us_nickname", nickname);
        values.put("us_birthday", birthday);
        values.put("us_gender", gender);
        values.put("us_height", height);
        Database database = database();
        int id = (int) database.db.insert("t_users", null, values);
        database.helper.close();
        return id;
    }

    public static void addCode(String code, int userId, String date, int status, float weight) {
        Database database = database();
        database.insertCode(code, userId, null, null, date, status, 30, 1750, weight);
        database.helper.close();
    }

    /** The view under root whose text is text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the view of activity whose text is the string resource, and runs what it queues. */
    public static void click(Activity activity, int text) {
        withText(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
        idle();
    }

    /** Every text shown under a view, in order, joined by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    private AppRun() {
    }
}

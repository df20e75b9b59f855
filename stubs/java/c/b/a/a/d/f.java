/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.d;

import android.graphics.drawable.Drawable;

/** One point: x, y and an icon. */
public class f {
    public float x;
    public float y;
    public Drawable icon;

    public f(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }
}

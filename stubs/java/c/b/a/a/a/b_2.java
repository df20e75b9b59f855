/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.a;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

/** Easing curves: a = linear. */
public class b_2 {
    public static final TimeInterpolator a = new LinearInterpolator();
}

/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.a;

import android.animation.ValueAnimator;

/** The chart's animator: the share of the x range drawn (phaseX), and a = the listener that redraws. */
public class a_2 {
    public float phaseX = 1f;
    public ValueAnimator.AnimatorUpdateListener a;

    public a_2(ValueAnimator.AnimatorUpdateListener redraw) {
        a = redraw;
    }

    public void setPhaseX(float phase) {
        phaseX = phase;
    }
}

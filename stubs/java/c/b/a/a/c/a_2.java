/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.c;

import android.graphics.DashPathEffect;

/** The y axis: A/B = a fixed minimum/maximum is set, D/C = that minimum/maximum, E = the range, v = grid dash. */
public class a_2 extends b {
    public DashPathEffect v;
    public boolean A;
    public boolean B;
    public float C;
    public float D;
    public float E;
}

/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.c;

import c.b.a.a.e.d_2;

/** The x axis: H = position, f_3 = label formatter, o = label count, u = force it, p = granularity, q = use it, t = grid lines. */
public class i extends b {
    public enum a_2 { TOP, BOTTOM }

    public a_2 H = a_2.TOP;
    public d_2 f_3 = new d_2();
    public int o = 6;
    public boolean u;
    public float p = 1f;
    public boolean q;
    public boolean t = true;
}

/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.d;

import java.util.List;

import c.b.a.a.g.b.e;

/**
 * A line data set: o = its points, a = line colours, B = point colours, z = line width, D = point
 * radius, E = point hole radius, t = highlight colour, j_2 = draw values, k = draw icons.
 */
public class h implements e {
    public List<f> o;
    public String label;
    public List<Integer> a;
    public List<Integer> B;
    public float z = 1f;
    public float D = 4f;
    public float E = 2f;
    public int t;
    public boolean j_2 = true;
    public boolean k = true;

    public h(List<f> values, String label) {
        this.o = values;
        this.label = label;
    }

    /** Called after o changes; the points are read afresh on each draw. */
    public void f0() {
    }
}

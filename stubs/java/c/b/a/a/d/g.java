/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.d;

import java.util.List;

import c.b.a.a.g.b.e;

/** The chart's data: its data sets. */
public class g {
    public List<e> sets;

    public g(List<e> sets) {
        this.sets = sets;
    }

    public int c() {
        return sets.size();
    }

    public e b(int index) {
        return sets.get(index);
    }

    /** Called after a data set changes; nothing is cached here. */
    public void a() {
    }
}

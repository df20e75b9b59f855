/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.c;

/** A chart component that can be switched off (a = enabled). */
public class b {
    public boolean a = true;
}

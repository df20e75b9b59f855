/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.c;

/** The legend: k = the form drawn beside each data set's label. */
public class e extends b {
    public enum b_2 { NONE, SQUARE, CIRCLE, LINE }

    public b_2 k = b_2.SQUARE;
}

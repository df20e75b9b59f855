/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.e;

/** Turns an axis value into its label; the chart asks it for each x index. */
public class d_2 {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}

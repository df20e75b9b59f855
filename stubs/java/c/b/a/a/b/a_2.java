/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.b;

import com.github.mikephil.charting.charts.LineChart;

/** Sets the chart's offsets from its edges (left, top, right, bottom) once it is laid out. */
public class a_2 implements Runnable {
    public LineChart chart;
    public float[] offsets;

    public a_2(LineChart chart, float left, float top, float right, float bottom) {
        this.chart = chart;
        this.offsets = new float[]{left, top, right, bottom};
    }

    @Override
    public void run() {
        chart.offsets = offsets;
        chart.invalidate();
    }
}

/* Stand-in for a class of the chart library (MPAndroidChart), which no registry here serves; it keeps the shrunk name the app calls it by. */
package c.b.a.a.c;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;

/** A marker view shown over a picked point. */
public class h {
    public LineChart chart;

    public h(Context context, int layoutResource) {
    }

    public void setChartView(LineChart chart) {
        this.chart = chart;
    }
}

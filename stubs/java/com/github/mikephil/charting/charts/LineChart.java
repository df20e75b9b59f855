/* Stand-in for MPAndroidChart's LineChart, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import c.b.a.a.a.a_2;
import c.b.a.a.c.b;
import c.b.a.a.c.e;
import c.b.a.a.c.h;
import c.b.a.a.c.i;
import c.b.a.a.d.f;
import c.b.a.a.d.g;

/**
 * Draws each data set as a line with points over the left axis' range, and under each point the
 * label that the x axis' formatter gives for its x.
 */
public class LineChart extends View {

    public i xAxis = new i();
    public c.b.a.a.c.a_2 leftAxis = new c.b.a.a.c.a_2();
    public c.b.a.a.c.a_2 rightAxis = new c.b.a.a.c.a_2();
    public e legend = new e();
    public b description = new b();
    public a_2 v = new a_2(animation -> postInvalidate());
    public boolean m0;
    public g data;
    public h marker;
    public float[] offsets = {0, 0, 0, 0};
    public boolean touchEnabled, dragEnabled, scaleXEnabled, scaleYEnabled, drawGridBackground;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public i getXAxis() { return xAxis; }

    public c.b.a.a.c.a_2 getAxisLeft() { return leftAxis; }

    public c.b.a.a.c.a_2 getAxisRight() { return rightAxis; }

    public e getLegend() { return legend; }

    public b getDescription() { return description; }

    public g getData() { return data; }

    /**
     * MPAndroidChart's setData also computes the data's minimum, maximum and axis ranges; this
     * stub only stores the data and redraws.
     */
    public void setData(g data) {
        this.data = data;
        invalidate();
    }

    /** Called after the data changed. */
    public void h() {
        invalidate();
    }

    /**
     * These setters only store flags. Unlike the library, this stub handles no touch, drag or zoom
     * gestures.
     */
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleXEnabled = scaleYEnabled = enabled; }

    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }

    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { m0 = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setMarker(h marker) { this.marker = marker; }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null)
            return;
        float left = Math.max(offsets[0], 40), top = Math.max(offsets[1], 20);
        float right = getWidth() - Math.max(offsets[2], 20), bottom = getHeight() - Math.max(offsets[3], 40);
        // Without a fixed minimum and maximum, this stub spans D to D + 1, whereas MPAndroidChart
        // derives the range from the data.
        float yMin = leftAxis.D, yMax = leftAxis.A && leftAxis.B ? leftAxis.C : leftAxis.D + 1;
        float textSize = c.b.a.a.j.f.d(10f);
        paint.setTextSize(textSize);
        for (int s = 0; s < data.c(); s++) {
            c.b.a.a.d.h set = (c.b.a.a.d.h) data.b(s);
            int count = set.o.size();
            float xMax = Math.max(count - 1, 1) * v.phaseX;
            float[] px = new float[count], py = new float[count];
            for (int k = 0; k < count; k++) {
                f entry = set.o.get(k);
                px[k] = left + (right - left) * Math.min(entry.x / Math.max(xMax, 1e-6f), 1f);
                py[k] = bottom - (bottom - top) * (entry.y - yMin) / Math.max(yMax - yMin, 1e-6f);
            }
            paint.setStrokeWidth(set.z);
            paint.setColor(set.a == null || set.a.isEmpty() ? Color.BLUE : set.a.get(0));
            for (int k = 1; k < count; k++)
                canvas.drawLine(px[k - 1], py[k - 1], px[k], py[k], paint);
            for (int k = 0; k < count; k++) {
                paint.setColor(set.B == null || set.B.isEmpty() ? Color.BLACK : set.B.get(0));
                canvas.drawCircle(px[k], py[k], set.D, paint);
                paint.setColor(Color.BLACK);
                String label = xAxis.f_3.getFormattedValue(set.o.get(k).x);
                canvas.drawText(label, px[k] - paint.measureText(label) / 2, bottom + textSize * 1.5f, paint);
            }
        }
    }
}

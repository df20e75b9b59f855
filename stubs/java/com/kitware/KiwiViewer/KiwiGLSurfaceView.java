/*
 * Draws the model with Canvas on the UI thread. Unlike GLSurfaceView, queueEvent posts to the
 * view's UI thread instead of a GL render thread, and onResume and onPause do nothing instead of
 * resuming and pausing rendering.
 */
package com.kitware.KiwiViewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for KiwiViewer's 3D renderer, which can't be had here: a plain view that keeps the
 * Wavefront OBJ it is given and draws its faces' edges flat (x right, y up), scaled to fit.
 */
public class KiwiGLSurfaceView extends View {

    public List<float[]> vertices = new ArrayList<>();
    public List<int[]> faces = new ArrayList<>();
    public int background = Color.WHITE;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KiwiGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
    }

    public void loadModel(String path, Context context, int mode) {
        List<float[]> newVertices = new ArrayList<>();
        List<int[]> newFaces = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v")) {
                    newVertices.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2])});
                } else if (parts[0].equals("f")) {
                    int[] face = new int[parts.length - 1];
                    for (int i = 1; i < parts.length; i++)
                        face[i - 1] = Integer.parseInt(parts[i].split("/")[0]) - 1;
                    newFaces.add(face);
                }
            }
        } catch (IOException e) {
            return;
        }
        vertices = newVertices;
        faces = newFaces;
        invalidate();
    }

    public void setBackgroundColor(double red, double green, double blue) {
        background = Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255));
        invalidate();
    }

    public void queueEvent(Runnable task) {
        post(task);
    }

    public void requestRender() {
        invalidate();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        if (vertices.isEmpty())
            return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] v : vertices) {
            minX = Math.min(minX, v[0]); maxX = Math.max(maxX, v[0]);
            minY = Math.min(minY, v[1]); maxY = Math.max(maxY, v[1]);
        }
        float scale = 0.9f * Math.min(getWidth() / Math.max(maxX - minX, 1e-6f), getHeight() / Math.max(maxY - minY, 1e-6f));
        float offsetX = (getWidth() - (maxX - minX) * scale) / 2, offsetY = (getHeight() - (maxY - minY) * scale) / 2;
        for (int[] face : faces) {
            for (int i = 0; i < face.length; i++) {
                float[] a = vertices.get(face[i]), b = vertices.get(face[(i + 1) % face.length]);
                canvas.drawLine(offsetX + (a[0] - minX) * scale, getHeight() - offsetY - (a[1] - minY) * scale,
                        offsetX + (b[0] - minX) * scale, getHeight() - offsetY - (b[1] - minY) * scale, paint);
            }
        }
    }
}

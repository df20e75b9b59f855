/*
 * Shows how one user's body measurements change across their saved records, as a line chart plus
 * initial, final and percentage figures for a chosen measurement. onStart loads the user's records
 * with status 0 from the database, oldest first, adjusts each record's measurement codes and
 * values, and fills codes, valuesByCode, xLabels, initialValues and finalValues. The spinner
 * callback set up in onCreate reads that shared state and fills the three text views. It then
 * calls setData to give the chart one point per record, and sets up the axes and an animation. The
 * drop-down starts with a placeholder, then weight, then one entry per key in measurementKeys_v2.
 */
package org.zalrora.app3davatarbody;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.Code;
import app.data.Database;
import app.data.Measurement;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import c.b.a.a.c.i;
import c.b.a.a.d.f;
import c.b.a.a.d.g;
import c.b.a.a.d.h;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.zalrora.app3davatarbody.application.Application3DAvatarBody;

/**
 * Also listens to seek bars, but only redraws the chart when their progress changes.
 */
public class UserTrackingActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, c.b.a.a.h.d_2
{
    // for tracking page
    public LineChart chart;
    /**
     * Keys from the allowed_measurements_v1 resource; in onStart a measurement whose code is here
     * but not in measurementKeys_v2 gets an "m" prefix.
     */
    public List<String> measurementKeys_v1;
    /**
     * Keys offered in the drop-down after the placeholder and weight items, in this order.
     */
    public List<String> measurementKeys_v2;
    public List<SpinnerItem> spinnerItems;
    public SpinnerAdapter spinnerAdapter;
    /**
     * The user's records with status 0, sorted by date ascending; index i here is x value i in the
     * chart and in xLabels.
     */
    public List<Code> codes;
    /**
     * Record code mapped to its adjusted measurement list, whose index 0 holds the weight entry
     * added in onStart.
     */
    public Map<String, List<Measurement>> valuesByCode;
    /**
     * Measurement list of the oldest record; empty when the user has no records.
     */
    public List<Measurement> initialValues;
    /**
     * Measurement list of the newest record; the same list as initialValues when there is a single
     * record.
     */
    public List<Measurement> finalValues;
    /**
     * Record dates in the same order as codes, used as x axis labels.
     */
    public String[] xLabels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_tracking);

        // Preparing the values declared in the resources
        String[] tempMeasurementKeys = getResources().getStringArray(R.array.allowed_measurements_v1);
        measurementKeys_v1 = new ArrayList<String>();
        measurementKeys_v1.addAll(Arrays.asList(tempMeasurementKeys));

        tempMeasurementKeys = getResources().getStringArray(R.array.allowed_measurements_v2);
        // If the v2 resource array is empty, a built-in list of eight keys is used instead.
        if (tempMeasurementKeys.length > 0) {
            measurementKeys_v2 = new ArrayList<String>();
            measurementKeys_v2.addAll(Arrays.asList(tempMeasurementKeys));
        }
        else {
            measurementKeys_v2 = new ArrayList<String>(
                Arrays.asList("m1510", "m4510", "m4520_mk", "m6510", "m7520", "m8521", "m9516", "mvolume"));
        }

        // Configuration of the elements of the drop button
        spinnerItems = new ArrayList<SpinnerItem>();
        spinnerItems.add(new SpinnerItem("---", getString(R.string.select_measurement)));
        spinnerItems.add(new SpinnerItem("weight", getString(R.string.lb_weight)));

        // Each entry of this resource must hold a key and a description separated by a semicolon;
        // an entry without one makes keys[1] throw. Parts after the second are ignored, and a
        // repeated key keeps its last description.
        tempMeasurementKeys = getResources().getStringArray(R.array.measures_3dbody);
        Map<String, String> cleanKeys = new HashMap<>();
        for (String key : tempMeasurementKeys) {
            String[] keys = key.split(";");
            cleanKeys.put(keys[0], keys[1]);
        }

        // Items follow measurementKeys_v2 order; a key with no description or an empty one is
        // shown by the key itself.
        for (String k : measurementKeys_v2)
        {
            String desc = cleanKeys.get(k);
            if (desc == null || desc.equals("")) {
                desc = k;
            }
            spinnerItems.add(new SpinnerItem(k, desc));
        }

        final Spinner spinnerView = findViewById(R.id.spinner);
        spinnerAdapter = new SpinnerAdapter(this, spinnerItems);
        spinnerView.setAdapter(spinnerAdapter);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // Called to generate tracking information
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (spinnerAdapter.getItem(position) == null) { return; }

                String measurement_code = spinnerAdapter.getItem(position).key;

                if (measurement_code == null) { return; } // Not selected any input

                final TextView initialTW = findViewById(R.id.tb_tracking_init_value);
                final TextView finalTW = findViewById(R.id.tb_tracking_final_value);
                final TextView percentageTW = findViewById(R.id.tb_tracking_percentage);

                // Position 0 is the placeholder, and valuesByCode stays null until onStart has
                // run. Either case, or an empty record list, shows the no-data text instead of
                // reading the lists.
                if (position == 0 || valuesByCode == null || valuesByCode.size() == 0 ||
                    initialValues.size() == 0 || finalValues.size() == 0)
                {
                    initialTW.setText(R.string.lb_no_data);
                    finalTW.setText(R.string.lb_no_data);
                    percentageTW.setText(R.string.lb_no_data);
                    return;
                }

                // ymin starts high and ymax at zero so the first matching value replaces both.
                float initialValue = 0.0f;
                float finalValue = 0.0f;
                float ymin = 100000;
                float ymax = 0;
                // This loop does not break, so if the oldest record held the code twice the last
                // match would win; the loop over finalValues takes the first match.
                for (Measurement m : initialValues) {
                    if (m.code.equals(measurement_code))
                    {
                        initialValue = m.value;
                        if (ymin > initialValue) {
                            ymin = initialValue;
                        }
                        if (ymax < initialValue) {
                            ymax = initialValue;
                        }
                    }
                }

                for (Measurement m : finalValues) {
                    if (m.code.equals(measurement_code))
                    {
                        finalValue = m.value;
                        break;
                    }
                }
                // The axis range takes the measure from every code, as the chart draws them all.
                for (List<Measurement> values : valuesByCode.values()) {
                    for (Measurement m : values) {
                        if (m.code.equals(measurement_code)) {
                            // Example: values 92, 88 and 85 across three records give ymin 85 and
                            // ymax 92.
                            ymin = Math.min(ymin, m.value);
                            ymax = Math.max(ymax, m.value);
                        }
                    }
                }

                String initialValueDes;
                String finalValueDes;

                String cm = getResources().getString(R.string.lb_cm);
                // Position 1 is weight, shown in kilograms with one decimal. The last spinner
                // entry is shown in litres and every other entry in centimetres, both rounded to
                // whole numbers. Example: 72.46 shows as "72.5" and 95.5 as "96".
                if (position == 1) {
                    String unit = getResources().getString(R.string.lb_kg);
                    initialValueDes = String.format(Locale.US, "%.1f", initialValue) + " " + unit;
                    finalValueDes = String.format(Locale.US, "%.1f", finalValue) + " " + unit;
                }
                else if (position == spinnerAdapter.getCount()-1) {
                    String unit = getResources().getString(R.string.lb_l);
                    initialValueDes = Math.round(initialValue) + " " + unit;
                    finalValueDes = Math.round(finalValue) + " " + unit;
                }
                else {
                    initialValueDes = Math.round(initialValue) + " " + cm;
                    finalValueDes = Math.round(finalValue) + " " + cm;
                }

                initialTW.setText(initialValueDes);
                finalTW.setText(finalValueDes);

                float percentage = 0;
                // Percentage change from the oldest to the newest record, left at 0 when the
                // initial value is 0 so nothing is divided by zero. Example: initial 80 and final
                // 76 give (76 - 80) / 80 * 100 = -5.0.
                if (initialValue != 0) { percentage = ((finalValue - initialValue) / initialValue) * 100; }

                percentageTW.setText(String.format(Locale.US, "%.1f", percentage));

                // Configure data of the selected measurement
                UserTrackingActivity.this.setData(measurement_code);

                LineChart chart = UserTrackingActivity.this.chart;

                i xAxis = chart.getXAxis();

                xAxis.H = i.a_2.BOTTOM;
                xAxis.f_3 = new XLabelFormatter(xLabels);

                c.b.a.a.c.a_2 leftAxis = chart.getAxisLeft();
                c.b.a.a.c.a_2 rightAxis = chart.getAxisRight();
                rightAxis.a = false;

                leftAxis.v = new DashPathEffect(new float[]{10f, 10f}, 0f);

                // Y axis range: minimum and maximum with a margin of 10
                float axisMinimum = ymin - 10;
                // Example: ymin 70 and ymax 95 give a left axis from 60 to 105.
                leftAxis.A = true;
                leftAxis.D = axisMinimum;
                leftAxis.E = Math.abs(leftAxis.C - axisMinimum);
                float axisMaximum = ymax + 10;
                leftAxis.B = true;
                leftAxis.C = axisMaximum;
                leftAxis.E = Math.abs(axisMaximum - leftAxis.D);

                // between 2 and 25, depending on the number of codes
                int labelCount = xLabels.length;
                // Example: one record gives 2 labels, 7 records give 7 and 40 records give 25.
                if (labelCount > 25) {
                    labelCount = 25;
                }
                xAxis.o = labelCount < 2 ? 2 : labelCount;
                xAxis.u = true;

                // spaces between labels
                xAxis.p = 1f;
                xAxis.q = true;
                chart.getLegend().a = false;
                xAxis.f_3 = new XLabelFormatter(xLabels);
                xAxis.t = false;

                // Animate the chart along the X axis
                c.b.a.a.a.a_2 chartAnimator = chart.v;
                // Animates a property named phaseX on the object read from chart.v, from 0 to 1
                // over 200 ms, with the listener held in that object's field attached to the
                // animator.
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(chartAnimator, "phaseX", 0f, 1f);
                animatorX.setInterpolator(c.b.a.a.a.b_2.a);
                animatorX.setDuration(200);
                animatorX.addUpdateListener(chartAnimator.a);
                animatorX.start();

                chart.getLegend().k = c.b.a.a.c.e.b_2.LINE;
                chart.h();
                chart.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Upper action bar
        Application3DAvatarBody application = (Application3DAvatarBody) getApplication();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The title appends the current user's nickname, and it is set only when the activity
            // has an action bar.
            setTitle(getResources().getString(R.string.lb_user_evolution) + " " + application.currentUser.nickname);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Configure the chart
        chart = findViewById(R.id.chart1);
        // The chart is only styled here; its entries come later from setData, called by the
        // spinner callback.
        chart.setBackgroundColor(getResources().getColor(R.color.white_background));
        chart.getDescription().a = false;

        // Configure the subject of movement
        chart.setTouchEnabled(true);
        chart.m0 = true;
        chart.post(new c.b.a.a.b.a_2(chart, 60, 60, 60, 60));
        chart.setDrawGridBackground(false);

        c.b.a.a.c.h mv = new c.b.a.a.c.h(getApplicationContext(), android.R.layout.activity_list_item);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        // Enable dragging and scaling
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
        chart.setPinchZoom(true);
    }


    /**
     * Runs each time the activity becomes visible, so the records and every list derived from them
     * are rebuilt from the database and replace the previous ones.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Application3DAvatarBody app = (Application3DAvatarBody) getApplication();

        Database database = new Database(this);
        database.openReadableDatabase();
        int user_id = app.currentUser.id;

        // Getting the codes of the user, oldest first
        ArrayList<Code> userCodes = new ArrayList<>();
        String[] columns = {"co_code", "co_user_id", "co_alias", "co_description", "co_date", "co_status", "co_age",
                "co_height", "co_weight"};
        // Only the current user's records with co_status 0 are read, ordered by their date parsed
        // with SQLite datetime so the oldest comes first.
        Cursor cursor = database.db.query("t_codes", columns, "co_user_id = " + user_id + " AND co_status = 0",
                null, null, null, "datetime(co_date) ASC", null);
        // On an empty result isAfterLast is already true, so the loop adds nothing and codes ends
        // up empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userCodes.add(database.readCode(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        codes = userCodes;
        /* Next we will create the list that will store the modified values of the table by codes.
         * First time search the measurements that correspond to 3D body. This will be done by each
         * code with which we will generate the tracking information. */

        valuesByCode = new HashMap<>(); // Measures by each code
        xLabels = new String[codes.size()];
        for (int i=0; i < codes.size(); i++)
        {
            Code code = codes.get(i);
            List<Measurement> measurements = database.getMeasurement(code.code);
            // Adjust measures to the same value as in 3D body
            for (int j=0; j < measurements.size(); j++)
            {
                // Change some codes For codes of 3D body
                if (!measurementKeys_v2.contains(measurements.get(j).code) &&
                    measurementKeys_v1.contains(measurements.get(j).code))
                {
                    // A v1 code is renamed to its "m"-prefixed form only when it is not already a
                    // v2 key, so a code found in both lists keeps its name.
                    measurements.get(j).code = "m" + measurements.get(j).code;
                }

                // Homogenize with the 3D body
                if (j < measurements.size()-1) { // Just homogenize the measure and not the volume
                    measurements.get(j).value = (measurements.get(j).value/10);
                }
            }

            // The weight entry uses id -1 and code "weight", which matches the key of the
            // spinner's second item.
            measurements.add(0, new Measurement(-1L, code.code, "weight", code.weight, ""));
            valuesByCode.put(code.code, measurements);

            xLabels[i] = code.date;
        }

        // The helper is closed only after every record's measurements have been read.
        database.helper.close();

        initialValues = new ArrayList<>();
        finalValues = new ArrayList<>();
        // With no records both lists stay empty, which the spinner callback treats as no data.
        if (valuesByCode.size() > 0) {
            initialValues = valuesByCode.get(codes.get(0).code);
            finalValues = valuesByCode.get(codes.get(codes.size()-1).code);
        }
    }


    /**
     * A drop-down entry: key is matched against measurement codes, label is the text shown.
     */
    public class SpinnerItem
    {
        public String key;
        public String label;

        public SpinnerItem(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }


    /**
     * Shows each item's label, both in the closed spinner and in its drop-down list.
     */
    public class SpinnerAdapter extends ArrayAdapter<SpinnerItem>
    {
        public Context context;
        public List<SpinnerItem> items;

        public SpinnerAdapter(Context context, List<SpinnerItem> keys) {
            super(context, android.R.layout.simple_spinner_item, keys);
            this.context = context;
            this.items = keys;
        }

        /**
         * A new row is inflated on every call and the given convertView is not reused. If no
         * inflater is available, convertView is returned unchanged.
         */
        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                TextView textView = convertView.findViewById(android.R.id.text1);
                if (textView != null) {
                    textView.setText(items.get(position).label);
                }
            }

            return convertView;
        }

        /**
         * Same as getDropDownView, for the view shown while the spinner is closed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                TextView textView = convertView.findViewById(android.R.id.text1);
                if (textView != null) {
                    textView.setText(items.get(position).label);
                }
            }

            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // Add values to the graph with the transformations required for drawing on screen
    private void setData(final String measurement_key)
    {
        // Points follow codes order: x is the record's index and y is the first measurement with
        // the given key in that record. Example: three records holding 92, 88 and 85 give the
        // points (0, 92), (1, 88) and (2, 85).
        ArrayList<f> values = new ArrayList<>();

        // Obtaining values from the database
        for (int i = 0; i < codes.size(); i++)
        {
            List<Measurement> _values = valuesByCode.get(codes.get(i).code);
            // y stays 0 for a record without this code, so that record's point is drawn at zero.
            float value = 0;

            for (Measurement m : _values) {
                if (m.code.equals(measurement_key))
                {
                    value = m.value;
                    break;
                }
            }
            // Model of the information corresponding to each axis
            f entry = new f(i, value, getResources().getDrawable(android.R.drawable.star_big_on));
            values.add(entry);
        }

        // create a dataset and give it a type
        if (chart.getData() != null && chart.getData().c() > 0)
        {
            // When the chart already has data, the first existing dataset gets the new entry list
            // and keeps the styling it was given when it was created.
            h set1 = (h) chart.getData().b(0);
            set1.o = values;
            set1.f0();
            set1.f0();
            chart.getData().a();
            chart.h();
        }
        else // Create a new dataset
        {
            h set1;

            // A new dataset is labelled with the localized evolution string. Each colour list is
            // cleared before one colour is added, so each holds exactly one.
            set1 = new h(values, getResources().getString(R.string.lb_evolution));

            set1.z = c.b.a.a.j.f.d(2.75f);
            set1.D = c.b.a.a.j.f.d(7f);
            set1.E = c.b.a.a.j.f.d(2.5f);

            int high_light_color = getResources().getColor(R.color.avatar_orange);

            if (set1.a == null) {
                set1.a = new ArrayList<>();
            }
            set1.a.clear();
            set1.a.add(Integer.valueOf(high_light_color));

            if (set1.B == null) {
                set1.B = new ArrayList<>();
            }
            set1.B.clear();
            set1.B.add(Integer.valueOf(Color.BLACK));

            set1.t = getResources().getColor(R.color.avatar_orange);
            set1.j_2 = false;
            set1.k = false;

            ArrayList<c.b.a.a.g.b.e> dataSets = new ArrayList<c.b.a.a.g.b.e>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            g data = new g(dataSets);

            // The label formatter is set before the data, so labels come from the current xLabels.
            chart.getXAxis().f_3 = new XLabelFormatter(xLabels);
            chart.setData(data);
        }
    }


    /**
     * Turns an x value back into a record date.
     */
    public class XLabelFormatter extends c.b.a.a.e.d_2
    {
        public String[] labels;

        public XLabelFormatter(String[] xLabels) {
            labels = xLabels;
        }

        // The x value is the code's index in xLabels.
        @Override
        public String getFormattedValue(float value) {
            // Example: with three dates, 1.2 rounds to 1 and shows the second date, while -0.6
            // rounds to -1 and 2.6 rounds to 3, and both show an empty label.
            int index = Math.round(value);
            return index >= 0 && index < labels.length ? labels[index] : "";
        }
    }


    /**
     * Redraws the chart with its current data whenever a seek bar moves; the other two seek bar
     * callbacks do nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        chart.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

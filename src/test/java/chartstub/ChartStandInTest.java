package chartstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The MPAndroidChart stand-in in stubs/java really draws its data sets where their values are. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class) // the chart needs no part of the app
public class ChartStandInTest {
    private static final int W = 400;
    private static final int H = 300;

    private static CombinedChart newChart() {
        Context context = RuntimeEnvironment.getApplication();
        CombinedChart chart = new CombinedChart(context);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.setViewPortOffsets(0f, 0f, 0f, 0f);
        return chart;
    }

    private static Bitmap render(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private static int count(Bitmap b, int color, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = Math.max(0, x0); x < Math.min(W, x1); x++) {
            for (int y = Math.max(0, y0); y < Math.min(H, y1); y++) {
                if (b.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void lineRunsFromBottomLeftToTopRight() {
        CombinedChart chart = newChart();
        List<Entry> entries = new ArrayList<>(Arrays.asList(new Entry(0f, 0f), new Entry(10f, 10f)));
        LineDataSet line = new LineDataSet(entries, "line");
        line.setColor(Color.RED);
        line.setDrawCircles(false);
        CombinedData data = new CombinedData();
        data.setData(new LineData(Collections.<ILineDataSet>singletonList(line)));
        chart.setData(data);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setAxisMaximum(10f);
        chart.getXAxis().setAxisMinimum(0f);
        chart.getXAxis().setAxisMaximum(10f);

        Bitmap b = render(chart);
        // the diagonal passes the centre; the other two corners stay white
        assertTrue(count(b, Color.RED, W / 2 - 4, H / 2 - 4, W / 2 + 4, H / 2 + 4) > 0);
        assertTrue(count(b, Color.RED, 0, H - 12, 12, H) > 0);
        assertTrue(count(b, Color.RED, W - 12, 0, W, 12) > 0);
        assertEquals(0, count(b, Color.RED, 0, 0, 40, 40));
        assertEquals(0, count(b, Color.RED, W - 40, H - 40, W, H));
    }

    @Test
    public void barsAndScatterShapesSitAtTheirValues() {
        CombinedChart chart = newChart();
        BarDataSet bars = new BarDataSet(new ArrayList<>(Collections.singletonList(new BarEntry(2f, 5f))), "bars");
        bars.setColor(Color.BLUE);
        bars.setAxisDependency(YAxis.AxisDependency.LEFT);
        ScatterDataSet points = new ScatterDataSet(new ArrayList<>(Collections.singletonList(new Entry(8f, 8f))), "points");
        points.setColor(Color.GREEN);
        points.setScatterShape(ScatterChart.ScatterShape.SQUARE);
        points.setScatterShapeSize(20f);
        CombinedData data = new CombinedData();
        data.setData(new BarData(Collections.<IBarDataSet>singletonList(bars)));
        data.setData(new ScatterData(Collections.<IScatterDataSet>singletonList(points)));
        chart.setData(data);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setAxisMaximum(10f);
        chart.getXAxis().setAxisMinimum(0f);
        chart.getXAxis().setAxisMaximum(10f);

        Bitmap b = render(chart);
        int barX = (int) (W * 0.2f);
        // the bar fills x = 2 from y = 0 to y = 5 (lower half), not above
        assertTrue(count(b, Color.BLUE, barX - 2, H - 10, barX + 2, H) > 0);
        assertTrue(count(b, Color.BLUE, barX - 2, H / 2 + 5, barX + 2, H / 2 + 10) > 0);
        assertEquals(0, count(b, Color.BLUE, barX - 2, 0, barX + 2, H / 2 - 5));
        // the square is centred on (8, 8)
        int px = (int) (W * 0.8f);
        int py = (int) (H * 0.2f);
        assertTrue(count(b, Color.GREEN, px - 5, py - 5, px + 5, py + 5) > 20);
        assertEquals(0, count(b, Color.GREEN, 0, 0, W / 2, H));
    }

    @Test
    public void withoutDataNothingIsPlotted() {
        CombinedChart chart = newChart();
        Bitmap b = render(chart);
        assertEquals(0, count(b, Color.RED, 0, 0, W, H));
        assertEquals(0, count(b, Color.BLUE, 0, 0, W, H));
    }

    @Test
    public void axesLabelsAndLegendAreDrawnAroundTheData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CombinedChart chart = new CombinedChart(context);
        chart.getDescription().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setLabelCount(6);
        chart.getXAxis().setValueFormatter(new app.chart2.ValueFormatter() {
            @Override
            public String format(float value) {
                return "d" + (int) value;
            }
        });
        chart.getAxisLeft().setLabelCount(3, true);
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.LTGRAY);
        LineDataSet line = new LineDataSet(new ArrayList<>(Arrays.asList(new Entry(0f, 1f), new Entry(5f, 4f), new Entry(10f, 2f))), "line");
        line.setColor(Color.RED);
        line.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        CombinedData data = new CombinedData();
        data.setData(new LineData(Collections.<ILineDataSet>singletonList(line)));
        chart.setData(data);

        Bitmap b = render(chart);
        assertTrue(count(b, Color.RED, 0, 0, W, H) > 50);
        assertTrue(count(b, Color.LTGRAY, 0, 0, W, H) > 1000);
        assertTrue(chart.getXAxis().entries.length >= 2);
        assertEquals("d4", chart.getXAxis().formatLabel(indexOf(chart.getXAxis().entries, 4f)));
        java.io.File dir = new java.io.File("target/screenshots");
        dir.mkdirs();
        try (java.io.OutputStream os = new java.io.FileOutputStream(new java.io.File(dir, "chart-stand-in.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static int indexOf(float[] values, float v) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == v) {
                return i;
            }
        }
        return -1;
    }
}

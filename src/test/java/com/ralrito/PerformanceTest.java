package com.ralrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.ralrito.data.Performance;
import com.ralrito.data.PerformanceHistory;
import com.ralrito.data.PerformanceProduct;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.ui.AvailabilityOverTimeActivity;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.PerformanceActivity;
import com.ralrito.ui.ProductsActivity;
import com.ralrito.ui.ProductsNotAvailableOnLastVisitActivity;
import com.ralrito.ui.util.PerformanceAvailabilityState;
import com.ralrito.ui.view.PerformanceAvailabilityHeaderView;
import com.ralrito.ui.view.chart.CustomLineChart;
import com.ralrito.ui.view.chart.CustomLineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/** The performance jobs: menu, ranked lists, availability over time, products not available at the last audit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class PerformanceTest {
    /**
     * Every row assertRows checks: each row not named as visible must be GONE.
     */
    private static final int[] ROWS = {R.id.ll_your_top_selling, R.id.ll_market_share, R.id.ll_market_share_increase,
            R.id.ll_availability_over_time, R.id.ll_products_not_available};
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // No sync here, so each test picks a full sync, a partial one or hand-made data.
        server = Host.startServer();
        Host.signIn(Host.USER, Host.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home with the deep link, as a push message opens it; returns the performance menu it starts. */
    private static PerformanceActivity menu() {
        Intent home = new Intent(ITGApplication.getApp(), HomeActivity.class).putExtra("_od", "itg://my_connect/performance");
        // Home is built only to start the menu; the other activities it starts are skipped by
        // started.
        return started(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), PerformanceActivity.class).get();
    }

    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent;
        // Earlier starts from the same activity are passed over; the first intent for the wanted
        // class is then built and set up.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static <T extends Activity> T open(int row, Class<T> type) {
        return screen(row, type).get();
    }

    private static <T extends Activity> ActivityController<T> screen(int row, Class<T> type) {
        // Each call builds a fresh Home and menu, so one test can open several screens in a row.
        PerformanceActivity menu = menu();
        menu.findViewById(row).performClick();
        return started(menu, type);
    }

    private static void assertRows(Activity menu, int... visible) {
        for (int row : ROWS) {
            boolean shown = Arrays.stream(visible).anyMatch(v -> v == row);
            // The row's resource entry name is the assertion message, telling which row failed.
            assertEquals(menu.getResources().getResourceEntryName(row), shown ? View.VISIBLE : View.GONE, menu.findViewById(row).getVisibility());
        }
    }

    /** The list's rows once laid out: the text of each row (the row itself when it is a TextView). */
    private static List<String> texts(RecyclerView list, int rows, int textId) {
        Host.waitFor(() -> list.getAdapter().getItemCount() == rows);
        // Laying the list out by hand at 1080 by 4000 px gives each row a view holder;
        // findViewHolderForAdapterPosition finds only laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(textId);
            // A row without that text view gives null, as the header row at position 0 of the
            // ranked lists does.
            texts.add(text == null ? null : String.valueOf(text.getText()));
        }
        return texts;
    }

    private static RecyclerView ranked(int row) {
        return open(row, ProductsActivity.class).findViewById(R.id.rv_activity_products);
    }

    /** A data set's points as "x:y". */
    private static List<String> points(ChartData<?> data, int set) {
        List<String> points = new ArrayList<>();
        for (Entry e : data.getDataSetByIndex(set).getYVals()) {
            // The value is cast to int, so a point at index 3 with value 88.4 reads "3:88".
            points.add(e.getXIndex() + ":" + (int) e.getVal());
        }
        return points;
    }

    @Test
    public void menuShowsRowsWithData() throws Exception {
        Host.sync((Integer) null);
        assertRows(menu(), ROWS);
    }

    @Test
    public void rankedListsFollowTheHistory() throws Exception {
        Host.sync((Integer) null);
        RecyclerView top = ranked(R.id.ll_your_top_selling);
        // Position 0 is a header row without tv_name, hence the null, and the four products follow
        // in rank order.
        assertEquals(Arrays.asList(null, "Northway Blue 20s", "Northway Silver 20s", "Harbour Gold 10s", "Harbour Rolling Tobacco 30g"),
                texts(top, 5, R.id.tv_name));
        for (int rank = 1; rank <= 4; rank++) {
            View row = top.findViewHolderForAdapterPosition(rank).itemView;
            // Ranks 1 to 3 show a cup; rank 4 has none and shows "4." in tv_number instead.
            assertEquals(rank <= 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.fl_cup_holder).getVisibility());
        }
        assertEquals("4.", ((TextView) top.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_number)).getText().toString());
        ActivityController<ProductsActivity> share = screen(R.id.ll_market_share, ProductsActivity.class);
        List<String> shares = Arrays.asList(null, "Northway Blue 20s", "Harbour Gold 10s", "Harbour Rolling Tobacco 30g");
        assertEquals(shares, texts(share.get().findViewById(R.id.rv_activity_products), 4, R.id.tv_name));
        // Rotated, the loader hands the walked cursor back: the same rows show.
        share.recreate();
        assertEquals(shares, texts(share.get().findViewById(R.id.rv_activity_products), 4, R.id.tv_name));
        // Ranked by the second period's value minus the first's, largest first; only this one fell.
        assertEquals("Harbour Rolling Tobacco 30g", texts(ranked(R.id.ll_market_share_increase), 4, R.id.tv_name).get(3));
    }

    @Test
    public void availabilityOverTime() throws Exception {
        Host.sync((Integer) null);
        AvailabilityOverTimeActivity screen = open(R.id.ll_availability_over_time, AvailabilityOverTimeActivity.class);
        Spinner spinner = screen.findViewById(R.id.s_availability);
        CustomLineChart chart = screen.findViewById(R.id.lc_chart);
        RecyclerView options = screen.findViewById(R.id.rv_graph_options);
        // "All products" plus the available, audited products among the availability rows.
        Host.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        assertTrue(spinner.isEnabled());
        // Six periods, labelled by month, from January to June.
        assertEquals(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun"), chart.getData().getXVals());
        assertEquals(3, chart.getData().getDataSetCount());
        // The March gap is left out of the lines.
        assertEquals(Arrays.asList("0:92", "1:95", "3:88", "4:90", "5:94"), points(chart.getData(), 0));
        // The three option labels match the three data sets, with "All products" first.
        assertEquals(Arrays.asList("All products", "Cigarettes", "Tobacco"), texts(options, 3, R.id.tv_graph_option_lable));
        for (int i = 0; i < 3; i++) {
            // Each option's circle takes its own colour, as its label does.
            View option = options.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(((TextView) option.findViewById(R.id.tv_graph_option_lable)).getCurrentTextColor(),
                    ((GradientDrawable) option.findViewById(R.id.v_graph_option_button).getBackground()).getColor().getDefaultColor());
        }
        // Tapping the Cigarettes option takes its line out, leaving two of the three sets.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, chart.getData().getDataSetCount());

        spinner.setSelection(1);
        // The spinner's selection callback is posted, so the main looper must run before the chart
        // is rebuilt for the product.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Northway Blue 20s", ((com.ralrito.data.Product) spinner.getSelectedItem()).getName());
        assertEquals(1, chart.getData().getDataSetCount());
        assertTrue(((CustomLineDataSet) chart.getData().getDataSetByIndex(0)).isDrawFilledEnabled());
        // A single product's chart is one filled set with an entry for each of the six periods,
        // unlike the All products line, which leaves March out.
        assertEquals(6, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The graph title is hidden while a single product is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_performance_graph_title).getVisibility());
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the window into a bitmap runs the chart's renderer, which reads the availability
        // colours of the CustomLineDataSet.
        root.draw(new Canvas(bitmap));
        // The symbology list names the four availability states used for the product's line.
        assertEquals(Arrays.asList("Available", "Not available", "Partly available", "No data"),
                texts(screen.findViewById(R.id.rv_graph_symbology), 4, R.id.tv_graph_symbology_lable));

        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, chart.getData().getDataSetCount());
        // Back on All products: the three sets return and the symbology list is hidden again.
        assertEquals(View.GONE, screen.findViewById(R.id.rv_graph_symbology).getVisibility());
    }

    @Test
    public void notAvailableThenDelisted() throws Exception {
        Host.sync((Integer) null);
        ActivityController<ProductsNotAvailableOnLastVisitActivity> screen = screen(R.id.ll_products_not_available, ProductsNotAvailableOnLastVisitActivity.class);
        // The null is the header row; "Delisted products" heads the second section, filled by the
        // second loader.
        List<String> rows = Arrays.asList(null, "Northway Silver 20s", "Delisted products", "Harbour Rolling Tobacco 30g");
        assertEquals(rows, texts(screen.get().findViewById(R.id.rv_products), 4, R.id.tv_product_name));
        // Rotated, both loaders hand their walked cursors back: both sections stay.
        screen.recreate();
        assertEquals(rows, texts(screen.get().findViewById(R.id.rv_products), 4, R.id.tv_product_name));
    }

    /** The profile, theme and products have come, performance has not. */
    private static void syncAllButPerformance() throws Exception {
        // Only the profile and products actions run, so no performance data is ever downloaded
        // here.
        Host.sync(SyncAdapter.SYNC_ACTION_SYNC_USER_PROFILE);
        Host.sync(SyncAdapter.SYNC_ACTION_SYNC_PRODUCTS);
    }

    @Test
    public void noPerformanceData() throws Exception {
        syncAllButPerformance();
        assertRows(menu());
    }

    private static String daysAgo(int days) {
        // Audit times are UTC strings with milliseconds; the L keeps the product in long, since 40
        // days is 3,456,000,000 ms, past the int range.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+0000").format(System.currentTimeMillis() - days * 86400000L);
    }

    /** Stores the performance as a download does and works out the menu again. */
    private static void store(Performance performance) {
        new PerformancePreferences(ITGApplication.getApp()).putPerformance(performance);
        // recalculateAvailability runs after putPerformance so the menu works from the data just
        // stored.
        new PerformanceAvailabilityState(ITGApplication.getApp()).recalculateAvailability();
    }

    @Test
    public void rowsFollowTheirDataAndTheAuditTolerance() throws Exception {
        syncAllButPerformance();
        // An audit only (no insight): Northway Silver not available 20 days ago, beyond the 19 days' tolerance.
        PerformanceProduct old = new PerformanceProduct("A", false, 0, false, daysAgo(20), false, "", "a01000000000002AAA", false);
        store(new Performance(null, null, null, Collections.singletonList(old)));
        // The 20-day-old audit shows no row; the 18-day-old audit below shows the not-available
        // row.
        assertRows(menu());
        PerformanceProduct recent = new PerformanceProduct("A", false, 0, false, daysAgo(18), false, "", "a01000000000002AAA", false);
        store(new Performance(null, null, null, Collections.singletonList(recent)));
        assertRows(menu(), R.id.ll_products_not_available);
        // A delisted product counts whenever it was audited; an ordered one does not.
        PerformanceProduct ordered = new PerformanceProduct("A", false, 0, false, daysAgo(1), true, "", "a01000000000002AAA", false);
        store(new Performance(null, null, null, Collections.singletonList(ordered)));
        assertRows(menu());
        PerformanceProduct delisted = new PerformanceProduct("A", false, 0, true, daysAgo(40), false, "", "a01000000000004AAA", false);
        store(new Performance(null, null, null, Collections.singletonList(delisted)));
        assertRows(menu(), R.id.ll_products_not_available);
        // Sales only count above zero in the first period, and only for products in the catalogue.
        String[] labels = {"Code", "Name", "Category", "Unit", "Source", "Type", "P1", "P2"};
        // Here NW-B20 sells 0 in P1 and XX-1 is outside the catalogue, so the top-selling row
        // stays hidden.
        PerformanceHistory sales = new PerformanceHistory(labels, Arrays.asList(new String[]{"NW-B20", "", "", "", "", "", "0", "5"},
                new String[]{"XX-1", "", "", "", "", "", "5", "5"}), null);
        // NW-B20's share rises from 1 to 2 across the two periods, which shows both market share
        // rows.
        PerformanceHistory share = new PerformanceHistory(labels, Collections.singletonList(new String[]{"NW-B20", "", "", "", "", "", "1", "2"}), null);
        PerformanceHistory availability = new PerformanceHistory(labels, Collections.singletonList(new String[]{"TOTAL", "", "", "", "", "", "0.1", ""}), null);
        store(new Performance(availability, share, sales, Collections.<PerformanceProduct>emptyList()));
        assertRows(menu(), R.id.ll_market_share, R.id.ll_market_share_increase);
    }

    /** The chart header over the given availability rows, with the synced theme (filters TOTAL, CIG, TOB; at most 6 periods). */
    private static ChartData<?> chart(int periods, String[]... rows) {
        // The six fixed columns come first, then P1 to Pn, matching the six leading cells of each
        // row.
        List<String> labels = new ArrayList<>(Arrays.asList("Code", "Name", "Category", "Unit", "Source", "Type"));
        for (int i = 1; i <= periods; i++) {
            labels.add("P" + i);
        }
        store(new Performance(new PerformanceHistory(labels.toArray(new String[0]), Arrays.asList(rows), null), null, null,
                Collections.<PerformanceProduct>emptyList()));
        // A new header view builds its chart from the stored performance, so no screen needs to be
        // opened.
        return ((CustomLineChart) new PerformanceAvailabilityHeaderView(ITGApplication.getApp()).findViewById(R.id.lc_chart)).getData();
    }

    @Test
    public void availabilityWindowAndGaps() throws Exception {
        // The profile sync alone brings the theme, with its filter rows and period limit.
        Host.sync(SyncAdapter.SYNC_ACTION_SYNC_USER_PROFILE);
        // The window runs from the first to the last period any filter row has a value for; empty cells are gaps.
        ChartData<?> data = chart(8, new String[]{"TOTAL", "", "", "", "", "", "", "", "10", "", "30", "", "", ""},
                new String[]{"NW-B20", "", "", "", "", "", "1", "1", "1", "1", "1", "1", "1", "1"});
        // TOTAL has values only in P3 (10) and P5 (30), so the window is P3 to P5; NW-B20 is not a
        // filter row, so its values in every period do not widen it.
        assertEquals(Arrays.asList("P3", "P4", "P5"), data.getXVals());
        // Inside the window P3 is x 0 and P5 is x 2, and the empty P4 is a gap, not a point.
        assertEquals(Arrays.asList("0:10", "2:30"), points(data, 0));
        // At most the theme's number of periods, from the window's start.
        data = chart(8, new String[]{"CIG", "", "", "", "", "", "1", "2", "3", "4", "5", "6", "7", "8"});
        // CIG has values in all eight periods; the window starts at P1 and stops after six.
        assertEquals(Arrays.asList("P1", "P2", "P3", "P4", "P5", "P6"), data.getXVals());
        // Without filter rows all periods show; with no value at all the window is empty.
        assertEquals(Arrays.asList("P1", "P2", "P3", "P4"), chart(4, new String[]{"NW-B20", "", "", "", "", "", "1", "1", "1", "1"}).getXVals());
        // TOB is a filter row with no value in any period, so the chart gets no x values.
        assertEquals(0, chart(4, new String[]{"TOB", "", "", "", "", "", "", "", "", ""}).getXValCount());
    }
}

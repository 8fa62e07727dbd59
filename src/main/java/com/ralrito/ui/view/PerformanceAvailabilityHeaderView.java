/*
 * Builds the header of an availability-over-time screen: a line chart of per-period availability,
 * a spinner for picking a product, a grid of toggleable series options and a colour legend. At
 * construction it loads series from PerformancePreferences, computes one period window [minPeriod,
 * maxPeriod) and draws each series cropped to it. After that, onItemSelected and
 * onCheckedOptionsSetChanged both clear the chart and call setUpGraph again, sharing
 * currentHistories and currentValues between them. The spinner stays disabled until
 * setAvailabilityProducts fills it.
 */
package com.ralrito.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.ralrito.R;
import com.ralrito.data.AvailabilityColors;
import com.ralrito.data.GraphOption;
import com.ralrito.data.GraphSymbologyItem;
import com.ralrito.data.PerformanceHistory;
import com.ralrito.data.Product;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.ui.adapter.GraphOptionAdapter;
import com.ralrito.ui.adapter.GraphSymbologyAdapter;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.ui.view.chart.CustomLineChart;
import com.ralrito.ui.view.chart.CustomLineData;
import com.ralrito.ui.view.chart.CustomLineDataSet;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PerformanceAvailabilityHeaderView extends FrameLayout implements GraphOptionAdapter.GraphOptionClickListener,
				AdapterView.OnItemSelectedListener {

	private ImageView mBrandingBackgroundImageView;
	private TextView mHeaderTextView;
	private AppCompatSpinner mAvailabilitySpinner;
	private CustomLineChart mLineChart;
	private TextView mGraphInfoTextView;
	private GraphOptionAdapter mGraphOptionAdapter;
	private GraphSymbologyAdapter mGraphSymbologyAdapter;
	private ThemeManager themeManager;
	private RecyclerView mGraphOptionsRecyclerView;
	private RecyclerView mGraphSymbologyRecyclerView;
	private TextView mPerformanceGraphTitle;
	/**
	 * Every series returned for the theme's filter keys, read once in init; it feeds the option
	 * grid and is restored whenever the all-products entry is picked.
	 */
	private List<PerformanceHistory.PerformanceData> histories;
	/**
	 * Series drawn as lines right now; replaced by option changes and by spinner selections.
	 */
	private List<PerformanceHistory.PerformanceData> currentHistories;
	private PerformancePreferences performancePreferences;
	/**
	 * Position of the all-products entry that setAvailabilityProducts inserts; onItemSelected
	 * compares the selected position against it.
	 */
	public static final int ALL_PRODUCT_INDEX = 0;//$CP_App_Availability_All_Products
	/**
	 * Availability values of the product picked in the spinner, indexed by absolute period like
	 * the histories, or null when no product series is shown.
	 */
	private List<Float> currentValues;
	/**
	 * Whether the previous spinner selection was a specific product, so onItemSelected can tell a
	 * switch away from all-products from a switch between two products.
	 */
	private boolean isProductSelected;
	/**
	 * Inclusive first and exclusive last period index shown in the chart, fixed once in init.
	 */
	private int minPeriod;
	private int maxPeriod;

	public PerformanceAvailabilityHeaderView(Context context) {
		super(context);
		init();
	}

	public PerformanceAvailabilityHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PerformanceAvailabilityHeaderView(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {

		themeManager = ThemeManager.getInstance();
		// Inflated without a parent and attached by addView only after the chart and graph are set
		// up.
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.i_performance_availability_header, null);
		mBrandingBackgroundImageView = (ImageView) rootView.findViewById(R.id.iv_availability_over_time_header_background);
		mHeaderTextView = (TextView) rootView.findViewById(R.id.tv_availability_over_time_header);
		mAvailabilitySpinner = (AppCompatSpinner) rootView.findViewById(R.id.s_availability);
		mPerformanceGraphTitle = (TextView) rootView.findViewById(R.id.tv_performance_graph_title);
		mLineChart = (CustomLineChart) rootView.findViewById(R.id.lc_chart);
		mGraphInfoTextView = (TextView) rootView.findViewById(R.id.tv_graph_info);
		mGraphOptionAdapter = new GraphOptionAdapter(this);
		mGraphOptionsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_graph_options);
		mGraphOptionsRecyclerView.setAdapter(mGraphOptionAdapter);
		// Four columns; getOptionsRowCount divides by the same four to size the grid.
		mGraphOptionsRecyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 4));
		mGraphSymbologyAdapter = new GraphSymbologyAdapter();
		mGraphSymbologyRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_graph_symbology);
		mGraphSymbologyRecyclerView.setAdapter(mGraphSymbologyAdapter);
		mGraphSymbologyRecyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 2));
		// Disabled until setAvailabilityProducts receives a non-empty product list.
		mAvailabilitySpinner.setEnabled(false);
		mAvailabilitySpinner.setOnItemSelectedListener(this);
					performancePreferences = new PerformancePreferences(getContext());
		histories = performancePreferences.getPerformance().getAvailability().getPeriodValues(ThemeManager.getInstance().getFilterKeysList());

					currentHistories = histories;
		String[] historyLabels = performancePreferences.getPerformance().getAvailability().getPeriodLabels();
		// Find the lowest and highest period index that holds a non-negative value in any series;
		// starting min at the label count and max at 0 lets any real index replace them.
		int minPriod = historyLabels.length;
		int maxPeriod = 0;
		if (histories != null && !histories.isEmpty()) {
			for (PerformanceHistory.PerformanceData history : histories) {
				for (int i = 0; i < history.getValues().size(); i++) {
					if (history.getValues().get(i) >= 0) {
						if (i > maxPeriod) {
							maxPeriod = i;
						}
						if (i < minPriod) {
							minPriod = i;
						}
					}
				}
			}
		} else {
			// With no series at all, the window spans every label.
			minPriod = 0;
			maxPeriod = historyLabels.length - 1;
		}
					// Turns the highest index into an exclusive end, so the window size is
					// maxPeriod - minPeriod.
					maxPeriod += 1;
		this.minPeriod = minPriod;
		this.maxPeriod = maxPeriod;
					int count = themeManager.getAvailabilityMaxPeriods();
					// A non-zero count caps the window at count periods from minPeriod. Example:
					// 12 labels with data at indexes 3 through 8 gives 3 and 9; with count 4 the
					// span of 6 exceeds it, so maxPeriod becomes 7 and periods 3 to 6 are shown.
					this.maxPeriod = count == 0 ? this.maxPeriod : this.minPeriod + (count > maxPeriod - minPriod ? maxPeriod - minPriod : count);
					// If series exist but every value is negative, min stays at the label count
					// and max at 1; this clamp turns that into an empty window instead of a
					// negative array size in setUpGraph.
					this.maxPeriod = this.maxPeriod < this.minPeriod ? this.minPeriod : this.maxPeriod;
		// Chart options must be applied before the first setUpGraph call, which needs minPeriod
		// and maxPeriod already set.
		mLineChart = setupChart(rootView);
					setUpGraph(histories, null);
		addView(rootView);

		// The option grid and legend are built from histories, then the view starts in the
		// all-products state.
		setGraphOptions();
					setGraphSymbology();
		onAllProductsSelected();
	}

	/**
	 * Crops the labels and each list to [minPeriod, maxPeriod) and replaces the chart data. Lists
	 * are read by absolute period index, so each must hold at least maxPeriod values. The product
	 * series, when given, is added first with colour 0 and fill; every history follows as an
	 * unfilled line in its own colour.
	 */
	private void setUpGraph(final List<PerformanceHistory.PerformanceData> histories, final List<Float> historyValues) {
		List<Float> croppedAvailabilityHistory;
		int j;
		int i;
		String[] historyLabels = performancePreferences.getPerformance().getAvailability().getPeriodLabels();
		croppedAvailabilityHistory = new ArrayList<Float>();
		// Zero-length when the window is empty, giving a chart with no labels.
		String[] croppedLabels = new String[maxPeriod - minPeriod];
		for (i = minPeriod, j = 0; i < maxPeriod; i++, j++) {
			croppedLabels[j] = historyLabels[i];
			if (historyValues != null) {
				croppedAvailabilityHistory.add(j, historyValues.get(i));
			}
		}

		ArrayList<CustomLineDataSet> dataSets = new ArrayList<>();
		if (historyValues != null) {
			dataSets.add(buildLineChart(croppedAvailabilityHistory, 0, true));
		}
		for (PerformanceHistory.PerformanceData history : histories) {
			List<Float> croppedHistory = new ArrayList<>();
			for (i = minPeriod, j = 0; i < maxPeriod; i++, j++) {
				croppedHistory.add(j, history.getValues().get(i));
			}
			dataSets.add(buildLineChart(croppedHistory, history.getColor(), false));
		}
		CustomLineData data = new CustomLineData(croppedLabels, dataSets);

		mLineChart.setData(data);
	}

	/**
	 * Configures the chart as a static, non-interactive display with hidden legend and right axis.
	 */
	private CustomLineChart setupChart(View rootView) {

		CustomLineChart chart = (CustomLineChart) rootView.findViewById(R.id.lc_chart);
		chart.setHighlightEnabled(false);
		chart.setDragEnabled(false);
		chart.setTouchEnabled(false);
		chart.setScaleEnabled(false);
		chart.setDrawGridBackground(false);
		chart.setDescription("");
		chart.setViewPortOffsets(
			Util.convertDpToPixels(22f, getContext().getResources()),
			Util.convertDpToPixels(12f, getContext().getResources()),
			Util.convertDpToPixels(12f, getContext().getResources()),
			Util.convertDpToPixels(28f, getContext().getResources()));
		// hiding legend
		Legend legend = chart.getLegend();
		legend.setEnabled(false);
		// hiding right y axis
		YAxis axisRight = chart.getAxisRight();
		axisRight.setDrawGridLines(false);
		axisRight.setDrawAxisLine(false);
		axisRight.setDrawLabels(false);
		YAxis axisLeft = chart.getAxisLeft();
		axisLeft.setDrawGridLines(true);
		axisLeft.setDrawAxisLine(true);
		axisLeft.setDrawLabels(true);
					axisLeft.setLabelCount(5);
		// Fixed 0 to 110 range, so the scale does not follow the data.
		axisLeft.setAxisMinValue(0);
		axisLeft.setAxisMaxValue(110);
		axisLeft.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				// Axis labels show whole numbers only.
				return String.valueOf((int) value);
			}
		});
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);

		xAxis.setAvoidFirstLastClipping(true);
		return chart;
	}

	/**
	 * Turns values into entries whose x index is their position in the cropped list. Unfilled
	 * series drop negative values, leaving gaps: [80, -1, 90] plots x 0 and 2. A filled series
	 * keeps every value, negatives included.
	 */
	private CustomLineDataSet buildLineChart(final List<Float> historyValues, @ColorInt int color, boolean fill) {
		ArrayList<Entry> valsComp = new ArrayList<>();
		for (int i = 0; i < historyValues.size(); i++) {
			if (historyValues.get(i) >= 0 || fill) {
				valsComp.add(new Entry(historyValues.get(i), i));
			}
		}
		CustomLineDataSet setComp = new CustomLineDataSet(valsComp, "");
		setComp.setAxisDependency(YAxis.AxisDependency.LEFT);
		setComp.setColor(color);
		setComp.setCircleColor(color);
		setComp.setDrawValues(false);
		setComp.setDrawFilled(fill);
		setComp.setAvailabilityColors(themeManager.getAvailabilityColors());
		return setComp;
	}

	@Override
	public void onCheckedOptionsSetChanged(List<GraphOption> graphOptions) {
		List<String> checked = new ArrayList<>();
		for(GraphOption item : graphOptions) {
			checked.add(item.getId());
		}
		List<PerformanceHistory.PerformanceData> filteredHistories = performancePreferences.getPerformance().getAvailability().getPeriodValues(checked);
					currentHistories = filteredHistories;
		// Clearing first removes the previous data before setUpGraph sets the new set.
		mLineChart.clear();
		setUpGraph(filteredHistories, currentValues);
	}

	/**
	 * All-products state shows the graph title; a specific product swaps it for the colour legend.
	 */
	private void onAllProductsSelected() {
		mPerformanceGraphTitle.setVisibility(VISIBLE);
		mGraphSymbologyRecyclerView.setVisibility(GONE);
	}

	private void onExactProductSelected() {
		mPerformanceGraphTitle.setVisibility(GONE);
		mGraphSymbologyRecyclerView.setVisibility(VISIBLE);
	}

	private void setGraphOptions() {
		ArrayList<GraphOption> option = new ArrayList<>();
		// One option per series, carrying its id, label and colour; the ids return in
		// onCheckedOptionsSetChanged.
		for(PerformanceHistory.PerformanceData item : histories) {
			option.add(new GraphOption(item.getId(), item.getLabel(), item.getColor()));
		}
		setGraphOptions(option);
	}

	private void setGraphSymbology() {
		// Legend entries in a fixed order: available, not available, partially available, no data,
		// each coloured from the theme.
		AvailabilityColors colors = ThemeManager.getInstance().getAvailabilityColors();
		ArrayList<GraphSymbologyItem> items = new ArrayList<>();
		GraphSymbologyItem item1 = new GraphSymbologyItem();
		item1.setLable(CustomLabelsManager.getLabel("$CP_App_Availability_Available"));
		item1.setColor(colors.getAvailable());
		GraphSymbologyItem item2 = new GraphSymbologyItem();
		item2.setLable(CustomLabelsManager.getLabel("$CP_App_Availability_Not_Available"));
		item2.setColor(colors.getNotAvailable());
		GraphSymbologyItem item3 = new GraphSymbologyItem();
		item3.setLable(CustomLabelsManager.getLabel("$CP_App_Availability_Partially_Available"));
		item3.setColor(colors.getPartiallyAvailable());
		GraphSymbologyItem item4 = new GraphSymbologyItem();
		item4.setLable(CustomLabelsManager.getLabel("$CP_App_Availability_Data_Not_Available"));
		item4.setColor(colors.getNoData());
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		setGraphSymbology(items);
	}

	public void setPrimaryColor(int color) {
		// Tints the branding background by multiplying its drawable with the given colour.
		mBrandingBackgroundImageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Fills the spinner with an all-products entry at index 0 followed by the given products. The
	 * entry is inserted into the passed list itself; with null or empty input a new list holds
	 * only that entry and the spinner stays disabled.
	 */
	public void setAvailabilityProducts(List<Product> products) {
		if (products != null && products.size() > 0) {
			mAvailabilitySpinner.setEnabled(true);
		} else {
			products = new ArrayList<>();
			mAvailabilitySpinner.setEnabled(false);
		}
		Product p = new Product(CustomLabelsManager.getLabel("$CP_App_Availability_All_Products"));
		products.add(ALL_PRODUCT_INDEX, p); //$CP_App_Availability_All_Products
		ArrayAdapter<Product> adapter = new ArrayAdapter<Product>(getContext(),
			android.R.layout.simple_spinner_item, products) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView view = (TextView) super.getView(position, convertView, parent);
						view.setTextColor(Color.BLACK);
						// The collapsed spinner shows a default prompt for index 0 instead of that
						// entry's name; the drop-down list below shows every name.
						view.setText(position == ALL_PRODUCT_INDEX ? CustomLabelsManager.getLabel("$CP_App_Availability_Drop_Down_Default") : getItem(position).getName());
						return view;
					}

					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						TextView view = (TextView) super.getDropDownView(position, convertView, parent);
						view.setTextColor(Color.BLACK);
						view.setText(getItem(position).getName());
						return view;
					}
				};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAvailabilitySpinner.setAdapter(adapter);
	}

	public void setGraphOptions(ArrayList<GraphOption> graphOptions) {
		mGraphOptionAdapter.setGraphOptions(graphOptions);
		mGraphOptionAdapter.notifyDataSetChanged();
		// Reserves 72 dp per complete row of four options; integer division means 6 options give
		// one row (72 dp) and 3 give none.
		mGraphOptionsRecyclerView.setMinimumHeight((int) (Util.convertDpToPixels(72f, getResources()) * getOptionsRowCount(graphOptions)));
	}

	private int getOptionsRowCount(ArrayList<GraphOption> options) {
		return options.size() / 4;
	}

	public void setGraphSymbology(ArrayList<GraphSymbologyItem> graphSymbologyItems) {
		mGraphSymbologyAdapter.setData(graphSymbologyItems);
		mGraphSymbologyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		Product product = (Product)adapterView.getItemAtPosition(position);
		mLineChart.clear();
		// A product with no code leaves currentValues null, so no product series is drawn.
		currentValues = product.getCode() != null ? performancePreferences.getPerformance().getAvailability().getAvailabilityValuesById(product.getCode()) : null;
		// Coming from all-products the product starts with no history lines; moving between
		// products keeps the current lines; index 0 then restores every series.
		currentHistories = !isProductSelected ? new ArrayList<>() : currentHistories;
		boolean isAllSelected = position == ALL_PRODUCT_INDEX;
		currentHistories = isAllSelected ? histories : currentHistories;
		setUpGraph(currentHistories, currentValues);
		if(isAllSelected) {
			// Keeps the option grid's checks in step with the lines just drawn.
			mGraphOptionAdapter.checkAll();
			onAllProductsSelected();
		} else {
			// Unchecks only on the first move away from all-products, so options picked later
			// survive switching between products.
			if (!isProductSelected) {
				mGraphOptionAdapter.uncheckAll();
			}
			onExactProductSelected();
		}
		// Recorded last so the next selection sees the previous state.
		isProductSelected = product != null && !isAllSelected;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}
}

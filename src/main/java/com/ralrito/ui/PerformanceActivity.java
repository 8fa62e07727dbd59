/*
 * Shows a performance menu tinted with the theme's primary colour, whose rows open product lists
 * or availability screens. For each row, onCreate checks two things: the feature flag from
 * ThemeManager and data availability from PerformanceAvailabilityState. A row that passes both
 * gets this activity as its click listener; otherwise the row and its divider are hidden. onClick
 * then maps the tapped row's id to the screen to open.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.ui.util.PerformanceAvailabilityState;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;

public class PerformanceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_performance, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(CustomLabelsManager.getLabel("$CP_Menu_Performance"));

        // MULTIPLY tints the five arrow drawables and the header image toward the primary colour,
        // while the header text takes the colour directly.
        int primaryColor = getThemeManager().getPrimaryColor();
        ((ImageView) findViewById(R.id.iv_arrow_1)).getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.iv_arrow_2)).getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.iv_arrow_3)).getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.iv_arrow_4)).getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.iv_arrow_5)).getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.iv_performance_header)).getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ((TextView) findViewById(R.id.tv_header)).setTextColor(primaryColor);

        View topSellingButton = findViewById(R.id.ll_your_top_selling);
        View marketShareButton = findViewById(R.id.ll_market_share);
        View marketShareIncreaseButton = findViewById(R.id.ll_market_share_increase);
        View availabilityButton = findViewById(R.id.ll_availability_over_time);
        View notAvailableProductsButton = findViewById(R.id.ll_products_not_available);

        ThemeManager themeManager = ThemeManager.getInstance();
        PerformanceAvailabilityState performanceAvailability = new PerformanceAvailabilityState(this);

        // A hidden row never gets a listener, so onClick only receives the ids of rows that passed
        // both checks.
        if (themeManager.isTopSellingEnabled() && performanceAvailability.isTopSellingAvailable()) {
            topSellingButton.setOnClickListener(this);
        } else {
            topSellingButton.setVisibility(View.GONE);
            findViewById(R.id.v_performance_divider_1).setVisibility(View.GONE);
        }

        if (themeManager.isMarketShareEnabled() && performanceAvailability.isMarketShareAvailable()) {
            marketShareButton.setOnClickListener(this);
        } else {
            marketShareButton.setVisibility(View.GONE);
            findViewById(R.id.v_performance_divider_2).setVisibility(View.GONE);
        }

        // The market share increase row depends on the same market share availability as the row
        // above, combined with its own theme flag.
        if (themeManager.isMarketShareIncreaseEnabled() && performanceAvailability.isMarketShareAvailable()) {
            marketShareIncreaseButton.setOnClickListener(this);
        } else {
            marketShareIncreaseButton.setVisibility(View.GONE);
            findViewById(R.id.v_performance_divider_3).setVisibility(View.GONE);
        }

        if (themeManager.isAvailabilityEnabled() && performanceAvailability.isAvailabilityAvailable()) {
            availabilityButton.setOnClickListener(this);
        } else {
            availabilityButton.setVisibility(View.GONE);
            findViewById(R.id.v_performance_divider_4).setVisibility(View.GONE);
        }

        // This row checks availability at the last audit rather than availability over time. When
        // hidden, it hides v_performance_divider_4, the same divider the availability row hides.
        if (themeManager.isNotAvailableProductsEnabled() && performanceAvailability.isAvailabilityAtLastAuditAvailable()) {
            notAvailableProductsButton.setOnClickListener(this);
        } else {
            notAvailableProductsButton.setVisibility(View.GONE);
            findViewById(R.id.v_performance_divider_4).setVisibility(View.GONE);
        }
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PerformanceActivity.class));
    }

    @Override
    public void onClick(View view) {
        // The first three rows open ProductsActivity with a different ProductsType each, and the
        // last two open their own activities. Ids not listed fall through and do nothing.
        switch (view.getId()) {
            case R.id.ll_your_top_selling:
                ProductsActivity.startActivity(this, ProductsActivity.ProductsType.TOP_SELLING);
                break;
            case R.id.ll_market_share:
                ProductsActivity.startActivity(this, ProductsActivity.ProductsType.MARKET_SHARE);
                break;
            case R.id.ll_market_share_increase:
                ProductsActivity.startActivity(this, ProductsActivity.ProductsType.MARKET_SHARE_INCREASE);
                break;
            case R.id.ll_availability_over_time:
                AvailabilityOverTimeActivity.startActivity(this);
                break;
            case R.id.ll_products_not_available:
                ProductsNotAvailableOnLastVisitActivity.startActivity(this);
                break;
        }
    }
}

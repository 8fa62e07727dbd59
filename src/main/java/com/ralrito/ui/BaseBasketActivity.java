/*
 * Adds a cart action to the toolbar that shows the BasketManager product count as a badge,
 * colouring the icon grey when the basket is empty and in the theme colour otherwise.
 * onCreateOptionsMenu builds the cart views, and onStart refreshes them once they exist, for
 * example when returning to the screen. Tapping the cart opens CartActivity with the subclass's
 * back-button text, but only if the basket holds products.
 */
package com.ralrito.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.Util;

/**
 * This is a helper class for displaying Cart icon with appropriate number.
 */

public abstract class BaseBasketActivity extends BaseActivity {

    /**
     * Both views stay null until onCreateOptionsMenu has run.
     */
    private ImageView cartIcon;
    private TextView cartNumberView;

    @Override
    protected void onStart() {
        super.onStart();
        // Guard needed because onStart runs before the first onCreateOptionsMenu, when the views
        // are not yet looked up.
        if (cartNumberView != null) {
            setupCartNumber();
        }
    }

    protected abstract String getBackButtonText();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m_order_details, menu);
        MenuItem cartItem = menu.findItem(R.id.mi_cart);
        // Shown only when ordering is enabled and the user has full access; the views are still
        // wired up when the item is hidden.
        cartItem.setVisible(getThemeManager().isOrderEnabled() && Util.hasUserFullAccess(this));

        int itemQuantity = BasketManager.getInstance().getProductsQuantity();

        View menuView = cartItem.getActionView();
        cartIcon = menuView.findViewById(R.id.iv_cart);
        cartIcon.setColorFilter(itemQuantity == 0 ? Color.parseColor("#AAAAAA") :
                ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        cartNumberView = menuView.findViewById(R.id.tv_cart_number);
        cartNumberView.getBackground().setColorFilter(ThemeManager.getInstance().getPrimaryColor(),
                PorterDuff.Mode.MULTIPLY);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is read again at tap time because the basket can change after the
                // menu was built.
                int orderQuantity = BasketManager.getInstance().getProductsQuantity();
                if(orderQuantity > 0) {
                    CartActivity.startActivity(BaseBasketActivity.this, getBackButtonText());
                }
            }
        });
        setupCartNumber();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Requires the menu views; e.g. quantity 3 shows badge "3" with a theme-coloured icon, and 0
     * hides the badge and greys the icon.
     */
    protected void setupCartNumber() {
        int orderQuantity = BasketManager.getInstance().getProductsQuantity();
        if (orderQuantity > 0) {
            cartNumberView.setVisibility(View.VISIBLE);
            cartNumberView.setText(String.valueOf(orderQuantity));
            cartIcon.setColorFilter(ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            cartNumberView.setVisibility(View.GONE);
            cartIcon.setColorFilter(Color.parseColor("#AAAAAA"), PorterDuff.Mode.MULTIPLY);
        }
    }

}

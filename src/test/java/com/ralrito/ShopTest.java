/*
 * Drives the shop screens under Robolectric against the local server that Host signs into and
 * syncs before each test, checking on-screen texts, the BasketManager singleton and the content
 * provider's rows. Each step follows one pattern: click a view, popup entry or menu item, idle the
 * main looper, then Host.waitFor a condition, because loaders and network calls finish off the
 * test thread. setUp reloads the basket singleton from what is stored, so one test's basket does
 * not leak into the next. tearDown stops whichever server the field holds.
 */
package com.ralrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.BaseActivity;
import com.ralrito.ui.CartActivity;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.OrderDetailsActivity;
import com.ralrito.ui.OrderHistoryActivity;
import com.ralrito.ui.SubmittedOrderActivity;
import com.ralrito.ui.adapter.CartItemAdapter;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import standin.server.StandInServer;

/** Catalogue, basket, cart, order submission and order history on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * BLUE is the product on the first catalogue row, which add(home, 0, ...) puts into orders, as
     * the order-line queries show; GOLD is checked after reordering from history.
     */
    private static final String BLUE = "a01000000000001AAA", GOLD = "a01000000000003AAA";
    /**
     * Reassigned in failedSubmissionKeepsBasket after the server is restarted, so tearDown always
     * stops the instance that is running.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Returns the already running server once sign-in and the first sync have finished.
        server = Host.signInAndSync(Host.USER, Host.PASSWORD);
        restartBasket();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What a new process does: the basket singleton starts again from what is stored. */
    private static void restartBasket() throws Exception {
        // The private constructor is reached by reflection because only getInstance is public.
        Constructor<BasketManager> c = BasketManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        BasketManager fresh = c.newInstance();
        // The two fields are copied into the existing singleton rather than replacing it, so any
        // object already holding getInstance() sees the reloaded contents.
        for (String name : new String[]{"basket", "storage"}) {
            Field f = BasketManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(BasketManager.getInstance(), f.get(fresh));
        }
    }

    private static BasketManager basket() {
        return BasketManager.getInstance();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as posted clicks and loader deliveries;
        // without it their effects would not yet be visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T layout(T v) {
        // Rows are only attached after a measure and layout pass, so getChildAt would return null
        // without it; the 8000px height lets every row the tests index, up to index 5, be laid out
        // at once.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 8000);
        return v;
    }

    private static String t(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static String t(Activity a, int id) {
        return t(a.getWindow().getDecorView(), id);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes intents in the order they were started, so skipped
        // intents are gone for later calls; if none matches, intent becomes null and the loop
        // throws rather than spinning.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Home may first have opened the onboarding article.
        while (!type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // setup takes the activity through create, start and resume with the matched intent, as
        // the system would on that start.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the drawer settle open, then closes it as a swipe would. */
    private static void closeDrawer(BaseActivity a, int gravity) {
        DrawerLayout drawer = a.findViewById(R.id.dl_layout);
        // Opening without animation and then closing produces the same close event as a swipe; the
        // My Orders and filter actions only take effect on that close.
        drawer.openDrawer(gravity, false);
        drawer.closeDrawer(gravity, false);
        idle();
    }

    private static void confirm() {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static HomeActivity products() {
        return products(Robolectric.buildActivity(HomeActivity.class).setup());
    }

    private static HomeActivity products(ActivityController<HomeActivity> controller) {
        HomeActivity home = controller.get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.bn_navigation)).getChildAt(0)).getChildAt(2).performClick();
        idle();
        RecyclerView rv = home.findViewById(R.id.rv_products);
        // The list fills asynchronously from a loader, so its count is polled rather than read
        // once.
        Host.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // Drains every started intent so later next and peek calls only see activities the test
        // itself started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the onboarding article
        }
        return home;
    }

    private static RecyclerView list(HomeActivity home) {
        return layout((RecyclerView) home.findViewById(R.id.rv_products));
    }

    /** Picks the entry-th quantity of the row's popup, returns its text, and taps "Add to basket". */
    private static String add(HomeActivity home, int row, int entry) {
        // The list is laid out anew on each call, so row indexes refer to what is currently shown.
        View item = list(home).getChildAt(row);
        item.findViewById(R.id.ll_quantity_button).performClick();
        // The quantity button opens a popup window whose holder lists the quantity choices; entry
        // indexes that list.
        TextView choice = (TextView) ((ViewGroup) shadowOf(ITGApplication.getApp()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_list_popup_holder)).getChildAt(entry);
        choice.performClick();
        item.findViewById(R.id.tv_add_to_basket).performClick();
        // The text is read after the clicks, so it is the label of the choice actually applied,
        // e.g. "20 Packs" for entry 1 on the first row.
        return choice.getText().toString();
    }

    private static View cartIcon(BaseActivity a) {
        // The cart menu item's action view carries the badge read as tv_cart_number.
        return a.getToolbar().getMenu().findItem(R.id.mi_cart).getActionView();
    }

    private static CartActivity openCart(HomeActivity home) {
        cartIcon(home).performClick();
        CartActivity cart = next(home, CartActivity.class);
        // An empty total means the cart's data has not loaded yet.
        Host.waitFor(() -> t(cart, R.id.tv_total_price).length() > 0);
        return cart;
    }

    private static Cursor query(android.net.Uri uri, String where, String... args) {
        return ITGApplication.getApp().getContentResolver().query(uri, null, where, args, null);
    }

    /** Types the search and toggles the drawer's boxes (0-2 categories, 3-5 brands, in their sorted order). */
    private static void filtered(HomeActivity home, int expected, String search, int... boxes) {
        EditText field = home.findViewById(R.id.et_filter);
        // Clicking search toggles the field, so it is only clicked when hidden; clicking while
        // shown closes the search and clears it, as the catalogue test does to get all six rows
        // back.
        if (field.getVisibility() == View.GONE) shadowOf(home).clickMenuItem(R.id.mi_search);
        field.setText(search);
        shadowOf(home).clickMenuItem(R.id.mi_filter);
        for (int box : boxes) {
            // Boxes 0 to 2 index the category checkboxes and 3 to 5 the brand ones: box 4 gives
            // brands child 4 % 3 = 1. Checkboxes are toggled, so a box stays checked until a later
            // call toggles it again.
            CheckBox check = (CheckBox) ((ViewGroup) home.findViewById(box < 3 ? R.id.ll_categories : R.id.ll_brands)).getChildAt(box % 3);
            check.setChecked(!check.isChecked());
        }
        closeDrawer(home, Gravity.START);
        Host.waitFor(() -> list(home).getAdapter().getItemCount() == expected);
    }

    @Test
    public void catalogueListsOrderableProductsAndNarrowsThem() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = products(controller);
        RecyclerView rv = list(home);
        assertEquals(6, rv.getAdapter().getItemCount());
        View first = rv.getChildAt(0);
        assertEquals("Northway Blue 20s", t(first, R.id.tv_name));
        assertTrue(t(first, R.id.tv_outer_custom), t(first, R.id.tv_outer_custom).contains("RRP: 11.20"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_image).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_ordering_container).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(5).findViewById(R.id.ll_ordering_container).getVisibility());
        ViewGroup categories = home.findViewById(R.id.ll_categories);
        assertEquals("Tobacco", ((TextView) categories.getChildAt(2)).getText().toString());
        // A quantity picked on a row but not added is not added for the product the row shows next.
        rv.getChildAt(1).findViewById(R.id.ll_quantity_button).performClick();
        ((ViewGroup) shadowOf(ITGApplication.getApp()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_list_popup_holder)).getChildAt(0).performClick();
        // After searching "harbour" two rows remain and the product that was on row 1 is no longer
        // at that position.
        filtered(home, 2, "harbour");
        list(home).getChildAt(0).findViewById(R.id.tv_add_to_basket).performClick();
        assertEquals(0, basket().getProductsQuantity());
        // Clicking search again hides and clears the search field, restoring all six rows.
        shadowOf(home).clickMenuItem(R.id.mi_search);
        Host.waitFor(() -> list(home).getAdapter().getItemCount() == 6);
        // Checking box 2 (Tobacco) leaves one product; unchecking it on the next call brings back
        // six.
        filtered(home, 1, "", 2);
        filtered(home, 6, "", 2);
        // Rebuilt as on rotation, the screen lists the products from the loader's cursor again.
        RecyclerView again = controller.recreate().get().findViewById(R.id.rv_products);
        idle();
        assertEquals(6, again.getAdapter().getItemCount());
    }

    @Test
    public void basketTakesPacksInOuterStepsAndSurvivesRestart() throws Exception {
        // The badge counts distinct products, not packs: adding row 0 again with 10 Packs keeps it
        // at 2, and the later row text shows the new quantity replaced the old 20 rather than
        // adding to it.
        HomeActivity home = products();
        assertEquals("20 Packs", add(home, 0, 1));
        assertEquals("1", t(cartIcon(home), R.id.tv_cart_number));
        assertEquals("20 Packs", add(home, 2, 0));
        assertEquals("2", t(cartIcon(home), R.id.tv_cart_number));
        assertEquals("10 Packs", add(home, 0, 0));
        // After the reload from storage the two products and row 0's 10 Packs are still there.
        restartBasket();
        assertEquals(2, basket().getProductsQuantity());
        home = products();
        assertEquals("2", t(cartIcon(home), R.id.tv_cart_number));
        assertEquals("10 Packs", t(list(home).getChildAt(0), R.id.tv_quantity));
    }

    @Test
    public void cartTotalsFollowRemovalUntilCleared() {
        HomeActivity home = products();
        add(home, 0, 1);
        add(home, 2, 0);
        CartActivity cart = openCart(home);
        // 20 packs at 8.95 and 20 packs at 4.60, in the market's currency
        assertEquals("£271.00", t(cart, R.id.tv_total_price));
        // A separately built cart screen, recreated after its load, must show the same total, so
        // the total does not depend on the opening intent or survive only in the old instance.
        ActivityController<CartActivity> rotated = Robolectric.buildActivity(CartActivity.class).setup();
        Host.waitFor(() -> t(rotated.get(), R.id.tv_total_price).length() > 0);
        assertEquals("£271.00", t(rotated.recreate().get(), R.id.tv_total_price));
        ListView lines = layout((ListView) cart.findViewById(R.id.lv_cart_items));
        assertEquals("Quantity: 20 Packs", t(lines.getChildAt(0), R.id.tv_quantity));
        // A products change reloads the cart; the total is counted again, not added to.
        Object shown = ((CartItemAdapter) lines.getAdapter()).getItems();
        cart.getContentResolver().notifyChange(SyncContract.Products.CONTENT_URI, null);
        Host.waitFor(() -> ((CartItemAdapter) lines.getAdapter()).getItems() != shown);
        assertEquals("£271.00", t(cart, R.id.tv_total_price));
        // Tapping remove only asks for confirmation; the basket still holds both products until
        // confirm.
        lines.getChildAt(0).findViewById(R.id.tv_remove_button).performClick();
        assertEquals(2, basket().getProductsQuantity());
        confirm();
        // Removing the first line (179.00) leaves the 92.00 line alone.
        assertEquals("£92.00", t(cart, R.id.tv_total_price));
        assertEquals("1 items in total", t(cart, R.id.tv_total_quantity));
        cart.findViewById(R.id.tv_clear_basket).performClick();
        confirm();
        // Clearing the basket closes the cart screen.
        assertTrue(cart.isFinishing());
        assertEquals(0, basket().getProductsQuantity());
    }

    @Test
    public void submittedOrderReachesServerAndHistory() throws Exception {
        HomeActivity home = products();
        add(home, 0, 1);
        CartActivity cart = openCart(home);
        cart.findViewById(R.id.tv_place_order).performClick();
        confirm();
        Host.waitFor(cart::isFinishing);
        SubmittedOrderActivity done = next(cart, SubmittedOrderActivity.class);
        assertEquals(CustomLabelsManager.getLabel("$CP_App_Success_Message_Title"), t(done, R.id.tv_thanks_label));
        assertEquals(0, basket().getProductsQuantity());
        assertTrue(Host.runRequestedSync());
        try (Cursor c = query(SyncContract.Order.CONTENT_URI, "name = ?", "ORD-000901")) {
            assertEquals(1, c.getCount());
        }
        // 20 packs stored as 2 outers means 10 packs per outer, matching the outer-mode test where
        // 1 pack is 0.1 outers; the count covers every stored order with such a line.
        try (Cursor c = query(SyncContract.OrderProduct.CONTENT_URI, "product_id = ? AND quantity = 20 AND outer_quantity = 2", BLUE)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void failedSubmissionKeepsBasket() throws Exception {
        HomeActivity home = products();
        add(home, 0, 1);
        CartActivity cart = openCart(home);
        server.stop();
        cart.findViewById(R.id.tv_place_order).performClick();
        confirm();
        // peekNextStartedActivity waits without consuming the intent, leaving it for next.
        Host.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        SubmittedOrderActivity noConnection = next(cart, SubmittedOrderActivity.class);
        assertEquals(CustomLabelsManager.getLabel("$CP_App_Network_Unavailable_Message_Title"), t(noConnection, R.id.tv_thanks_label));
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            cart.findViewById(R.id.tv_place_order).performClick();
            confirm();
            Host.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
            SubmittedOrderActivity serverError = next(cart, SubmittedOrderActivity.class);
            assertEquals(CustomLabelsManager.getLabel("$CP_App_Server_Error_Message_Title"), t(serverError, R.id.tv_thanks_label));
        } finally {
            failing.stop(0);
            server = Host.startServer();
        }
        // After both failures the cart stays open and its single product remains in the basket.
        assertFalse(cart.isFinishing());
        assertEquals(1, basket().getProductsQuantity());
    }

    @Test
    public void historyShowsOrdersDetailsAndReorders() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mi_my_orders).performClick();
        closeDrawer(home, Gravity.END);
        OrderHistoryActivity history = next(home, OrderHistoryActivity.class);
        RecyclerView rv = history.findViewById(R.id.rv_orders);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // A second history screen, recreated after loading, must still list the same two orders.
        ActivityController<OrderHistoryActivity> rotated = Robolectric.buildActivity(OrderHistoryActivity.class).setup();
        Host.waitFor(() -> ((RecyclerView) rotated.get().findViewById(R.id.rv_orders)).getAdapter().getItemCount() == 2);
        assertEquals(2, ((RecyclerView) rotated.recreate().get().findViewById(R.id.rv_orders)).getAdapter().getItemCount());
        View newest = layout(rv).getChildAt(0);
        assertEquals("ORD-000102", t(newest, R.id.tv_id));
        // The newest order's date is shown as five days before now in the app's UI date format.
        assertEquals(Util.getSimpleFormattedDateForUi(System.currentTimeMillis() - 5 * 86400000L), t(newest, R.id.tv_date));
        assertEquals("Submitted", t(newest, R.id.tv_status));
        assertEquals("3 items", t(newest, R.id.tv_total_price));
        newest.findViewById(R.id.tv_more_details).performClick();
        // Tapped before the order's lines have come, the button does nothing.
        OrderDetailsActivity early = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(history).getNextStartedActivity()).create().get();
        early.findViewById(R.id.tv_place_order).performClick();
        assertFalse(early.isFinishing());
        newest.findViewById(R.id.tv_more_details).performClick();
        OrderDetailsActivity details = next(history, OrderDetailsActivity.class);
        Host.waitFor(() -> t(details, R.id.tv_total_quantity).length() > 0);
        assertEquals("ORD-000102", t(details, R.id.tv_number));
        assertEquals("3 items", t(details, R.id.tv_total));
        // After the lines load, the details list holds four child rows while the total reads "3
        // items".
        ListView lines = layout((ListView) details.findViewById(R.id.lv_order_products));
        assertEquals(4, lines.getChildCount());
        assertTrue(t(lines.getChildAt(1), R.id.tv_quantity).endsWith("Packs"));
        // Repeating the order fills the basket with its three products, GOLD at 20, and opens the
        // cart.
        newest.findViewById(R.id.tv_repeat_order).performClick();
        next(history, CartActivity.class);
        assertEquals(3, basket().getProductsQuantity());
        assertEquals(20, basket().getQuantity(product(GOLD)), 0);
    }

    private static com.ralrito.data.Product product(String id) {
        // Looks the product up by id and maps the first row with the products table's cursor
        // mapper.
        try (Cursor c = query(SyncContract.Products.CONTENT_URI, "id = ?", id)) {
            c.moveToFirst();
            return com.ralrito.database.Tables.TableProducts.cursorToProduct(c);
        }
    }

    @Test
    public void outerModeStepsConvertsAndReordersFractions() throws Exception {
        SettingsPreferences settings = new SettingsPreferences(ITGApplication.getApp());
        settings.putIsQuantitiesEnterInOuters(true);
        settings.putIncrementQuantity("DEFAULT");
        HomeActivity home = products();
        assertEquals("0.1 Outers", add(home, 0, 0));
        CartActivity cart = openCart(home);
        assertEquals("£8.95", t(cart, R.id.tv_total_price));
        cart.findViewById(R.id.tv_place_order).performClick();
        confirm();
        Host.waitFor(cart::isFinishing);
        assertTrue(Host.runRequestedSync());
        try (Cursor c = query(SyncContract.OrderProduct.CONTENT_URI, "product_id = ? AND quantity = 1", BLUE)) {
            assertTrue(c.moveToFirst());
            assertEquals(0.1, c.getDouble(c.getColumnIndexOrThrow("outer_quantity")), 1e-6);
        }
        home.findViewById(R.id.mi_my_orders).performClick();
        closeDrawer(home, Gravity.END);
        OrderHistoryActivity history = next(home, OrderHistoryActivity.class);
        RecyclerView rv = history.findViewById(R.id.rv_orders);
        // The new order makes three in history, listed newest first, so row 0 is the one just
        // placed; reordering it puts 0.1 outers back in the basket.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        layout(rv).getChildAt(0).findViewById(R.id.tv_repeat_order).performClick();
        assertEquals(0.1, basket().getQuantity(product(BLUE)), 1e-6);
    }

    @Test
    public void filterMatchesCategoryOrBrandAndSearchNarrowsFurther() {
        HomeActivity home = products();
        // Tobacco (category) or Fine (brand): the rolling tobacco and both Fine accessories
        filtered(home, 3, "", 2, 3);
        // The boxes from the previous call are still checked, so this is "papers" within Tobacco
        // or Fine; the next call unchecks both boxes, leaving "papers" alone, which still matches
        // one product.
        filtered(home, 1, "papers");
        filtered(home, 1, "papers", 2, 3);
        filtered(home, 6, "");
    }
}

/*
 * Main screen with a four-item bottom bar. Item 0 opens the game activity, item 3 opens the end
 * drawer, and items 1 and 2 swap the one fragment tagged as home between the news list and the
 * products list. Tapping a news item replaces the list with a detail fragment and sets
 * isContentOpened. While that flag is set, back and up pop the detail and re-add the remembered
 * currentFragment. A NotificationQuantityLoader supplies the badge counts for the game and news
 * items; it reloads on resume, when the game returns, and when the content sync URI changes while
 * the screen is resumed. The current tab and the detail flag are kept in the saved state.
 */
package com.ralrito.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.ralrito.ITGApplication;
import com.ralrito.R;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.data.Notifications;
import com.ralrito.database.Tables;
import com.ralrito.loader.NotificationQuantityLoader;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.ui.fragment.KnowledgeFragment;
import com.ralrito.ui.fragment.KnowledgeItemFragment;
import com.ralrito.ui.fragment.ProductsFragment;
import com.ralrito.ui.util.DeepLinkingNavigationHelper;
import com.ralrito.ui.util.ToolbarColorizeHelper;
import com.ralrito.ui.view.ahbottomnavigation.AHBottomNavigation;
import com.ralrito.ui.view.ahbottomnavigation.AHBottomNavigationItem;
import com.ralrito.util.CustomLabelsManager;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Notifications>, KnowledgeFragment.OnKnowledgeClickListener {

    /**
     * Name given to every back-stack entry that addFragment adds.
     */
    public static final String FRAGMENTS_BACK_STACK = "back_stack";
    public static final String TAG_HOME_FRAGMENT = "tag.home";
    public static final int REQUEST_OPEN_GAME = 101;
    private static final int LOADER_RECENT_ITEMS_ID = 1;
    private static final String STATE_TAB = "state.tab";
    private static final String STATE_CONTENT_OPENED = "state.content_opened";
    private Fragment currentFragment;
    /**
     * The tab whose list is held in currentFragment. It picks the toolbar title and guards the
     * tab-switch cases.
     */
    private Tabs currentTab = Tabs.NEWS;
    private AHBottomNavigation bottomNavigation;
    private ContentObserver contentObserver;

    private enum Tabs {
        NEWS, PRODUCTS
    }

    /**
     * True while a knowledge detail stands in for the list. Back then returns to the list instead
     * of popping or finishing.
     */
    private boolean isContentOpened = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_home, true);
        ((ITGApplication) getApplication()).initGoogleAnalytics();

        // Set the title once the toolbar has been laid out, for the tab a deep link may have chosen.
        getToolbar().post(new Runnable() {
            @Override
            public void run() {
                getToolbar().setTitle(CustomLabelsManager.getLabel(currentTab == Tabs.PRODUCTS ? "$CP_Home_Products" : "$CP_Knowledge_LatestKnowledge"));
            }
        });
        // On a first launch the news list becomes the starting fragment under the home tag.
        if (savedInstanceState == null) {
            currentFragment = KnowledgeFragment.newInstance(this);
            addFragment(currentFragment, TAG_HOME_FRAGMENT);
        } else {
            currentTab = (Tabs) savedInstanceState.getSerializable(STATE_TAB);
            isContentOpened = savedInstanceState.getBoolean(STATE_CONTENT_OPENED);
            currentFragment = getFragmentManager().findFragmentByTag(TAG_HOME_FRAGMENT);
            // Under an open detail the popped news list is not restored, so back gets a new one.
            if (currentFragment == null) {
                currentFragment = KnowledgeFragment.newInstance(this);
            }
        }

        // Forces the badge loader to reload. It is registered only between onResume and onPause.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                getLoaderManager().getLoader(LOADER_RECENT_ITEMS_ID).forceLoad();
            }
        };

        bottomNavigation = findViewById(R.id.bn_navigation);
        bottomNavigation.setDefaultBackgroundColor(Color.BLACK);
        bottomNavigation.setAccentColor(getThemeManager().getPrimaryColor());
        bottomNavigation.setForceTitlesDisplay(true);

        AHBottomNavigationItem rewards = new AHBottomNavigationItem(CustomLabelsManager.getLabel("$CP_Home_RewardsGame"), R.drawable.ic_game, false);
        AHBottomNavigationItem news = new AHBottomNavigationItem(CustomLabelsManager.getLabel("$CP_Home_LatestNews"), R.drawable.ic_news);
        AHBottomNavigationItem products = new AHBottomNavigationItem(CustomLabelsManager.getLabel("$CP_Home_Products"), R.drawable.ic_products);
        AHBottomNavigationItem myConnect = new AHBottomNavigationItem(CustomLabelsManager.getLabel("$CP_Home_MyConnect"), R.drawable.ic_my_connect, false);

        // The order of this list sets the positions used below: 0 game, 1 news, 2 products, 3
        // drawer. The badge indexes in onLoadFinished use the same positions.
        List<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
        bottomNavigationItems.add(rewards);
        bottomNavigationItems.add(news);
        bottomNavigationItems.add(products);
        bottomNavigationItems.add(myConnect);
        bottomNavigation.addItems(bottomNavigationItems);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, boolean wasSelected) {
                // Items 1 and 2 act only when their tab is not already current, so tapping the
                // current tab again keeps its fragment. Each pops the top back-stack entry before
                // adding the new list under the same tag, then locks the left drawer closed for
                // news or unlocks it for products.
                switch (position) {
                    case 0:
                        GameActivity.startActivityForResult(HomeActivity.this, REQUEST_OPEN_GAME);
                        break;
                    case 1:
                        if (currentTab != Tabs.NEWS) {
                            getFragmentManager().popBackStack();
                            KnowledgeFragment fragment = KnowledgeFragment.newInstance(HomeActivity.this);
                            setActionBarTitle(CustomLabelsManager.getLabel("$CP_Knowledge_LatestKnowledge"));
                            addFragment(fragment, TAG_HOME_FRAGMENT);
                            setLeftDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            currentFragment = fragment;
                            currentTab = Tabs.NEWS;
                        }
                        break;
                    case 2:
                        if (currentTab != Tabs.PRODUCTS) {
                            getFragmentManager().popBackStack();
                            ProductsFragment fragment = ProductsFragment.newInstance(null);
                            setActionBarTitle(CustomLabelsManager.getLabel("$CP_Home_Products"));
                            addFragment(fragment, TAG_HOME_FRAGMENT);
                            setLeftDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            currentFragment = fragment;
                            currentTab = Tabs.PRODUCTS;
                        }
                        break;
                    case 3:
                        openDrawer(Gravity.END);
                        break;
                }
                // Every item except news marks content rows as opened in the provider and sets the
                // news badge, at index 1, to 0.
                if (position != 1) {
                    updateKnowledgeOpenStatus();
                    bottomNavigation.setNotification(0, 1);
                }
                // The toolbar is made visible and recoloured after every selection, including the
                // game and drawer items.
                getToolbar().setVisibility(View.VISIBLE);
                ToolbarColorizeHelper.colorizeToolbar(HomeActivity.this, getToolbar(), getThemeManager().getPrimaryColor());
            }
        });


        CommonPreferences commonPreferences = new CommonPreferences(this);
        // The onboarding article opens only when its preference flag is unset and the theme
        // enables the app tour. The flag is set afterwards even if no onboarding row was found.
        if (!commonPreferences.wasOnboardingOpened() && getThemeManager().isAppTourEnabled()) {
            showOnboardingArticle();
            commonPreferences.setOnboardingOpened(true);
        }

        // The badge loader is created before any deep link is handled, so the later getLoader
        // calls find it.
        getLoaderManager().initLoader(LOADER_RECENT_ITEMS_ID, null, this);

        Bundle extras = getIntent().getExtras();
        if (extras != null && savedInstanceState == null) {
            // A link in the "_od" extra is handed to the deep-link helper after the first fragment
            // and the loader are set up. A recreated activity has already followed it.
            if (extras.containsKey("_od")) {
                String link = extras.getString("_od");
                DeepLinkingNavigationHelper deepLinkingNavigationHelper = new DeepLinkingNavigationHelper(this);
                deepLinkingNavigationHelper.handleLink(link);
            }
        }
    }

    /**
     * Selects bottom navigation menu page with provided index. If passed index is incorrect page will not be changed
     *
     * @param index index of page to select.
     */
    public void selectBottomNavigationPage(final int index) {
        // Indexes out of range are ignored. With four items, for example, -1 or 4 does nothing.
        if (index >= 0 && index < bottomNavigation.getItemsCount()) {
            bottomNavigation.setCurrentItem(index);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A content sync is requested on every start, including each return from another activity.
        SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_CONTENT, this);
    }

    private void addFragment(Fragment fragment, String tag) {
        if (fragment != null) {
            // Every add goes on the back stack under one name, so each pop undoes the last add.
            // commitAllowingStateLoss lets this run after state has been saved, at the cost that
            // such a transaction can be lost if the activity is recreated.
            getFragmentManager().beginTransaction().add(R.id.fl_main_content, fragment, tag).addToBackStack(FRAGMENTS_BACK_STACK).commitAllowingStateLoss();
        }
    }

    /**
     * Sets was_opened to "1" on every content row whose value is not "2", so rows already at "2"
     * keep that value.
     */
    private void updateKnowledgeOpenStatus() {
        ContentValues cv = new ContentValues();
        cv.put("was_opened", "1");
        getContentResolver().update(
                SyncContract.Content.CONTENT_URI,
                cv,
                "was_opened <> ?",
                new String[]{"2"});
    }

    /**
     * When onboarding rows exist, opens the last one in the cursor's order. The cursor is closed
     * either way.
     */
    public void showOnboardingArticle() {
        Cursor cursor = getContentResolver()
                .query(
                        SyncContract.Content.CONTENT_URI,
                        null,
                        "content_type = ?",
                        new String[]{"Onboarding"},
                        null);
        // A null cursor or zero rows means no article opens.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            KnowledgeItem item = Tables.TableContent.cursorToContent(cursor);
            KnowledgeItemActivity.startActivity(this, item, false);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // The up arrow runs the same steps back to the list that back uses while a detail is
            // open.
            case android.R.id.home:
                comeBackFromKnowledgeDetails();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        // The checks run in order: an open detail comes first; otherwise a single back-stack entry
        // closes the activity; otherwise one entry is popped.
        int backStackCount = getFragmentManager().getBackStackEntryCount();
        if (isContentOpened) {
            comeBackFromKnowledgeDetails();
        } else if (backStackCount == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TAB, currentTab);
        outState.putBoolean(STATE_CONTENT_OPENED, isContentOpened);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The badges reload whenever the game returns, whatever its result code.
        if (requestCode == REQUEST_OPEN_GAME) {
            getLoaderManager().getLoader(LOADER_RECENT_ITEMS_ID).forceLoad();
        }
    }

    /**
     * Clears the flag so back behaves normally again, pops the detail, and re-adds the remembered
     * list fragment instead of relying on the back stack to restore it.
     */
    private void comeBackFromKnowledgeDetails() {
        isContentOpened = false;
        getToolbar().setVisibility(View.VISIBLE);
        getFragmentManager().popBackStack();
        addFragment(currentFragment, TAG_HOME_FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With descendants set to true, changes under the full-sync URI also reach the observer.
        // It is removed again in onPause.
        getContentResolver().registerContentObserver(SyncContract.Content.CONTENT_FULL_SYNC_URI, true, contentObserver);
        // Counts are refreshed each time the screen comes back to the front.
        getLoaderManager().getLoader(LOADER_RECENT_ITEMS_ID).forceLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == LOADER_RECENT_ITEMS_ID) {
            // Only the badge loader id is recognised; any other id returns null.
            loader = new NotificationQuantityLoader(this);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Notifications> loader, Notifications data) {
        if (loader.getId() == LOADER_RECENT_ITEMS_ID) {
            // The quiz count goes on the game item at 0 and the content count on the news item at
            // 1.
            bottomNavigation.setNotification(data.getQuizzes(), 0);
            bottomNavigation.setNotification(data.getContent(), 1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Notifications> loader) {
        //NOP
    }

    public static void startActivity(final Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeActivity in the task, so back
        // does not lead to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onKnowledgeClick(KnowledgeItem item) {
        // The flag is set before the swap so that back and up can return to the list. The list is
        // popped and the detail is added under its own tag, while currentFragment keeps the list
        // so it can be re-added later.
        isContentOpened = true;
        getFragmentManager().popBackStack();
        KnowledgeItemFragment fragment = KnowledgeItemFragment.newInstance(item, false);
        addFragment(fragment, "tag.knowledge_item");
    }
}

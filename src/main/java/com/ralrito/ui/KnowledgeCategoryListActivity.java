/*
 * Lists the knowledge items of one category, which arrives as a serialized extra, in a vertical
 * list with dividers. KnowledgeLoader loads the items for the category id and they are sorted
 * before display. Refresh works as in the category grid: a sync request sets requestSyncFlag, and
 * the sync status listener stops the spinner and reloads once the sync is idle. When the content
 * observer fires, it reloads and sets RESULT_UPDATED, so a caller that started this screen for
 * result can refresh its own data.
 */
package com.ralrito.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrito.R;
import com.ralrito.data.Category;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.loader.KnowledgeLoader;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.ui.adapter.KnowledgeCategoryAdapter;
import com.ralrito.ui.util.DividerItemDecoration;

import java.util.Collections;
import java.util.List;

public class KnowledgeCategoryListActivity extends BaseActivity
        implements KnowledgeCategoryAdapter.OnItemClickListener,
                SwipeRefreshLayout.OnRefreshListener,
                LoaderManager.LoaderCallbacks<List<KnowledgeItem>> {

    /**
     * Request code that callers pass to startActivityForResult and then compare in their
     * onActivityResult.
     */
    public static final int REQUEST_KNOWLEDGE_LIST = 101;

    /**
     * Result set when the observed content changes. It is negative, so it differs from RESULT_OK
     * (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_UPDATED = -101;

    /**
     * Loader ids are scoped to each activity's LoaderManager, so sharing the value 101 with other
     * screens causes no clash.
     */
    private static final int LOADER_KNOWLEDGE_ID = 101;

    /**
     * Key for the Category extra that both start helpers put into the intent.
     */
    public static final String EXTRA_CATEGORY = "extra_category";

    private Category category;

    private KnowledgeCategoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ContentObserver contentObserver;
    private boolean requestSyncFlag;
    private boolean wasRecentItemsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_knowledge_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both start helpers put the category into this extra; it must be present, because the
        // title and the loader's category id are read from it.
        category = (Category) getIntent().getSerializableExtra(EXTRA_CATEGORY);
        setTitle(category.getName());
        adapter = new KnowledgeCategoryAdapter(this, this, category);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_topic);
        refreshLayout.setColorSchemeColors(getThemeManager().getSecondaryColor());
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_category);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // setResult only records the code; the caller receives it when this activity
                // finishes.
                getLoaderManager().getLoader(LOADER_KNOWLEDGE_ID).forceLoad();
                setResult(RESULT_UPDATED);
            }
        };

        showProgress();
        getLoaderManager().initLoader(LOADER_KNOWLEDGE_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observes the content full-sync URI, unlike the category grid, which observes the topics
        // URI.
        getContentResolver().registerContentObserver(
                SyncContract.Content.CONTENT_FULL_SYNC_URI, true, contentObserver);

        // Checks the sync state right away, so a refresh whose sync ended while paused is finished
        // on resume.
        mSyncStatusObserver.onStatusChanged(0);
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(contentObserver);

        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            mSyncObserverHandle = null;
        }
    }

    /**
     * Counts a sync as in progress while it is active or pending for the provider authority; with
     * no account it counts as idle. The result is handled on the UI thread because it touches
     * views.
     */
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Account account = SyncHelper.createSyncAccount(KnowledgeCategoryListActivity.this);
                    if (account == null) {
                        onSyncProgressStateChanged(false);
                    } else {
                        boolean syncActive =
                                ContentResolver.isSyncActive(account, "com.ralrito.sync.provider");
                        boolean syncPending =
                                ContentResolver.isSyncPending(account, "com.ralrito.sync.provider");
                        onSyncProgressStateChanged(syncActive || syncPending);
                    }
                }
            });
        }
    };
    /**
     * Non-null only between onResume and onPause.
     */
    private Object mSyncObserverHandle;

    public static void startActivity(Context context, Category category) {
        Intent intent = new Intent(context, KnowledgeCategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        context.startActivity(intent);
    }

    /**
     * The category grid calls this with REQUEST_KNOWLEDGE_LIST, so its onActivityResult can match
     * the RESULT_UPDATED set here.
     */
    public static void startActivityForResult(Activity context, Category category, int requestCode) {
        Intent intent = new Intent(context, KnowledgeCategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onItemClick(KnowledgeItem knowledgeItem) {
    }

    @Override
    public void onCategoryClick(String topicId) {

    }

    @Override
    public void onRefresh() {
        SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_CONTENT, this);
        // The flag is set after the request, so the idle status that ends this sync triggers the
        // reload.
        requestSyncFlag = true;
    }

    private void onSyncProgressStateChanged(boolean progress) {
        // Example: after a refresh, active=false and pending=false, so the flag is cleared, the
        // spinner stops and one reload runs; without a refresh the flag is false and nothing
        // happens.
        if (!progress && requestSyncFlag) {
            requestSyncFlag = false;

            refreshLayout.setRefreshing(false);
            getLoaderManager().getLoader(LOADER_KNOWLEDGE_ID).forceLoad();
        }
    }

    @Override
    public Loader<List<KnowledgeItem>> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_KNOWLEDGE_ID) {
            // category is assigned in onCreate before initLoader, so it is non-null here.
            return new KnowledgeLoader(this, category.getId());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<KnowledgeItem>> loader, List<KnowledgeItem> data) {
        // Sorts the delivered list in place, using the natural ordering that KnowledgeItem defines
        // as a Comparable.
        Collections.sort(data);

        adapter.setItems(data);
        adapter.notifyDataSetChanged();

        // Only the first delivery hides the progress shown in onCreate; later reloads leave it
        // alone.
        if (!wasRecentItemsLoaded) {
            wasRecentItemsLoaded = true;
            hideProgress();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<KnowledgeItem>> loader) {}

}

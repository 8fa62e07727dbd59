/*
 * Shows the topic categories in a two-column grid, loaded from the sync provider's topics URI by a
 * CursorLoader, and opens a category's item list when one is tapped. Pull-to-refresh requests a
 * content sync and sets requestSyncFlag. The sync status listener, registered only between
 * onResume and onPause, stops the spinner and forces one reload once the sync is neither active
 * nor pending. A content observer on the full-sync URI also forces a reload, and so does a return
 * from the category list with RESULT_UPDATED.
 */
package com.ralrito.ui;

import android.accounts.Account;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrito.R;
import com.ralrito.data.Category;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.ui.adapter.KnowledgeAdapter;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeActivity extends BaseActivity
        implements KnowledgeAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id passed to initLoader and checked in onCreateLoader; every forceLoad looks the
     * loader up by this same id.
     */
    private static final int LOADER_TOPICS_ID = 101;

    private KnowledgeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ContentObserver contentObserver;
    /**
     * Set only by onRefresh and cleared when the sync goes idle, so idle callbacks that arrive
     * without a user refresh do nothing.
     */
    private boolean requestSyncFlag;
    /**
     * False until the first load is delivered; it makes the load that ends the showProgress from
     * onCreate hide it exactly once.
     */
    private boolean wasRecentItemsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_knowledge, true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_topics);
        refreshLayout.setColorSchemeColors(getThemeManager().getSecondaryColor());
        refreshLayout.setOnRefreshListener(this);

        adapter = new KnowledgeAdapter(this, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_library);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        // The Handler is created in onCreate on the main thread, so onChange runs there and can
        // touch refreshLayout directly.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                refreshLayout.setRefreshing(false);
                // The loader exists here because initLoader runs in onCreate, and the observer is
                // registered later, in onResume.
                getLoaderManager().getLoader(LOADER_TOPICS_ID).forceLoad();
            }
        };

        showProgress();
        getLoaderManager().initLoader(LOADER_TOPICS_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With notifyForDescendants true, changes reported on URIs below the full-sync URI also
        // reach the observer.
        getContentResolver()
                .registerContentObserver(SyncContract.Topics.CONTENT_FULL_SYNC_URI, true, contentObserver);

        // Reads the current sync state once by hand, so a sync that ended while paused still stops
        // the spinner and reloads, without waiting for a new status change.
        mSyncStatusObserver.onStatusChanged(0);
        // The handle is kept for onPause to remove the listener; the mask reports changes to both
        // pending and active syncs.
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
     * Maps the sync state to a single boolean: in progress while a sync is active or pending for
     * the provider authority, idle when no account is returned. The work is posted with
     * runOnUiThread because it touches views.
     */
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Account account = SyncHelper.createSyncAccount(KnowledgeActivity.this);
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
     * Non-null only between onResume and onPause; onPause checks it before removing the listener.
     */
    private Object mSyncObserverHandle;

    @Override
    public void onItemClick(Category category) {
        // Started for result so that onActivityResult can reload when the list reports
        // RESULT_UPDATED.
        KnowledgeCategoryListActivity.startActivityForResult(this, category, KnowledgeCategoryListActivity.REQUEST_KNOWLEDGE_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KnowledgeCategoryListActivity.REQUEST_KNOWLEDGE_LIST && resultCode == KnowledgeCategoryListActivity.RESULT_UPDATED) {
            getLoaderManager().getLoader(LOADER_TOPICS_ID).forceLoad();
        }
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, KnowledgeActivity.class));
    }

    @Override
    public void onRefresh() {
        // The flag is set so the next idle status ends this refresh.
        SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_CONTENT, this);
        requestSyncFlag = true;
    }

    private void onSyncProgressStateChanged(boolean progress) {
        // Acts only on the change to idle after a user refresh. Example: the flag is true and the
        // sync is neither active nor pending, so the flag is cleared, the spinner stops and one
        // reload runs; later idle callbacks see the flag false and do nothing.
        if (!progress && requestSyncFlag) {
            requestSyncFlag = false;

            refreshLayout.setRefreshing(false);
            getLoaderManager().getLoader(LOADER_TOPICS_ID).forceLoad();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        if (id == LOADER_TOPICS_ID) {
            // With null projection, selection and sort order, all columns and rows are read in the
            // provider's default order.
            return new CursorLoader(
                    this, SyncContract.Topics.CONTENT_URI, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each delivery builds a new list from every row and replaces the adapter's categories, so
        // nothing is merged with the previous load.
        List<Category> knowledge = new ArrayList<>();
        // A redelivered cursor has already been walked, so it is moved back before the first row.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            knowledge.add(Tables.TableTopics.cursorToTopic(data));
        }

        adapter.setCategories(knowledge);
        adapter.notifyDataSetChanged();

        if (!wasRecentItemsLoaded) {
            wasRecentItemsLoaded = true;
            hideProgress();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

}

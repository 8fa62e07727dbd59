/*
 * Lists challenges in a RecyclerView and keeps the list current from two sources. A content
 * observer on the challenges full-sync URI forces the loader to reload when that data changes.
 * Pull-to-refresh requests a quizzes sync, and a sync status listener detects when that sync ends.
 * Both listeners are added in onResume and removed in onPause, so reloads happen only while the
 * screen is in front. The progress indicator shown at creation is hidden when the first load
 * delivers.
 */
package com.ralrito.ui;

import android.accounts.Account;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrito.R;
import com.ralrito.data.Challenge;
import com.ralrito.database.Tables;
import com.ralrito.loader.ChallengesLoader;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.ui.adapter.ChallengeAdapter;
import com.ralrito.ui.util.DividerItemDecoration;

import java.util.List;

public class ChallengesActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, ChallengeAdapter.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<Challenge>> {

    private static final int LOADER_CHALLENGES_ID = 101;

    private SwipeRefreshLayout refreshLayout;

    private ChallengeAdapter adapter;
    /**
     * Set by pull-to-refresh, so only the end of a sync the user started stops the spinner and
     * reloads.
     */
    private boolean requestSyncFlag;
    /**
     * Makes sure the progress indicator is hidden on the first delivery only.
     */
    private boolean wasRecentItemsLoaded;

    private ContentObserver contentObserver;

    /**
     * Handle returned by addStatusChangeListener; it is needed to remove the listener, and is null
     * while paused.
     */
    private Object mSyncObserverHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_challenges, true);

        adapter = new ChallengeAdapter(this);
        adapter.setOnItemClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_challenges);
        refreshLayout.setColorSchemeColors(getThemeManager().getSecondaryColor());
        refreshLayout.setOnRefreshListener(this);

        RecyclerView container = (RecyclerView) findViewById(R.id.rv_challenges);
        container.setHasFixedSize(true);
        container.setLayoutManager(new LinearLayoutManager(this));
        container.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        container.setAdapter(adapter);

        // The Handler is created on the main thread, so onChange runs there and may touch the
        // loader directly.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                getLoaderManager().getLoader(LOADER_CHALLENGES_ID).forceLoad();
            }
        };

        showProgress();
        getLoaderManager().initLoader(LOADER_CHALLENGES_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Descendant notifications are on, so a change to any URI under the full-sync URI also
        // triggers a reload.
        getContentResolver().registerContentObserver(SyncContract.Challenges.CONTENT_FULL_SYNC_URI, true, contentObserver);
        // Checks the sync state once right away, because the listener reports only later changes.
        mSyncStatusObserver.onStatusChanged(0);

        // Watch for sync state changes
        final int mask = ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(mask, mSyncStatusObserver);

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChallengeClick(Challenge challenge) {
    }

    @Override
    public void onContentClick(String contentId) {
        Cursor cursor = getContentResolver().query(SyncContract.Content.CONTENT_URI, null,
                "id = ?", new String[]{contentId}, null);
        if (cursor.moveToNext()) {
            Tables.TableContent.cursorToContent(cursor);
        }
        cursor.close();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChallengesActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The flag lets onSyncProgressStateChanged tell this refresh apart; it is cleared once no
        // sync is active or pending.
        SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_QUIZZES, this);
        requestSyncFlag = true;
    }

    /**
     * When a user-started refresh has finished, stops the spinner and forces a reload; idle
     * reports with no pending refresh do nothing.
     */
    private void onSyncProgressStateChanged(boolean inProgress) {
        if (!inProgress && requestSyncFlag) {
            requestSyncFlag = false;
            refreshLayout.setRefreshing(false);
            getLoaderManager().getLoader(LOADER_CHALLENGES_ID).forceLoad();
        }
    }

    /**
     * Listener which is notified when the sync status changes.
     */
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            // Status callbacks can come on a background thread, so the check runs on the main
            // thread before any view is touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Get the sync account, used to query the system for the sync status.
                    Account account = SyncHelper.createSyncAccount(ChallengesActivity.this);
                    if (account == null) {
                        // No sync account, so the status is "not refreshing".
                        onSyncProgressStateChanged(false);
                        return;
                    }

                    // Test the ContentResolver to see if the sync adapter is active or pending.
                    boolean syncActive = ContentResolver.isSyncActive(
                            account, "com.ralrito.sync.provider");
                    boolean syncPending = ContentResolver.isSyncPending(
                            account, "com.ralrito.sync.provider");
                    onSyncProgressStateChanged(syncActive || syncPending);
                }
            });
        }
    };

    @Override
    public Loader<List<Challenge>> onCreateLoader(int id, Bundle args) {
        ChallengesLoader loader = null;

        // Returns null for any other id; only LOADER_CHALLENGES_ID is requested here.
        switch (id) {
            case LOADER_CHALLENGES_ID:
                loader = new ChallengesLoader(this);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Challenge>> loader, List<Challenge> data) {
        // Each delivery, including forced reloads, replaces the adapter's items.
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        if (!wasRecentItemsLoaded) {
            wasRecentItemsLoaded = true;
            hideProgress();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Challenge>> loader) {

    }

}

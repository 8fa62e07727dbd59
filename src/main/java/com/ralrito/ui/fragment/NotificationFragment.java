/*
 * Shows the list of recent items and records, in preferences, the time the screen was opened.
 * RecentItemsLoader feeds the adapter, and a progress indicator stays visible until the first
 * result arrives. While the fragment is resumed, a content observer on the full-sync content URI
 * forces the loader to reload. Tapping an item marks it opened in memory and redraws its row, and
 * for products it also writes the opened flag to the database.
 */
package com.ralrito.ui.fragment;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Loader;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrito.R;
import com.ralrito.data.Challenge;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.data.Product;
import com.ralrito.data.RecentItem;
import com.ralrito.loader.RecentItemsLoader;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.adapter.NotificationAdapter;
import com.ralrito.ui.util.DividerItemDecoration;

import java.util.List;

public class NotificationFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<RecentItem>>, NotificationAdapter.OnItemClickListener {

    private static final int LOADER_NOTIFICATION_ID = 1;
    private NotificationAdapter mAdapter;

    private ContentObserver contentObserver;

    /**
     * This flag ensures the progress indicator is hidden only on the first delivery, not on later
     * reloads.
     */
    private boolean wasDataLoaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp is written in onCreate, so each new instance of this screen records the
        // moment it was opened.
        long timeMs = System.currentTimeMillis();
        new CommonPreferences(getActivity()).setLastTimeWhenNotificationsWasOpened(timeMs);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateLayout(R.layout.f_notifications, inflater, container);

        RecyclerView rec = (RecyclerView) rootView.findViewById(R.id.rv_notifications);

        rec.setHasFixedSize(true);
        rec.setLayoutManager(new LinearLayoutManager(getActivity()));

        rec.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        mAdapter = new NotificationAdapter(this);

        rec.setAdapter(mAdapter);

        // The Handler is created on the main thread, so onChange runs there and can call the
        // LoaderManager directly.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // forceLoad reruns the loader created in onCreateView, and the fresh list arrives
                // in onLoadFinished.
                getLoaderManager().getLoader(LOADER_NOTIFICATION_ID).forceLoad();
            }
        };

        showProgress();

        getLoaderManager().initLoader(LOADER_NOTIFICATION_ID, null, this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With notifyForDescendants true, changes to URIs beneath the full-sync URI also trigger a
        // reload. Registration lasts only between onResume and onPause.
        getActivity().getContentResolver().registerContentObserver(SyncContract.Content.CONTENT_FULL_SYNC_URI, true, contentObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public Loader<List<RecentItem>> onCreateLoader(int id, Bundle args) {
        // The id is not checked, because this fragment starts only one loader.
        return new RecentItemsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<RecentItem>> loader, List<RecentItem> data) {
        mAdapter.setData(data);

        if (!wasDataLoaded) {
            wasDataLoaded = true;
            hideProgress();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<RecentItem>> loader) {

    }

    @Override
    public void onItemClick(RecentItem recentItem, int position) {
        Object obj = recentItem.getRawObject();
        // Only raw objects that are Products have their opened state written to the database;
        // other item types are updated only in memory.
        if (!(obj instanceof KnowledgeItem) && !(obj instanceof Challenge) && obj instanceof Product) {
            updateProductOpenStatus((Product) obj);
        }

        // The in-memory flag is set and only that row is rebound, so the change shows without a
        // reload.
        recentItem.setWasOpened(true);
        mAdapter.notifyItemChanged(position);
    }

    private void updateProductOpenStatus(Product product) {
        ContentValues cv = new ContentValues();
        // was_opened is set to true on the product row whose id matches.
        cv.put("was_opened", true);
        getActivity().getContentResolver().update(SyncContract.Products.CONTENT_URI, cv, "id= ?", new String[]{product.getId()});
    }
}

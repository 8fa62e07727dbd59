/*
 * Lists knowledge items for one category in a pull-to-refresh RecyclerView. A KnowledgeLoader
 * supplies the items. When a categories list was given, each item is tinted with its category's
 * colour and items without a known category are dropped, and then the list is sorted before it
 * goes to the adapter. A swipe requests a content sync and sets a flag, and the next sync-finish
 * broadcast stops the spinner and forces the loader to reload. Item and category clicks are
 * forwarded to the OnClickListener supplied at creation.
 */
package com.ralrito.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrito.R;
import com.ralrito.data.Category;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.loader.KnowledgeLoader;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncHelper;
import com.ralrito.sync.SyncStatusReceiver;
import com.ralrito.ui.BaseActivity;
import com.ralrito.ui.KnowledgeCategoryListActivity;
import com.ralrito.ui.adapter.KnowledgeCategoryAdapter;
import com.ralrito.ui.util.ThemeManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The categories list and the listener are kept only in fields, not in the arguments. Only the
 * category comes back from the arguments.
 */
public class KnowledgeListFragment extends Fragment implements
        KnowledgeCategoryAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        SyncStatusReceiver.SyncStatusListener, LoaderManager.LoaderCallbacks<List<KnowledgeItem>> {

    /**
     * Loader ids belong to this fragment's own LoaderManager.
     */
    private static final int LOADER_KNOWLEDGE_ID = 101;

    public static final String EXTRA_CATEGORY = "extra_category";

    private BaseActivity activity;
    private KnowledgeCategoryAdapter adapter;

    private Category category;
    private List<Category> categories;

    private OnClickListener listener;

    private SwipeRefreshLayout refreshLayout;
    private SyncStatusReceiver mSyncStatusReceiver;
    /**
     * requestSyncFlag is set by onRefresh and cleared by onSyncFinish, so sync completions this
     * fragment did not request leave the spinner and the data alone.
     */
    private boolean wasRecentItemsLoaded, requestSyncFlag;

    /**
     * Passing categories turns on colour tinting, filtering of items with unknown topics, and
     * forwarding of category clicks.
     */
    public static KnowledgeListFragment newAllInstance(Category category, List<Category> categories, OnClickListener listener) {
        Bundle args = new Bundle();
        args.putSerializable(KnowledgeListFragment.EXTRA_CATEGORY, category);

        KnowledgeListFragment fragment = new KnowledgeListFragment();
        fragment.setArguments(args);

        fragment.setCategories(categories);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Without categories, items stay untinted and unfiltered, and onCategoryClick always returns
     * early.
     */
    public static KnowledgeListFragment newInstance(Category category, OnClickListener listener) {
        Bundle args = new Bundle();
        args.putSerializable(KnowledgeListFragment.EXTRA_CATEGORY, category);

        KnowledgeListFragment fragment = new KnowledgeListFragment();
        fragment.setArguments(args);

        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter rebinds its rows when the fragment becomes visible again. The adapter exists
        // only after onCreateView has run.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // The receiver is created once, but it is registered in onCreateView and unregistered in
        // onDestroyView, so each view lifetime has exactly one registration.
        mSyncStatusReceiver = new SyncStatusReceiver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_knowledge_list, null);
        // The category may be null, and onCreateLoader then passes a null id to the loader.
        category = (Category) getArguments().getSerializable(EXTRA_CATEGORY);

        adapter = new KnowledgeCategoryAdapter(getActivity(), this, category);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh_topic);
        refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getSecondaryColor());
        refreshLayout.setOnRefreshListener(this);

        RecyclerView rec = (RecyclerView) view.findViewById(R.id.rv_category);

        rec.setHasFixedSize(true);
        rec.setLayoutManager(new LinearLayoutManager(activity));

        rec.setAdapter(adapter);

        getLoaderManager().initLoader(LOADER_KNOWLEDGE_ID, null, this);
        activity.registerReceiver(mSyncStatusReceiver, SyncStatusReceiver.getIntentFilter());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(mSyncStatusReceiver);
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * These helpers open the category list activity with the category stored under the same key
     * this fragment reads from its arguments.
     */
    public static void startActivity(Context context, Category category) {
        Intent intent = new Intent(context, KnowledgeCategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);

        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity context, Category category, int requestCode) {
        Intent intent = new Intent(context, KnowledgeCategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onItemClick(KnowledgeItem knowledgeItem) {
        if (listener != null) {
            listener.onKnowledgeClick(knowledgeItem);
        }
    }

    /**
     * A topic id is forwarded only when it matches a category in the supplied list. A null list, a
     * null listener or a null id does nothing.
     */
    @Override
    public void onCategoryClick(String topicId) {
        if (categories == null || listener == null || topicId == null) return;

        for (Category category : categories) {
            if (topicId.equals(category.getId())) {
                listener.onCategoryClick(topicId);
                return;
            }
        }
    }

    @Override
    public void onRefresh() {
        SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_CONTENT, activity);
        requestSyncFlag = true;
    }

    @Override
    public Loader<List<KnowledgeItem>> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_KNOWLEDGE_ID) {
            // A null category gives the loader a null category id.
            String categoryId = category != null ? category.getId() : null;
            return new KnowledgeLoader(activity, categoryId);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<KnowledgeItem>> loader, List<KnowledgeItem> data) {
        // An explicit iterator lets items be removed during the pass. With categories A and B, an
        // item in A is tinted, while items in C or with no topic are removed; without categories,
        // every item is kept.
        for (Iterator<KnowledgeItem> knowledgeItemIterator = data.iterator(); knowledgeItemIterator.hasNext(); ) {
            KnowledgeItem knowledgeItem = knowledgeItemIterator.next();
            Category category = getCategoryById(knowledgeItem.getTopicId());

            if (category != null) {
                // A category colour must be a string that Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                knowledgeItem.setTopicColor(Color.parseColor(category.getColor()));
            } else if (categories != null) {
                knowledgeItemIterator.remove();
            }
        }
        // The list is sorted in place by KnowledgeItem's natural order, after filtering, before
        // the adapter receives it.
        Collections.sort(data);
        adapter.setItems(data);
        adapter.notifyDataSetChanged();

        if (!wasRecentItemsLoaded) {
            wasRecentItemsLoaded = true;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<KnowledgeItem>> loader) {

    }

    private Category getCategoryById(String categoryId) {
        // An empty or null id returns null, so in onLoadFinished such items are removed whenever
        // categories are present.
        if (categories == null || TextUtils.isEmpty(categoryId)) return null;

        for (Category category : categories) {
            if (categoryId.equals(category.getId())) {
                return category;
            }
        }
        return null;
    }

    @Override
    public void onSyncStart(Intent intent) {
        //Not implemented
    }

    @Override
    public void onSyncFinish(Intent intent) {
        // isAdded avoids touching the view or the LoaderManager after the fragment is detached.
        // forceLoad reruns the existing loader, whose result arrives in onLoadFinished.
        if (isAdded() && requestSyncFlag) {
            requestSyncFlag = false;
            refreshLayout.setRefreshing(false);
            getLoaderManager().getLoader(LOADER_KNOWLEDGE_ID).forceLoad();
        }
    }

    @Override
    public void onSyncError(Intent intent) {
        //Not implemented
    }

    @Override
    public void onSyncProgress(int progress) {
        //Not implemented
    }

    /**
     * The host receives item taps and topic ids through this callback.
     */
    public interface OnClickListener {
        void onKnowledgeClick(KnowledgeItem knowledgeItem);

        void onCategoryClick(String categoryId);
    }

}

package com.ralrito.ui.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrito.R;
import com.ralrito.data.Category;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.loader.TopicsLoader;
import com.ralrito.ui.adapter.KnowledgePagerAdapter;
import com.ralrito.ui.util.ThemeManager;

import java.util.List;

/**
 * Latest news: one tab per topic with active content, "All latest" first. A tapped item goes to
 * the listener; a tapped topic label on the "All latest" page switches to that topic's tab.
 */
public class KnowledgeFragment extends Fragment implements KnowledgeListFragment.OnClickListener,
        LoaderManager.LoaderCallbacks<List<Category>> {

    private static final int LOADER_TOPICS_ID = 1;

    private OnKnowledgeClickListener listener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Category> categories;
    /**
     * Ids and names of the topics the pager shows, so a reload with the same topics keeps the
     * pages. Null while no pager is built for the current view.
     */
    private String shownTopics;

    public interface OnKnowledgeClickListener {
        void onKnowledgeClick(KnowledgeItem item);
    }

    /**
     * The listener is a plain field; a fragment recreated by the system uses its activity instead
     * when that is a listener.
     */
    public static KnowledgeFragment newInstance(OnKnowledgeClickListener listener) {
        KnowledgeFragment fragment = new KnowledgeFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_knowledge, container, false);
        ThemeManager themeManager = ThemeManager.getInstance();
        tabLayout = (TabLayout) view.findViewById(R.id.tl_topics);
        tabLayout.setTabTextColors(themeManager.getSecondaryTextColor(), themeManager.getPrimaryColor());
        viewPager = (ViewPager) view.findViewById(R.id.vp_topics);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tintIndicator(position);
            }
        });
        shownTopics = null;
        // A loader that already holds topics hands them over again, which builds the new pager.
        getLoaderManager().initLoader(LOADER_TOPICS_ID, null, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager = null;
    }

    private void tintIndicator(int position) {
        List<String> colors = ((KnowledgePagerAdapter) viewPager.getAdapter()).getColors();
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(colors.get(position)));
    }

    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        return new TopicsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        StringBuilder topics = new StringBuilder();
        for (Category category : data) {
            topics.append(category.getId()).append('|').append(category.getName()).append(';');
        }
        if (viewPager == null || topics.toString().equals(shownTopics)) return;
        shownTopics = topics.toString();
        categories = data;
        int current = viewPager.getCurrentItem();
        viewPager.setAdapter(new KnowledgePagerAdapter(getChildFragmentManager(), categories, this));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(Math.min(current, categories.size() - 1), false);
        tintIndicator(viewPager.getCurrentItem());
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
    }

    @Override
    public void onKnowledgeClick(KnowledgeItem knowledgeItem) {
        OnKnowledgeClickListener target = listener != null ? listener
                : getActivity() instanceof OnKnowledgeClickListener ? (OnKnowledgeClickListener) getActivity() : null;
        if (target != null) {
            target.onKnowledgeClick(knowledgeItem);
        }
    }

    @Override
    public void onCategoryClick(String categoryId) {
        for (int i = 0; categories != null && i < categories.size(); i++) {
            if (categoryId.equals(categories.get(i).getId())) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}

/*
 * Supplies one knowledge list page per category, each titled with the category name. The first
 * page is built as the combined page and receives the full category list, while every later page
 * gets only its own category.
 */
package com.ralrito.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.ralrito.data.Category;
import com.ralrito.ui.fragment.KnowledgeListFragment;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Category> categories;
    private final KnowledgeListFragment.OnClickListener listener;

    public KnowledgePagerAdapter(FragmentManager fm, List<Category> categories, KnowledgeListFragment.OnClickListener listener) {
        super(fm);
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ?
                KnowledgeListFragment.newAllInstance(categories.get(position), categories, listener)
                :KnowledgeListFragment.newInstance(categories.get(position), listener);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    /**
     * Left empty, so saved pager state is never read back and pages are created fresh through
     * getItem.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Colors come back in page order, one per category, so index i matches page i.
     */
    public List<String> getColors() {
        List<String> colors = new ArrayList<>();
        for (Category category : categories) {
            colors.add(category.getColor());
        }
        return colors;
    }
}

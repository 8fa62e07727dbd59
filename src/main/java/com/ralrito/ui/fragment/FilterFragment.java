package com.ralrito.ui.fragment;

import android.app.Fragment;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.api.response.TranslationValue;
import com.ralrito.ui.util.ThemeManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Products filter in the start drawer: check boxes for categories (shown by label) and brands. The
 * choice is applied when the drawer closes, as "categories%brands" with each part a comma-joined
 * list of the checked raw values; nothing checked gives "".
 */
public class FilterFragment extends Fragment {

    private final Set<String> selectedCategories = new LinkedHashSet<>();
    private final Set<String> selectedBrands = new LinkedHashSet<>();
    private LinearLayout categoriesLayout;
    private LinearLayout brandsLayout;
    private OnFilterChangedListener listener;
    /**
     * True when the checked values differ from the last ones sent to the listener.
     */
    private boolean changed;

    public interface OnFilterChangedListener {
        void onFilterChanged(String queryStr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_filter, container, false);
        int primary = ThemeManager.getInstance().getPrimaryColor();
        ((TextView) view.findViewById(R.id.tv_categories_header)).setTextColor(primary);
        ((TextView) view.findViewById(R.id.tv_brands_header)).setTextColor(primary);
        categoriesLayout = (LinearLayout) view.findViewById(R.id.ll_categories);
        brandsLayout = (LinearLayout) view.findViewById(R.id.ll_brands);
        return view;
    }

    /**
     * A new products screen starts unfiltered, so the choice is cleared; the boxes are rebuilt
     * unchecked by its first setCategories/setBrands.
     */
    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        this.listener = listener;
        selectedCategories.clear();
        selectedBrands.clear();
        changed = false;
    }

    /**
     * Called on every products reload. Checked values that are still offered stay checked.
     */
    public void setCategories(List<TranslationValue> categories) {
        List<String> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (TranslationValue category : categories) {
            values.add(category.getValue());
            labels.add(TextUtils.isEmpty(category.getLabel()) ? category.getValue() : category.getLabel());
        }
        fill(categoriesLayout, values, labels, selectedCategories);
    }

    public void setBrands(List<String> brands) {
        fill(brandsLayout, brands, brands, selectedBrands);
    }

    private void fill(LinearLayout layout, List<String> values, List<String> labels, final Set<String> selected) {
        changed |= selected.retainAll(values);
        layout.removeAllViews();
        ThemeManager themeManager = ThemeManager.getInstance();
        for (int i = 0; i < values.size(); i++) {
            final String value = values.get(i);
            AppCompatCheckBox checkBox = new AppCompatCheckBox(getActivity());
            checkBox.setText(labels.get(i));
            checkBox.setTextColor(themeManager.getTextColor());
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(themeManager.getPrimaryColor()));
            checkBox.setChecked(selected.contains(value));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selected.add(value);
                    } else {
                        selected.remove(value);
                    }
                    changed = true;
                }
            });
            layout.addView(checkBox);
        }
    }

    /**
     * Called when any drawer closes; sends the filter only if the choice changed.
     */
    public void onDrawerClosed() {
        if (changed && listener != null) {
            changed = false;
            boolean any = !selectedCategories.isEmpty() || !selectedBrands.isEmpty();
            listener.onFilterChanged(any ? TextUtils.join(",", selectedCategories) + "%" + TextUtils.join(",", selectedBrands) : "");
        }
    }
}

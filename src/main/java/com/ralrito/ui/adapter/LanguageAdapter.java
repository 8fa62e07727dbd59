/*
 * Both the closed spinner and its dropdown rows come from the platform's single-TextView layouts,
 * so on each call the text ArrayAdapter takes from toString is overwritten with the language name.
 */
package com.ralrito.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrito.data.Language;

import java.util.List;

/**
 * Spinner of languages showing their names; getItem returns the Language.
 */
public class LanguageAdapter extends ArrayAdapter<Language> {

    public LanguageAdapter(Context context, List<Language> languages) {
        super(context, android.R.layout.simple_spinner_item, languages);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * The cast holds because both layouts used here have a TextView as their root view.
     */
    private View setName(int position, View view) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}

/*
 * Supplies the language list shown on first launch. The list is read once, in the constructor,
 * from the bundled languages.json asset and parsed with Gson into an array. Each row is a
 * CheckedTextView showing the language's name. For the sticky-header list, every position shares
 * header id 0, so one "choose language" header covers the whole list. The header view is inflated
 * fresh on each request rather than recycled.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.google.gson.Gson;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.model.Language;
import com.privatix.sophy.app.util.AppManager;

import java.io.IOException;
import java.util.Scanner;

public class LanguagesAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private Language[] languages;

    public LanguagesAdapter(Context context) {
        this.context = context;
        languages = getLanguages();
    }

    @Override
    public int getCount() {
        return languages.length;
    }

    @Override
    public Language getItem(int position) {
        return languages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView rowTextView;
        if (convertView == null) {
            // The row layout's root must be a CheckedTextView, because it is cast directly.
            rowTextView = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.language_row, parent, false);
            convertView = rowTextView;
        } else {
            rowTextView = (CheckedTextView) convertView;
        }
        rowTextView.setText(getItem(position).name);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView headerView;
        headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.header_row, parent, false);
        headerView.setText(context.getString(R.string.choose_language));
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // A single header id for every position means exactly one header group.
        return 0;
    }

    private Language[] getLanguages() {
        try {
            // Reads through AppManager's context, not the context given to the constructor.
            Scanner input = new Scanner(AppManager.getContext().getAssets().open("languages.json"));
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // file as one token. An empty file makes next() throw NoSuchElementException.
            String languagesJSON = input.useDelimiter("\\A").next();
            // The JSON must be an array of objects whose fields map onto Language, such as name.
            Language[] languages = new Gson().fromJson(languagesJSON, Language[].class);
            input.close();
            return languages;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, leaving the language array null.
        return null;
    }
}

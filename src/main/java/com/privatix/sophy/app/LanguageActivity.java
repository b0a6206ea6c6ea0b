/*
 * Fills a sticky-header list from LanguagesAdapter and checks the row whose code equals the
 * current locale's language. A click stores the chosen language, applies it with
 * AppManager.setLocale, and then starts MainActivity with CHANGE_LANGUAGE_EXTRA_KEY in a fresh
 * task before finishing itself.
 */
package com.privatix.sophy.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.privatix.sophy.app.adapter.LanguagesAdapter;
import com.privatix.sophy.app.util.AppManager;

/**
 * Lists the app languages with the current one checked. A choice stores the language and
 * restarts the main screen in a new task, so every screen reloads its strings; it opens on
 * Settings.
 */
public class LanguageActivity extends SecondaryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setTitleBar(getString(R.string.settings_language));
        final LanguagesAdapter adapter = new LanguagesAdapter(getApplicationContext());
        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares only the language part of the locale, so a locale of en_GB checks the row
            // whose code is "en".
            if (adapter.getItem(i).code.equals(AppManager.getLocale().getLanguage())) {
                listView.setItemChecked(i, true);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The language is stored and applied before MainActivity starts, so the screens of
                // the new task read the new locale.
                AppManager.updateCurrentLanguage(adapter.getItem(position));
                AppManager.setLocale();
                Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
                intent.putExtra(MainActivity.CHANGE_LANGUAGE_EXTRA_KEY, true);
                // CLEAR_TASK only takes effect together with NEW_TASK; together they remove the
                // task's existing screens, including this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}

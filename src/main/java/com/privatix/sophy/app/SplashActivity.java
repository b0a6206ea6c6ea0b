/*
 * Launch screen that decides where the user goes first. If a patient is stored, it opens
 * MainActivity straight away. Otherwise it shows the splash background and then either a language
 * picker on first launch or the welcome animation. Picking a language stores it, pushes its locale
 * into the resources, relabels the login button, fades the picker out and runs the welcome
 * animation. login opens the login screen, and both exits finish this activity so Back does not
 * return here.
 */
package com.privatix.sophy.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.privatix.sophy.app.adapter.LanguagesAdapter;
import com.privatix.sophy.app.util.AppManager;

public class SplashActivity extends Activity {
    private ImageView darkLogo;
    private FrameLayout overlayLayout, languageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the layout is set, so problems later in onCreate can be
        // reported.
        setupCrashlytics();
        setContentView(R.layout.activity_splash);
        darkLogo = (ImageView) findViewById(R.id.darkLogo);
        overlayLayout = (FrameLayout) findViewById(R.id.overlayLayout);
        languageContainer = (FrameLayout) findViewById(R.id.languageContainer);
        if (AppManager.getPatient() != null) {
            skipLogin();
        } else {
            getWindow().setBackgroundDrawableResource(R.drawable.splash_bg);
            if (AppManager.isAppOppenedFirstTime()) {
                showLanguageSelector();
            } else {
                showWelcomeScreen();
            }
        }
    }

    private void setupCrashlytics() {
        Crashlytics.start(this);
    }

    private void skipLogin() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void login(View v) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void showWelcomeScreen() {
        // Both animations wait 600 ms. The overlay fades to fully opaque over 800 ms, and the logo
        // scales to full size over 500 ms.
        overlayLayout.animate().alpha(1f).setStartDelay(600).setDuration(800).start();
        darkLogo.animate().setStartDelay(600).setDuration(500).scaleX(1f).scaleY(1f).start();
    }

    private void showLanguageSelector() {
        // The container only becomes visible when the fade actually starts, which is after the 600
        // ms delay.
        languageContainer.animate().alpha(1f).setStartDelay(600).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                languageContainer.setVisibility(View.VISIBLE);
            }
        });
        ListView languageListView = (ListView) findViewById(R.id.languageListView);
        final LanguagesAdapter adapter = new LanguagesAdapter(getApplicationContext());
        languageListView.setAdapter(adapter);
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The language comes from the adapter's parsed list at the tapped position.
                AppManager.updateCurrentLanguage(adapter.getItem(position));
                // A new Configuration carrying only the locale is passed straight to
                // onConfigurationChanged, which applies it to the base context's resources.
                Configuration config = new Configuration();
                config.locale = AppManager.getLocale();
                onConfigurationChanged(config);
                hideLanguageSelector();
            }
        });
    }

    private void hideLanguageSelector() {
        // The container is set to GONE only after the 800 ms fade ends. showWelcomeScreen starts
        // at the same time with its own 600 ms delay, so the two animations overlap.
        languageContainer.animate().alpha(0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                languageContainer.setVisibility(View.GONE);
            }
        });
        showWelcomeScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updating the resources does not change views that are already inflated, so the login
        // button's text is reloaded in the new language.
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        ((Button) findViewById(R.id.loginButton)).setText(R.string.login_23A_12E);
    }
}

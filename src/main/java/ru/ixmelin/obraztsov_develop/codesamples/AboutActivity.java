/*
 * Hosts the settings screen as a tabbed activity. onCreate applies the saved theme, then adds the
 * settings, InAppFragment, optional LanguageFragment and info fragments to their containers. Each
 * is added only when the fragment manager doesn't already hold one, so recreation doesn't
 * duplicate them. The LanguageFragment is added only when DatabaseManager reports more than one
 * topic. Static helpers build intents carrying a CURRENT_TAB extra, and the current tab is saved
 * across recreation.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;

import app.InAppFragment;
import app.InfoFragment;
import app.LanguageFragment;
import app.SettingsFragment;
import app.TabLayoutListener;
import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.database.DatabaseManager;

import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

public class AboutActivity extends AppCompatActivity {

    public TabHost tabHost;
    public InAppFragment inAppFragment;

    public int currentTab = 0;
    public Boolean darkMode = false;
    public boolean showDarkDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Shared context used by AppHelper and DatabaseManager for assets and paths; onResume sets
        // it again so it follows the foreground activity.
        AppHelper.context = this;

        darkMode = AppPrefs.isDarkTheme();
        if (darkMode) {
            // Applied before setContentView so the layout inflates with the dark theme.
            setTheme(R.style.AppThemeDark);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorNavBarDark));
        }

        AppHelper.getSettings();

        setContentView(R.layout.activity_about);

        currentTab = getIntent().getIntExtra("CURRENT_TAB", 0);
        showDarkDialog = getIntent().getBooleanExtra("SHOW_DARK_DIALOG", false);

        // A saved tab from recreation takes precedence over the intent extra.
        if(savedInstanceState != null)
            currentTab = savedInstanceState.getInt("CURRENT_TAB", 0);


        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(R.id.setting_container);
        // Fragments survive recreation inside the manager, so a new one is created only when none
        // is found.
        if (fragment == null) {
            fragment = new SettingsFragment();

            Bundle args = new Bundle();
            // Passes the intent's dark-dialog flag on to the settings fragment.
            args.putBoolean("SHOW_DARK_DIALOG", showDarkDialog);
            fragment.setArguments(args);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.setting_container, fragment);
            transaction.commit();
        }

        inAppFragment = (InAppFragment) fm.findFragmentById(R.id.in_app_container);
        if (inAppFragment == null) {
            inAppFragment = new InAppFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.in_app_container, inAppFragment);
            transaction.commit();
        }

        fragment = fm.findFragmentById(R.id.lang_select_container);
        // hasMultipleLanguages goes through DatabaseManager.getItems, which may unpack and open
        // databases first.
        if(fragment == null && hasMultipleLanguages())
        {
            fragment = new LanguageFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.lang_select_container, fragment);
            transaction.commit();
        }

        fragment = fm.findFragmentById(R.id.info_container);
        if(fragment == null) {
            fragment = new InfoFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.info_container, fragment);
            transaction.commit();
        }

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabWidget widget=tabHost.getTabWidget();
        widget.setBackgroundResource(darkMode ? R.color.colorTabHostDark : R.color.colorTextBackground);
        // Each tab change sets the activity title to the new tab's id string.
        tabHost.setOnTabChangedListener(this::setTitle);
        widget.getViewTreeObserver().
                addOnGlobalLayoutListener
                        (
                                new TabLayoutListener(this, widget)
                        );

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Counts merged topics across active sources; more than one means a choice exists.
     */
    public static boolean hasMultipleLanguages()
    {
        return DatabaseManager.getItems().size() > 1;
    }

    public static Intent createTabIntent(Context packageContext, int tab) {
        Intent intent = new Intent(packageContext, AboutActivity.class);
        intent.putExtra("CURRENT_TAB", tab);
        return intent;
    }

    public static Intent createLaunchIntent(Context context) {
        // The same check that adds the LanguageFragment moves the starting tab from 1 to 2.
        int tab = hasMultipleLanguages() ? 2 : 1;
        return createTabIntent(context, tab);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.context = this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on tabHost, which onCreate assigns before any state can be saved.
        outState.putInt("CURRENT_TAB", tabHost.getCurrentTab());
    }
}

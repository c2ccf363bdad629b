/*
 * Lets the user choose a language from the list the current sample database provides. onCreate
 * loads the languages and the currently selected one, and the adapter marks the row equal to that
 * selection. Tapping a row only changes selectedLocale. The done or home action stores the chosen
 * code in AppHelper.languageCode, AppPrefs.setLocale and the localKey preference, then closes.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.database.DatabaseManager;
import app.license.LanguageItem;

import java.util.List;

import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

public class LocalsActivity extends AppCompatActivity {
    public static final int defaultLocale = 0;
    public boolean darkMode;
    public List<LanguageItem> locales;
    public LanguageItem selectedLocale;
    public LocalsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppHelper.context = this;

        darkMode = AppPrefs.isDarkTheme();
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorNavBarDark));
        }

        setContentView(R.layout.activity_locals);


        // Opens or unpacks the databases first; getCurrentDatabase falls back to the first
        // database if no entry matches cachedVersion.
        locales = DatabaseManager.getCurrentDatabase().loadLanguages();
        // Rows are compared to this with equals, so a check appears only when a loaded item equals
        // it.
        selectedLocale = AppHelper.getSelectedLanguage();
        adapter = new LocalsAdapter();
        RecyclerView recyclerView = findViewById(R.id.locals_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            // Home falls through to menu_done, so leaving by the up arrow also applies the
            // selection.
            case android.R.id.home:

            case R.id.menu_done:
                // Requires selectedLocale to be non-null; it comes from AppHelper and changes only
                // through row taps.
                String result = selectedLocale.code;
                AppHelper.languageCode = result;
                AppPrefs.setLocale(result);
                SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
                editor.putString("localKey", result);
                // commit writes synchronously, so localKey is stored before the activity finishes.
                editor.commit();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.local_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public class LocalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final CheckedTextView checkedText;
        public LanguageItem locale;

        public LocalViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            checkedText = itemView.findViewById(R.id.checked_text);
        }

        @Override
        public void onClick(View view) {
            // The selection is kept in memory only; it is saved when the menu action runs.
            selectedLocale = locale;
            // Every row is rebound so exactly the newly selected item shows the check mark.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

    public class LocalsAdapter extends RecyclerView.Adapter<LocalViewHolder>
    {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(LocalsActivity.this);
            View view = layoutInflater.inflate(R.layout.list_item_checked, parent, false);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // Position indexes the list loaded in onCreate, which getItemCount also sizes.
            LanguageItem locale = locales.get(position);
            holder.locale = locale;
            holder.checkedText.setText(locale.label);

            if (locale.equals(selectedLocale))
            {
                // setCheckMarkDrawable(int) takes a drawable resource id, and the dark and light
                // themes use different ones.
                holder.checkedText.setCheckMarkDrawable(darkMode ? 2131165296 : 2131165295);
            }
            else
            {
                // Clearing the mark matters because recycled rows may still carry it from an
                // earlier binding.
                holder.checkedText.setCheckMarkDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return locales.size();
        }
    }
}

/*
 * Start screen listing the current topic's entries, filtered by the search field. onCreate sets
 * AppHelper.context, applies the dark theme before the layout is inflated, builds the catalog and,
 * when no topic is current yet, picks the first saved one. The list is reloaded from
 * TopicListProvider on every resume and after every edit of the search text. The adapter keeps the
 * last result and shows each entry's title; the settings menu item opens the About screen.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.billing.TopicListProvider;
import app.license.SortedEntry;

import java.util.ArrayList;
import java.util.List;

import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

/**
 * Start screen: the current topic's entries under a search field.
 */
public class MainActivity extends AppCompatActivity {
    public EditText searchText;
    public TopicsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set first so that the helpers called below find this activity in AppHelper.context.
        AppHelper.context = this;

        if (AppPrefs.isDarkTheme()) {
            // setTheme runs before setContentView so the inflated views take the dark style.
            setTheme(R.style.AppThemeDark);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorNavBarDark));
        }

        // Builds the catalog, which starts billing.
        AppHelper.getSettings();

        // -1 means no topic is current; the first saved id becomes current, and with an empty
        // saved list the value stays -1.
        if (AppHelper.cachedVersion == -1) {
            List<Integer> topics = AppPrefs.getLanguageList();
            if (!topics.isEmpty())
                AppHelper.cachedVersion = topics.get(0);
        }

        setContentView(R.layout.activity_main);

        // The adapter exists before the watcher is added, because refreshContent dereferences it.
        adapter = new TopicsAdapter();
        RecyclerView recyclerView = findViewById(R.id.topics_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the query with the whole field text.
                refreshContent();
            }
        });
    }

    public void refreshContent() {
        adapter.entries = TopicListProvider.getTopics(searchText.getText().toString());
        // The whole list is rebound because a new result can differ in length and order.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            // Index 0 is the Settings tab, which TabLayoutListener always adds first.
            startActivity(AboutActivity.createTabIntent(this, 0));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on resume so AppHelper.context points back to this activity when it returns to
        // the front.
        AppHelper.context = this;
        refreshContent();
    }

    public class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public List<SortedEntry> entries = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
            View view = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(entries.get(position).title);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}

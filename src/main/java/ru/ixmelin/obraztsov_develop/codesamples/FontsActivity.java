/*
 * Lets the user pick a display font from FontFamilies.fontFamilies in a checked list. Each row
 * shows the font's name in its own typeface, and suffixed fonts are loaded from assets. Tapping a
 * row selects it, unless the font has a suffix and there is no active subscription, in which case
 * a dialog offers to open AboutActivity. The choice stays in selectedFont until the done or home
 * action writes it to the fontName preference and closes the screen.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import app.billing.FontFamilies;
import app.license.VersionedName;

import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

public class FontsActivity extends AppCompatActivity {
    public static final int defaultTab = 0;
    public boolean darkMode;
    public VersionedName selectedFont;
    public FontsAdapter adapter;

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

        // Starting selection, compared by name when rows are bound.
        selectedFont = AppPrefs.getSelectedFont();
        adapter = new FontsAdapter();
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
            // Home falls through to menu_done, so the up arrow also saves the selection.
            case android.R.id.home:

            case R.id.menu_done:
                SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
                editor.putString("fontName", selectedFont.name);
                // commit writes synchronously, so the preference is stored before finish.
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

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.context = this;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final CheckedTextView checkedText;
        public VersionedName font;

        public FontViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            checkedText = itemView.findViewById(R.id.checked_text);

        }

        @Override
        public void onClick(View view) {
            // Fonts without a suffix are always selectable; suffixed ones need an active
            // subscription.
            if (!font.hasSuffix || AppHelper.getSettings().hasActiveSubscription())
            {
                selectedFont = font;
                // Every row is rebound so the old check mark clears and the new one appears.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
            else
            {
                AppHelper.showDialog("", AppHelper.getResourceString(R.string.font_qestion),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses AppHelper.context, which onResume keeps pointing at this
                                // activity.
                                Intent intent = AboutActivity.createLaunchIntent(AppHelper.context);
                                AppHelper.context.startActivity(intent);
                            }
                        }, null);
            }
        }
    }

    public class FontsAdapter extends RecyclerView.Adapter<FontViewHolder>
    {

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(FontsActivity.this);
            View view = layoutInflater.inflate(R.layout.list_item_checked, parent, false);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            // The adapter position indexes fontFamilies directly, matching getItemCount.
            VersionedName font = FontFamilies.fontFamilies.get(position);
            holder.font = font;

            String text = font.name;
            if (font.hasSuffix)
                text += " [" + AppHelper.getResourceString(R.string.full_version_title) + "]";

            holder.checkedText.setText(text);
            // The system font is looked up by family name; suffixed fonts replace it with the
            // asset below.
            Typeface typeface = Typeface.create(font.name, Typeface.NORMAL);

            if (font.hasSuffix) {
                // Asset path is fonts/ plus the font's full name.
                String assetName = "fonts/" + font.getFullName();
                typeface = Typeface.createFromAsset(getAssets(), assetName);
            }

            holder.checkedText.setTypeface(typeface);

            // The comparison ignores case, so a stored name whose case differs still shows as
            // checked.
            if (selectedFont.name.toLowerCase().equals(font.name.toLowerCase()))
            {
                // setCheckMarkDrawable(int) takes a drawable resource id, and the dark and light
                // themes use different ones.
                holder.checkedText.setCheckMarkDrawable(darkMode ? 2131165296 : 2131165295);
            }
            else
            {
                // null removes the check mark from a recycled row that was checked before.
                holder.checkedText.setCheckMarkDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return FontFamilies.fontFamilies.size();
        }
    }
}

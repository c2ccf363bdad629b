package app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.database.DatabaseManager;
import app.license.LanguageItem;

import ru.ixmelin.obraztsov_develop.codesamples.FontsActivity;
import ru.ixmelin.obraztsov_develop.codesamples.LocalsActivity;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

/**
 * Settings tab: font and language rows opening their pickers, the dark theme switch and the
 * update check.
 */
public class SettingsFragment extends Fragment {
    public TextView fontText;
    public TextView languageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        fontText = view.findViewById(R.id.font_text);
        // The pickers are separate activities; onResume refreshes these rows when they return.
        fontText.setOnClickListener(v -> startActivity(new Intent(getActivity(), FontsActivity.class)));
        languageText = view.findViewById(R.id.language_text);
        languageText.setOnClickListener(v -> startActivity(new Intent(getActivity(), LocalsActivity.class)));

        // The state is set before the listener, so only a user's change recreates the activity; not
        // saved, so a restore after the hint's recreate cannot switch the theme back.
        Switch darkSwitch = view.findViewById(R.id.dark_theme_switch);
        darkSwitch.setSaveEnabled(false);
        darkSwitch.setChecked(AppPrefs.isDarkTheme());
        darkSwitch.setOnCheckedChangeListener((button, checked) -> setDarkTheme(checked));

        view.findViewById(R.id.check_updates_button).setOnClickListener(v -> DatabaseManager.checkUpdates(true));

        // Asked only on first creation, so a recreated activity does not ask again.
        Bundle args = getArguments();
        // args is null when the fragment is created without arguments; the hint is then never
        // offered.
        if (savedInstanceState == null && args != null && args.getBoolean("SHOW_DARK_DIALOG", false)
                && AppPrefs.shouldShowThemeHint())
            AppHelper.showDialog(getString(R.string.about_dark_theme), getString(R.string.about_dark_theme_question),
                    (dialog, which) -> setDarkTheme(true), null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed here so the rows show the choice made in a picker.
        fontText.setText(AppPrefs.getSelectedFont().name);
        LanguageItem language = AppHelper.getSelectedLanguage();
        // No selected language leaves the row blank.
        languageText.setText(language != null ? language.label : "");
    }

    private void setDarkTheme(boolean dark) {
        // Saved before recreate, so the rebuilt activity reads the new theme.
        AppPrefs.setDarkTheme(dark);
        // Recreating rebuilds the activity and its fragments with the stored theme.
        getActivity().recreate();
    }
}

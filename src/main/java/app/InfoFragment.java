/*
 * Fills the info screen's one text view with the application label and the installed version name,
 * passed as the two arguments of the about_info_text string resource.
 */
package app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

/**
 * Info tab: the application's name and version.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        PackageManager pm = requireContext().getPackageManager();
        try {
            // Flags 0 asks for no extra package data; only versionName is read from the result.
            PackageInfo info = pm.getPackageInfo(requireContext().getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(requireContext().getApplicationInfo());
            TextView infoText = view.findViewById(R.id.info_text);
            infoText.setText(getString(R.string.about_info_text, label, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
        return view;
    }
}

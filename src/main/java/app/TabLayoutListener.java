package app;

import android.view.ViewTreeObserver;
import android.widget.TabHost;
import android.widget.TabWidget;

import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

/**
 * Adds the About screen's tabs on the first layout, then selects the activity's current tab.
 */
public class TabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AboutActivity activity;
    public final TabWidget widget;

    public TabLayoutListener(AboutActivity activity, TabWidget widget) {
        this.activity = activity;
        this.widget = widget;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so later layouts, including those caused by the addTab calls, never add
        // the tabs twice.
        widget.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Each tag is the tab's title, which the activity's tab-changed listener shows as the
        // screen's title. The first addTab selects tab 0 and fires that listener, and
        // setCurrentTab fires it for any other tab, so the title always matches the shown tab.
        addTab(R.string.about_tab_settings, R.id.setting_container);
        // Languages, when it exists, comes before Purchases, so Purchases is tab 2 with it and
        // tab 1 without it, as createLaunchIntent expects.
        if (AboutActivity.hasMultipleLanguages())
            addTab(R.string.about_tab_languages, R.id.lang_select_container);
        // Purchases is always added, so it exists at index 1 or 2.
        addTab(R.string.about_tab_purchases, R.id.in_app_container);
        addTab(R.string.about_tab_info, R.id.info_container);

        // currentTab must be an index among the three or four tabs just added.
        activity.tabHost.setCurrentTab(activity.currentTab);
    }

    private void addTab(int titleId, int contentId) {
        String title = activity.getString(titleId);
        TabHost tabHost = activity.tabHost;
        // The same string serves as tag and indicator.
        tabHost.addTab(tabHost.newTabSpec(title).setIndicator(title).setContent(contentId));
    }
}

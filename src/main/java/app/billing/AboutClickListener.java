/*
 * Dialog button handler that, for any button, asks AboutActivity for its launch intent and starts
 * it from the shared AppHelper.context.
 */
package app.billing;

import android.content.DialogInterface;
import android.content.Intent;

import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;

public final class AboutClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so this single instance can be reused as the listener for any dialog.
     */
    public static final AboutClickListener instance = new AboutClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = AboutActivity.createLaunchIntent(AppHelper.context);
        AppHelper.context.startActivity(intent);
    }
}

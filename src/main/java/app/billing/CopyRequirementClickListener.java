/*
 * Handles a dialog button click by opening a second dialog through AppHelper.showDialog. That
 * dialog has an empty title and the code_copy_requirement text, and the dialog and id it receives
 * are ignored. The same flow runs on every click.
 */
package app.billing;

import android.content.DialogInterface;
import android.content.Intent;

import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

/**
 * Shows the copy requirement message; confirming it opens AboutActivity, started from
 * AppHelper.context.
 */
public final class CopyRequirementClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppHelper.showDialog("",
                AppHelper.getResourceString(R.string.code_copy_requirement),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = AboutActivity.createLaunchIntent(AppHelper.context);
                        AppHelper.context.startActivity(intent);
                    }
                }, null);
    }
}

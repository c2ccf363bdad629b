package app.billing;

import android.content.DialogInterface;
import android.content.Intent;

import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

/**
 * Shows the copy requirement message; confirming it opens AboutActivity, started from
 * AppContext.context.
 */
public final class CopyRequirementClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppContext.showDialog("",
                AppContext.getResourceString(R.string.code_copy_requirement),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = AboutActivity.createLaunchIntent(AppContext.context);
                        AppContext.context.startActivity(intent);
                    }
                }, null);
    }
}

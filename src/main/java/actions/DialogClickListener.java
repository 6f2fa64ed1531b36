/*
 * Dialog button callback bound to one activity and one action code; only action 1 does anything,
 * finishing that activity, while any other code makes the click a no-op.
 */
package actions;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler: 1 finishes the activity.
 */
public class DialogClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final int action;

    public DialogClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 1) {
            activity.finish();
        }
    }
}
